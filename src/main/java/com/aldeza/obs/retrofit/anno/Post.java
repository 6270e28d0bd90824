package com.aldeza.obs.retrofit.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * POST请求，参数放在表单中（有{@link JsonBody}时放在地址上）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Post {

	/**
	 * 请求地址，{key}部分由build的全局参数替换
	 * 
	 * @return 请求地址，默认为空（此时由{@link Url}参数给出）
	 */
	String value() default "";
}
