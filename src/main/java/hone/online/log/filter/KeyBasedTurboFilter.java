package hone.online.log.filter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.MDC;
import org.slf4j.Marker;

/**
 * 동적으로 추가/변경되어, 하나의 key/value 쌍(pair)으로 매칭되는 로그 레코드에 대해 logback filter를 실행시켜 주는 필터
 * turbo filer는 모든 로그 레코드에 대해 필터함수를 수행하므로, 동적으로 생성되는 dynamicFilter는 
 * 사전에 있는 필터보다 우선순위 필터가 된다.
 * 
 */
public class KeyBasedTurboFilter extends TurboFilter {
    
    /**
     * Maps key + "_" + value to the minimum level that is let through for that MDC pair. Filters
     * are added and removed while other threads log, so the map is a concurrent one.
     */
    private Map<String, Level> dynamicFilterMap = new ConcurrentHashMap<String, Level>();
    
    /**
     * 동적 필터를 추가한다.
     * 
     * @param key 
     * @param value
     * @param loggerLevel
     */
    public void addDynamicFilter(String key, String value, String loggerLevel) {
        
    	// Re-adding the same key/value pair replaces its level. An unknown level name becomes
    	// DEBUG.
    	dynamicFilterMap.put(key+"_"+value, Level.toLevel(loggerLevel));
    }
    

	/**
	 * 특정 키에 대해 설정된 동적 필터를 삭제한다.
	 * 	 
	 * @param key
	 * @param value 
	 */
    public void removeDynamicFilter(String key, String value) {
    	dynamicFilterMap.remove(key+"_"+value);
    }
    
    /**
     * 동적으로 생성된 필터를 반환한다.
     * 
     */
	public Map<String, Level> getDynamicFilters() {
		
		// Returns the live map rather than a copy, so caller changes affect filtering.
		return this.dynamicFilterMap;
	}

    /**
     * MDC 값이 동적 필터의 key/value와 일치하고 로그 레벨이 필터 레벨 이상이면 FilterReply.ACCEPT를 반환한다.
     */
    @Override
    public FilterReply decide(Marker marker, Logger logger, Level level, String format, Object[] params, Throwable t) {

    	for (Iterator<Map.Entry<String, Level>> iterator = dynamicFilterMap.entrySet().iterator(); iterator.hasNext();) {
			
    		Map.Entry<String, Level> entry = iterator.next();
    		String keyValue = entry.getKey();
    		
    		// Splits at the first underscore, which reverses addDynamicFilter only when the key
    		// itself has no underscore.
    		String dynamicLogFilterKey = keyValue.substring(0, keyValue.indexOf("_"));
			String dynamicLogFilterValue = keyValue.substring(keyValue.indexOf("_")+1);
			Level dynamicLogLevel = entry.getValue();
			
        	String mdcValue = MDC.get(dynamicLogFilterKey);
			
			// ACCEPT bypasses the logger's own level check. A DEBUG filter for userId=42 lets
			// DEBUG events through for that MDC value while the logger stays at INFO. NEUTRAL
			// leaves the normal rules in charge.
			if(mdcValue != null && dynamicLogFilterValue.equals(mdcValue) && level.isGreaterOrEqual(dynamicLogLevel)) {
				return FilterReply.ACCEPT;
			}
		}
        
        return FilterReply.NEUTRAL;
    }

}
