/*
 * Spring calls setApplicationContext when it creates the bean, and the context goes into a static
 * field. getApplicationContext therefore returns null until then, and after that the last context
 * set.
 */
package hone.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Declared as a bean, it keeps the ApplicationContext that Spring hands it for static callers.
 */
public class ApplicationContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
