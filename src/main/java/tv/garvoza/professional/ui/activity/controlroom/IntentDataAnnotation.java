/*
 * Marks fields with an optional key that stays readable through reflection at run time.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IntentDataAnnotation {
    public String key() default "";
}
