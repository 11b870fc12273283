/*
 * Unchecked, so service calls can throw it without declaring it; it carries only a message, with
 * no cause.
 */
package hone.online.service;

/**
 * Thrown when a stopped service is called.
 */
public class ServiceNotAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceNotAvailableException(String message) {
		super(message);
	}
}
