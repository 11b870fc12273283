/*
 * Loads the class through Spring's default class loader, the thread context loader when there is
 * one; a class without an accessible no-argument constructor fails with the declared exceptions.
 */
package hone.core.util;

import org.springframework.util.ClassUtils;

/**
 * Reflection helpers.
 */
public abstract class ReflectionUtils {

	/**
	 * Creates an instance of the named class through its no-argument constructor.
	 */
	public static Object newInstance(String className) throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		return ClassUtils.getDefaultClassLoader().loadClass(className).newInstance();
	}
}
