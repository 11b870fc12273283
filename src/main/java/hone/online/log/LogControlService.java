package hone.online.log;

import hone.online.log.model.FilterInfo;
import hone.online.log.model.LoggerInfo;

import java.util.List;

/**
 * Runtime control of logback: lists configured loggers, sets logger levels, and manages key/value
 * filters that are matched against MDC values.
 */
public interface LogControlService {


    /**
     *  logback config파일에 등록된 로거 리스트를 반환한다.
     *  
     *  logback config파일이 변경되었을 경우에만, config 파일을 reload하므로, 
     *  logback config파일이 빈번한 IO가 발생하지 않는다.
     */
    public List<LoggerInfo> getLoggerInfos();


    /**
     * logger name, logger level을 전달하여, logger level을 동적으로 변경한다.
     */
    public void setLoggerLevel(String loggerName, String loggerLevel);
	
    
    /**
     * 동적으로 생성된 로그 필터를 반환한다.
     * 
     */
	public List<FilterInfo> getDynamicFilters();
    

	/**
	 * 필터를 동적으로 추가한다.
	 * 
	 */
	public void addDynamicFilter(String key, String value, String loggerLevel);

	/**
	 * 동적으로 추가된 필터를 제거한다.
	 * 
	 */
	public void removeDynamicFilter(String key, String value);
    

}
