/*
 * Marker annotation for methods, retained at runtime so reflection can find it.
 */
package com.dravovia.app.tv.launcher.widget.clock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemotableViewMethod {
}
