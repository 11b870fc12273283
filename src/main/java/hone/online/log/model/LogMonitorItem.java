/*
 * Serializable bean that pairs a display name with a log file path; it holds only getters and
 * setters and does no validation.
 */
package hone.online.log.model;

import java.io.Serializable;

public class LogMonitorItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String itemName;
	
	private String logPath;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getLogPath() {
		return logPath;
	}
	
}
