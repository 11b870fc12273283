/*
 * Serializable bean for one logger: its name and level as strings, plus appender names added one
 * at a time. The list starts empty, keeps insertion order and accepts duplicates, and
 * getLoggerAppenders returns the live list, so callers can change it.
 */
package hone.online.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A logger of the logback config file: its name, level and appender names.
 */
public class LoggerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String loggerName;

	private String loggerLevel;

	private List<String> loggerAppenders = new ArrayList<String>();

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public String getLoggerLevel() {
		return loggerLevel;
	}

	public void setLoggerLevel(String loggerLevel) {
		this.loggerLevel = loggerLevel;
	}

	public List<String> getLoggerAppenders() {
		return loggerAppenders;
	}

	public void addLoggerAppender(String appender) {
		loggerAppenders.add(appender);
	}
}
