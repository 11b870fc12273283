/*
 * Unchecked exception carrying a log path that could not be listed.
 */
package hone.online.log;

public class NoLogFilesException extends RuntimeException {
	
	private static final long serialVersionUID = -6993666736346125376L;
	
	public NoLogFilesException(String logPath) {
		super(logPath);
	}

}
