/*
 * Mutable bean of one service's control flags and time window. Both flags default to false and
 * both times to null. The times are kept as strings and are not parsed or checked here, so their
 * format, and what a window past midnight means, is left to the code that reads them. toString
 * shows all four fields.
 */
package hone.online.service;

/**
 * The control state of one service: stopped, or limited to the hours from fromTime to toTime.
 */
public class ServiceControlInfo {

	private boolean disableService;

	private boolean limitService;

	private String fromTime;

	private String toTime;

	public boolean isDisableService() {
		return disableService;
	}

	public void setDisableService(boolean disableService) {
		this.disableService = disableService;
	}

	public boolean isLimitService() {
		return limitService;
	}

	public void setLimitService(boolean limitService) {
		this.limitService = limitService;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	@Override
	public String toString() {
		return "ServiceControlInfo[disableService=" + disableService + ", limitService=" + limitService
				+ ", fromTime=" + fromTime + ", toTime=" + toTime + "]";
	}
}
