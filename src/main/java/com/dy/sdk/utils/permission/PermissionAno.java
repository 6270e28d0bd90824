/*
 * Runtime method annotation that PermissionEvent.sendEvent reads by reflection to choose which
 * methods of a registered object run for a request code, and whether dispatch stops after them.
 */
package com.dy.sdk.utils.permission;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionAno {
    /**
     * Compared for equality with the code passed to sendEvent; left at the default, a method
     * answers only events sent with code 0.
     */
    int requestCode() default 0;
    Level level() default Level.NORMAL;

    public enum Level{
        NORMAL,//表示不阻断
        END//表示执行后不再执行后面的
    }
}
