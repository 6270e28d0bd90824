package com.aldeza.handle.bean;

/**
 * {@link com.aldeza.handle.anno.SelectThread}的线程
 */
public enum ThreadMode {
	/**
	 * 主线程：在主线程发送时直接调用，否则post到主线程
	 */
	MAIN_THREAD
}
