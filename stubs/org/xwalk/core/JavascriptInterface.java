// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (the page bridges passed to addJavascriptInterface).
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the methods of an object given to XWalkView.addJavascriptInterface that page scripts may
 * call. Methods without it stay hidden from the page.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
