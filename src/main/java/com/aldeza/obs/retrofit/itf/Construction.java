package com.aldeza.obs.retrofit.itf;

/**
 * 接口构造器：把带{@link com.aldeza.obs.retrofit.anno.Get}/{@link com.aldeza.obs.retrofit.anno.Post}注解的接口变为可请求的对象
 */
public interface Construction {

	/**
	 * @param clazz
	 *            api接口
	 * @return 接口的实现，每个方法返回一个{@link com.aldeza.obs.data.HttpDataGet}
	 */
	<T> T create(Class<T> clazz);
}
