package com.aldeza.obs.ope.android.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由{@link com.aldeza.obs.ope.android.action.FetchBind#bind(Object)}把Activity的intent extra或
 * Fragment的arguments中此key的值赋给字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BundleBind {

	/**
	 * @return Bundle中的key
	 */
	String value();
}
