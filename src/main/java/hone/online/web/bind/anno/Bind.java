/*
 * Runtime-visible parameter annotation with a required id and an optional type defaulting to
 * Object.
 */
package hone.online.web.bind.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Bind {

	String id();

	Class<?> type() default Object.class;
}
