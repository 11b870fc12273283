/*
 * Contract for listing service ids and for reading or changing their run state. SERVICE_STOP and
 * SERVICE_TIMELIMIT are the stored values, and the latter is followed by |from|to.
 */
package hone.online.service;

import java.util.List;
import java.util.Map;

public interface ServiceControlService {

	static final String SERVICE_START = "SVC_START";
	static final String SERVICE_STOP = "SVC_STOP";
	static final String SERVICE_TIMELIMIT = "SVC_TIMED";
	static final String SERVICE_UNKNOWN = "SVC_UNKNOWN";
	
	List<String> getServiceIds();
	
	Map<String, String> getServiceStatuses();
	
	ServiceControlInfo getServiceControlInfo(String serviceId);

	void stopService(String serviceId);
	
	void resumeService(String serviceId);

	void setServiceTime(String serviceId, String from, String to);
}
