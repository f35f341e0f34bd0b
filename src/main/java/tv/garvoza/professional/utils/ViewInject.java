/*
 * Runtime-retained field marker; ViewInjector.inject looks up its viewId and assigns the view
 * found to the annotated field.
 */
package tv.garvoza.professional.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface ViewInject {
    int viewId();
}
