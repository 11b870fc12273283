/*
 * Runtime-visible type annotation with a required id and a name defaulting to empty.
 */
package hone.online.web.bind.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScreenBind {

	String id();

	String name() default "";
}
