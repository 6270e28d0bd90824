/*
 * Runtime-retained parameter annotation that marks an argument as a request address; it also
 * carries an optional server address, a local data path and a mark, each defaulting to empty.
 */
package com.aldeza.obs.retrofit.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Url {

	/**
	 * 服务器地址
	 * 
	 * @return 服务器地址，默认为空
	 */
	String url() default "";

	/**
	 * 本地数据地址
	 * 
	 * @return 本地数据地址，默认为空
	 */
	String localPath() default "";

	/**
	 * 标识，用于在build或者具体某个api上规定本地数据的调取行为
	 * 
	 * @return 标识，默认为空
	 */
	String mark() default "";
}
