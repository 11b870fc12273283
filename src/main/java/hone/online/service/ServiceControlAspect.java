/*
 * Around-advice that gates a call by its service id. It builds the id, looks up the stored state
 * through the injected ServiceControlService, and then either throws or proceeds. A stopped id
 * fails with ServiceNotAvailableException, and a timed id fails with ServiceTimeLimitedException
 * outside its window. The service must be injected before the first advised call.
 */
package hone.online.service;

import java.util.Calendar;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceControlAspect {

	private static final Logger logger = LoggerFactory.getLogger(ServiceControlAspect.class);
	
	private ServiceControlService serviceControlService;
	
	public void setServiceControlService(ServiceControlService serviceControlService) {
		this.serviceControlService = serviceControlService;
	}

	public Object checkService(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Class<? extends Object> targetClass = thisJoinPoint.getTarget().getClass();
		String methodName = thisJoinPoint.getSignature().getName();
		Class<?>[] parameterTypes = ((MethodSignature) thisJoinPoint.getSignature()).getParameterTypes();
		
		// Matching is by exact string. The id uses the declared parameter types, the same as the
		// stored ids.
		String serviceId = generateServiceId(targetClass, methodName, parameterTypes);
		logger.debug("Check Service : serviceId:" + serviceId);
		
		ServiceControlInfo serviceControlInfo = serviceControlService.getServiceControlInfo(serviceId);
		logger.debug("Check Service : serviceControlInfo:" + serviceControlInfo);
		
		if(serviceControlInfo.isDisableService()) {
			throw new ServiceNotAvailableException("해당 서비스["+serviceId+"]는 현재 정지중입니다.");
		}
		
		if(serviceControlInfo.isLimitService()) {
			// The window is built on today's date from a clone of the current time, so hour,
			// minute and second are replaced but milliseconds stay those of the current instant.
			Calendar currentCal = Calendar.getInstance();
			String fromTime = serviceControlInfo.getFromTime();
			// Hour and minute are split at the first colon and trimmed. A value without a colon,
			// or with non-digits, throws before the call proceeds.
			int fromHour = Integer.parseInt(fromTime.substring(0, fromTime.indexOf(":")).trim());
			int fromMinute = Integer.parseInt(fromTime.substring(fromTime.indexOf(":")+1).trim());
			Calendar fromCal = (Calendar) currentCal.clone();
			fromCal.set(Calendar.HOUR_OF_DAY, fromHour);
			fromCal.set(Calendar.MINUTE, fromMinute);
			fromCal.set(Calendar.SECOND, 0);
			
			String toTime = serviceControlInfo.getToTime();
			int toHour = Integer.parseInt(toTime.substring(0, toTime.indexOf(":")).trim());
			int toMinute = Integer.parseInt(toTime.substring(toTime.indexOf(":")+1).trim());
			Calendar toCal = (Calendar) currentCal.clone();
			toCal.set(Calendar.HOUR_OF_DAY, toHour);
			toCal.set(Calendar.MINUTE, toMinute);
			toCal.set(Calendar.SECOND, 59);
			
			// Both bounds are exclusive. With 09:00 to 18:00 the call passes from 09:00:01 to
			// 18:00:58, because during 09:00:00 and 18:00:59 the current instant equals a bound. A
			// start later than the end, such as 22:00 to 06:00, passes at no time.
			if(!currentCal.after(fromCal) || !currentCal.before(toCal)) {
				throw new ServiceTimeLimitedException("해당 서비스["+serviceId+"]의 서비스 시간(" + fromTime + "~" + toTime + ")이 아닙니다.");
			}
		}
		
		return thisJoinPoint.proceed();
	}
	
	/**
	 * The id that the listing and the check share. No-arg methods keep no parentheses. For
	 * example, com.x.Svc.run, but com.x.Svc.save(String,int).
	 */
	static String generateServiceId(Class<? extends Object> targetClass, String methodName, Class<?>[] parameterTypes) {
		String serviceId = targetClass.getCanonicalName() + "." + methodName;
		boolean isFirst = true;
		for(Class<?> parameterType : parameterTypes) {
			if(isFirst) {
				serviceId += "(";
				isFirst = false;
			}
			serviceId += parameterType.getSimpleName()+",";
		}
		
		// A trailing comma exists only when there was a parameter, so this step both trims it and
		// closes the parenthesis. Array types appear as simple names such as String[].
		if(serviceId.endsWith(",")) {
			serviceId = serviceId.substring(0, serviceId.lastIndexOf(","));
			serviceId += ")";
		}
		return serviceId;
	}
	
}
