/*
 * Unchecked exception carrying the name of a log monitor item that was not found.
 */
package hone.online.log;

public class LogMonitorItemNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LogMonitorItemNotFoundException(String logItemName) {
		super(logItemName);
	}
	
}
