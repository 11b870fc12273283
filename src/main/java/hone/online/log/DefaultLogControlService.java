/*
 * Reads and adjusts the running Logback configuration for a management client. Logger entries are
 * parsed from the main watched config file with a SAX parser that afterPropertiesSet builds, so
 * that method must run first. The parsed entries are cached until the file's modification time
 * changes, and the levels returned are always the live effective ones. Key/value filters are held
 * by a single KeyBasedTurboFilter in the logger context, which each filter method looks up or
 * creates on demand.
 */
package hone.online.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.TurboFilterList;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.joran.util.ConfigurationWatchListUtil;

import hone.online.log.filter.KeyBasedTurboFilter;
import hone.online.log.model.FilterInfo;
import hone.online.log.model.LoggerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DefaultLogControlService implements LogControlService, InitializingBean {

	private final static Logger logger = LoggerFactory.getLogger(DefaultLogControlService.class);
    
    /**
     * Modification time of the config file when it was last parsed; starting at 0 makes the first
     * call parse unless the file itself reports 0.
     */
    private long lastModifiedTime = 0;

    /**
     * 로거 정보 목록
     */
    private List<LoggerInfo> loggerList = new ArrayList<LoggerInfo>();
    
    private SAXParser saxParser;
    
    @Override
    public void afterPropertiesSet() throws Exception {
 
    	SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill in localName, which LogXmlDocumentHandler matches on.
        saxFactory.setNamespaceAware(true);
        // 외부 엔티티는 해석하지 않는다.
        saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxParser = saxFactory.newSAXParser();
        
    }

    /**
     *  {@inheritDoc}
     *  Synchronized, because the parser and the cached list are shared by all callers.
     */
    public synchronized List<LoggerInfo> getLoggerInfos() {
        
    	LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    	
        URL mainURL = ConfigurationWatchListUtil.getMainWatchURL(loggerContext);
        logger.debug("log config file:" + mainURL);
        
    	File file = null;
        FileInputStream fis = null;
    	try {
			// The config URL must be a file URI to become a File; a URI syntax error is rethrown
			// unchecked.
			file = new File(mainURL.toURI());
		} catch (URISyntaxException e1) {
			throw new RuntimeException("Failed to read logback config["+mainURL+"]");
		}

        if (file != null) {
            long lastModified = file.lastModified();
            // Reparse only when the timestamp differs from the cached one, so repeated calls cost
            // a timestamp check instead of a parse.
            if (this.lastModifiedTime != lastModified) {
                try {
                    fis = new FileInputStream(file);
                    InputSource inputSource = new InputSource(fis);

                    // The system id lets the parser resolve relative references against the config
                    // file's location.
                    inputSource.setSystemId(mainURL.toString());
                    inputSource.setEncoding("UTF-8");

                    XMLReader xmlReader = saxParser.getXMLReader();
                    LogXmlDocumentHandler handler = new LogXmlDocumentHandler();
                    xmlReader.setContentHandler(handler);

                    xmlReader.parse(inputSource);
                    // The list and the timestamp are replaced together only after a full parse, so
                    // a failed parse keeps the old cache and the next call tries again.
                    this.loggerList = handler.getLoggerList();
                    this.lastModifiedTime = lastModified;
                } catch (Exception e) {
                    throw new RuntimeException("Failed to read logback config");
                } finally {
                    if (fis != null) {
                        try {
							fis.close();
						} catch (IOException e) {
						}
                    }
                }
            }
        }
        
        // Levels are refreshed from the live context on every call because setLoggerLevel can
        // change them without touching the file. The effective level falls back to the nearest
        // ancestor's, so a logger declared without a level still gets a value.
        for (LoggerInfo tempLoggerInfo : this.loggerList) {
        	ch.qos.logback.classic.Logger tempLogger = loggerContext.getLogger(tempLoggerInfo.getLoggerName());
        	
        	Level loggerLevel = tempLogger.getEffectiveLevel();
        	
        	tempLoggerInfo.setLoggerLevel(loggerLevel.toString());
        }
        
        
        return this.loggerList;
    }
  

    @Override
    public void setLoggerLevel(String loggerName, String loggerLevel) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger tempLogger = loggerContext.getLogger(loggerName);
        
        if(tempLogger != null) {
        	// Level.toLevel maps an unrecognised level name to DEBUG.
        	tempLogger.setLevel(Level.toLevel(loggerLevel));
        }
    }
    
	@Override
	public List<FilterInfo> getDynamicFilters() {
		
		List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
		
		KeyBasedTurboFilter keyBasedTurboFilter = getKeyBasedTurboFilter();
		
		Map<String, Level> dynamicFilters = keyBasedTurboFilter.getDynamicFilters();
		
		for (Iterator<Map.Entry<String, Level>> iterator = dynamicFilters.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Level> entry = iterator.next();
			String keyValue = entry.getKey();
			
			// The stored map key is key + "_" + value, split at the first underscore:
			// "userId_ab_1" gives key "userId" and value "ab_1".
			String dynamicLogFilterKey = keyValue.substring(0, keyValue.indexOf("_"));
			String dynamicLogFilterValue = keyValue.substring(keyValue.indexOf("_")+1);
			Level dynamicLogLevel = entry.getValue();
			
			FilterInfo filterInfo = new FilterInfo();
			filterInfo.setFilterKey(dynamicLogFilterKey);
			filterInfo.setFilterValue(dynamicLogFilterValue);
			filterInfo.setFilterLevel(dynamicLogLevel.toString());
			
			filterInfoList.add(filterInfo);
		}
		
		return filterInfoList;
	}

	@Override
	public void addDynamicFilter(String key, String value, String loggerLevel) {
		
		KeyBasedTurboFilter keyBasedTurboFilter = getKeyBasedTurboFilter();

		keyBasedTurboFilter.addDynamicFilter(key, value, loggerLevel);
	}
	
	@Override
	public void removeDynamicFilter(String key, String value) {
		
		KeyBasedTurboFilter keyBasedTurboFilter = getKeyBasedTurboFilter();
		
		keyBasedTurboFilter.removeDynamicFilter(key, value);
	}
	

	/**
	 * Returns the first KeyBasedTurboFilter registered in the context, or creates and registers
	 * one so that later calls reuse the same instance and its filter map.
	 */
	private KeyBasedTurboFilter getKeyBasedTurboFilter() {
		
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		TurboFilterList turboFilterList = loggerContext.getTurboFilterList();
		
		KeyBasedTurboFilter keyBasedTurboFilter = null;
		
		for (Iterator<TurboFilter> iterator = turboFilterList.iterator(); iterator.hasNext();) {
			
			TurboFilter turboFilter = iterator.next();
			
			if(turboFilter instanceof KeyBasedTurboFilter) {
				keyBasedTurboFilter = (KeyBasedTurboFilter) turboFilter;
				break;
			}
		}
		
		if(keyBasedTurboFilter == null) {
			keyBasedTurboFilter = new KeyBasedTurboFilter();
			loggerContext.addTurboFilter(keyBasedTurboFilter);
		}
		
		return keyBasedTurboFilter;
	}
}
