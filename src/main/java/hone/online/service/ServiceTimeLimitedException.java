/*
 * Unchecked exception thrown by ServiceControlAspect when a call falls outside its configured time
 * window. Its constructors only pass the message and cause to RuntimeException.
 */
package hone.online.service;

public class ServiceTimeLimitedException extends RuntimeException {

	private static final long serialVersionUID = 56177228838412684L;
	
	public ServiceTimeLimitedException() { }
	
	public ServiceTimeLimitedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceTimeLimitedException(String message) {
		super(message);
	}

	public ServiceTimeLimitedException(Throwable cause) {
		super(cause);
	}
	
	
}
