package com.aldeza.handle.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识：{@link com.aldeza.handle.action.HandleMsg#handleMark(String, Object...)}的mark与此值相同、
 * 参数能对上方法参数时调用该方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Mark {

	/**
	 * @return 标识
	 */
	String value();
}
