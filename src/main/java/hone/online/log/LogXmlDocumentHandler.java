/*
 * SAX handler that collects one LoggerInfo per root or logger element of a Logback config,
 * together with the level and appender references nested inside it. The name of the open logger is
 * kept from startElement to endElement so that nested level and appender-ref elements attach to
 * it. getLoggerList is called once parsing ends.
 */
package hone.online.log;

import hone.online.log.model.LoggerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * logger 설정 정보를 읽어 가져오는 SAX 핸들러
 * 
 */
public class LogXmlDocumentHandler extends DefaultHandler {
    
    private static final String ELEMENT_ROOT_LOGGER = "root";  
    private static final String ELEMENT_LOGGER = "logger";  
    private static final String ELEMENT_LEVEL = "level";  
    private static final String ELEMENT_APPENDER_REF = "appender-ref";
    
    /**
     * Null outside a logger or root element, so level and appender-ref elements found elsewhere
     * are ignored.
     */
    private String currentLoggerName;
    
    private Map<String, LoggerInfo> loggerInfoMap = new HashMap<String, LoggerInfo>();
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        
         
        if (ELEMENT_ROOT_LOGGER.equalsIgnoreCase(localName) || ELEMENT_LOGGER.equalsIgnoreCase(localName)) {
        	
        	if(ELEMENT_ROOT_LOGGER.equalsIgnoreCase(localName)) {
        		// Root has no name attribute, so the element's local name stands in as its logger
        		// name.
        		this.currentLoggerName = localName;
        	}else {
        		this.currentLoggerName = attributes.getValue("name");
        	}
        	
    		LoggerInfo loggerInfo = new LoggerInfo();
    		loggerInfo.setLoggerName(this.currentLoggerName);
    		
    		// A repeated logger name replaces the earlier entry, so the last declaration wins.
    		loggerInfoMap.put(currentLoggerName, loggerInfo);
    	}
        
        if (ELEMENT_LEVEL.equalsIgnoreCase(localName) && this.currentLoggerName != null) {
        	String level = attributes.getValue("value");
        	LoggerInfo loggerInfo = loggerInfoMap.get(this.currentLoggerName);
        	
        	if(loggerInfo != null) { 
        		loggerInfo.setLoggerLevel(level);
        	}
        }
        
        if (ELEMENT_APPENDER_REF.equalsIgnoreCase(localName) && this.currentLoggerName != null) {
        	String appender = attributes.getValue("ref");
        	LoggerInfo loggerInfo = loggerInfoMap.get(this.currentLoggerName);
        	
        	if(loggerInfo != null) {
        		loggerInfo.addLoggerAppender(appender);
        	}
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
   
    	if (ELEMENT_ROOT_LOGGER.equalsIgnoreCase(localName) || ELEMENT_LOGGER.equalsIgnoreCase(localName)) {
    		this.currentLoggerName = null;
        }
    }
    

	public List<LoggerInfo> getLoggerList() {
		
		// Returns a fresh list copy; because the map is a HashMap, loggers come back in no
		// particular order.
		return new ArrayList<LoggerInfo>(loggerInfoMap.values()); 
	}
}
