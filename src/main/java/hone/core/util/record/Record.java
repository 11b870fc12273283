package hone.core.util.record;

import java.util.Map;

/**
 * A row of named values with string getters.
 */
public interface Record extends Map<String, Object> {

	/**
	 * The value as a string, or null when there is none.
	 */
	String getString(String key);

	/**
	 * The value as a string, or defaultValue when there is none.
	 */
	String getString(String key, String defaultValue);
}
