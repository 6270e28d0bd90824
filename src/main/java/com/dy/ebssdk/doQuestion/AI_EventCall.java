/*
 * Runtime-kept method annotation whose type selects which events EventCall.sendEvent delivers to
 * that method. The type defaults to TEXT.
 */
package com.dy.ebssdk.doQuestion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AI_EventCall {
    TYPE type() default TYPE.TEXT;

    enum TYPE {
        TEXT,
        LINK,
        CODE,
        DO_ANSWER,
        JS_LOAD_OK,
    }
}
