/*
 * Stand-in for the uni-app host SDK (uniapp-v8-release.aar), which no registry serves: only the
 * members the plug-ins call or override, so they compile and run under a host that drives them
 * (example/java does the host's part). It is not part of the plug-ins.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method the page's script may call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    boolean uiThread() default true;
}
