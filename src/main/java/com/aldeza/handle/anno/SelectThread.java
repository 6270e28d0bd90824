package com.aldeza.handle.anno;

import com.aldeza.handle.bean.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 选择{@link Mark}方法运行的线程；没有此注解时在发送消息的线程运行
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SelectThread {

	/**
	 * @return 线程
	 */
	ThreadMode value();
}
