/*
 * Inherits all of Spring's static string helpers, so calls such as hasText work through this
 * class. The additions test only for null and empty, and defaultString keeps an empty string as
 * is.
 */
package hone.core.util;

/**
 * Spring's StringUtils with the framework's additions.
 */
public abstract class StringUtils extends org.springframework.util.StringUtils {

	/**
	 * Returns defaultStr when str is null, otherwise str.
	 */
	public static String defaultString(String str, String defaultStr) {
		return (str == null) ? defaultStr : str;
	}

	/**
	 * True for null or the empty string.
	 */
	public static boolean isNullString(String str) {
		return (str == null || str.length() == 0);
	}
}
