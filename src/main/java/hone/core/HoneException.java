/*
 * Runtime exception with the four usual constructors; because it is unchecked, callers may throw
 * it without declaring it.
 */
package hone.core;

/**
 * Unchecked base exception of the framework.
 */
public class HoneException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HoneException() {
		super();
	}

	public HoneException(String message) {
		super(message);
	}

	public HoneException(Throwable cause) {
		super(cause);
	}

	public HoneException(String message, Throwable cause) {
		super(message, cause);
	}
}
