/*
 * Marks a type with a single int value, kept at runtime so reflection can read it while the
 * program runs.
 */
package com.tg.transparent.repairing.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ContentView {
    int value();
}
