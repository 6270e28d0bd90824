package com.aldeza.obs.retrofit.itf;

/**
 * 请求结果的观察者，按需覆写。全部在主线程回调，顺序为：
 * onBegin → onNext 或 onError → onComplete（成功、失败都会走到）。被cancel的请求不再回调。
 *
 * @param <T> 接口方法返回的HttpDataGet的数据类型
 */
public abstract class ObserverAdapter<T> {

	/**
	 * 请求开始
	 */
	public void onBegin() {
	}

	/**
	 * 本地保存的数据。HttpDataGet不保存本地数据，所以不会回调它；保留给覆写它的观察者
	 *
	 * @param t 数据
	 */
	public void onCache(T t) {
	}

	/**
	 * 请求成功
	 *
	 * @param t 解析后的数据（String时为原始内容）
	 */
	public void onNext(T t) {
	}

	/**
	 * 请求失败
	 *
	 * @param code 网络或解析失败为-1，HTTP错误为状态码，服务器返回code不为0时为该code
	 * @param msg  错误信息，有服务器msg时为该msg
	 */
	public void onError(int code, String msg) {
	}

	/**
	 * 请求结束
	 */
	public void onComplete() {
	}
}
