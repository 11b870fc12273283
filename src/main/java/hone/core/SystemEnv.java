/*
 * Eagerly created singleton. Each get reads the current system property, so a value changed with
 * System.setProperty is seen at once.
 */
package hone.core;

/**
 * Framework settings, read from the JVM system properties.
 */
public class SystemEnv {

	private static final SystemEnv INSTANCE = new SystemEnv();

	private SystemEnv() {
	}

	public static SystemEnv getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the setting of that name, or null when it is not set.
	 */
	public String get(String key) {
		return System.getProperty(key);
	}
}
