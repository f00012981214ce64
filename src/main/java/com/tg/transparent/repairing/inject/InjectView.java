/*
 * Marks a field with the int id of the view that InjectManager.injectView looks up and assigns;
 * kept at runtime so reflection sees it.
 */
package com.tg.transparent.repairing.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {
    int value();
}
