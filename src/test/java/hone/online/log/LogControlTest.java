/*
 * Drives DefaultLogControlService against a real logback context. Each test writes a logback.xml
 * into a temporary folder, resets the shared LoggerContext and configures it from that file, and
 * only then builds the service. The tests check three things. The service reports each configured
 * logger with its effective level and appenders. It reads the file again once the file's
 * modification time moves on. It adds and removes MDC-keyed turbo filters that let lower-level
 * events through to the LIST appender. The reset after each test keeps one test's loggers and
 * filters out of the next.
 */
package hone.online.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hone.online.log.filter.KeyBasedTurboFilter;
import hone.online.log.model.FilterInfo;
import hone.online.log.model.LoggerInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * J15: loggers read from the logback file, levels and dynamic MDC filters changed at run time.
 */
public class LogControlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The factory-wide context is shared by every test in the JVM, which is why it is reset both
	 * before loading and after each test.
	 */
	private LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

	private File configFile;

	private DefaultLogControlService service;

	@Before
	public void configure() throws Exception {
		configFile = folder.newFile("logback.xml");
		// Three loggers: hone.sample at WARN with the list appender, hone.sample.child with no
		// level of its own, and root at INFO; the expected count of 3 below comes from this file.
		FileUtils.writeStringToFile(configFile, "<configuration>"
				+ "<appender name=\"LIST\" class=\"ch.qos.logback.core.read.ListAppender\"/>"
				+ "<logger name=\"hone.sample\" level=\"WARN\"><appender-ref ref=\"LIST\"/></logger>"
				+ "<logger name=\"hone.sample.child\"/>"
				+ "<root level=\"INFO\"/>"
				+ "</configuration>", "UTF-8");
		// Reset drops whatever configuration earlier tests or the default setup left, so the
		// context holds only what this file declares.
		loggerContext.reset();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(loggerContext);
		configurator.doConfigure(configFile);
		// The service is initialised only after doConfigure, so it starts against the configured
		// context.
		service = new DefaultLogControlService();
		service.afterPropertiesSet();
	}

	@After
	public void resetLogback() {
		loggerContext.reset();
	}

	/**
	 * Indexes the service's list by logger name; every call asks the service afresh, so later
	 * calls see level changes and rereads of the file.
	 */
	private Map<String, LoggerInfo> loggers() {
		Map<String, LoggerInfo> loggers = new HashMap<String, LoggerInfo>();
		for (LoggerInfo info : service.getLoggerInfos()) {
			loggers.put(info.getLoggerName(), info);
		}
		return loggers;
	}

	@Test
	public void listsConfiguredLoggersWithEffectiveLevels() throws Exception {
		Map<String, LoggerInfo> loggers = loggers();
		assertEquals(3, loggers.size());
		assertEquals("WARN", loggers.get("hone.sample").getLoggerLevel());
		assertEquals("[LIST]", loggers.get("hone.sample").getLoggerAppenders().toString());
		// The child has no level in the file; WARN is inherited from hone.sample, so the reported
		// level is the effective one.
		assertEquals("WARN", loggers.get("hone.sample.child").getLoggerLevel());
		assertEquals("INFO", loggers.get("root").getLoggerLevel());

		service.setLoggerLevel("hone.sample", "DEBUG");
		// Setting the parent to DEBUG changes the child's reported level too, so levels are read
		// from the live context, not from the file.
		assertEquals("DEBUG", loggers().get("hone.sample.child").getLoggerLevel());

		// a changed file is read again; the level shown is still the live one
		FileUtils.writeStringToFile(configFile, "<configuration><logger name=\"hone.other\" level=\"ERROR\"/></configuration>", "UTF-8");
		// The modification time is pushed two seconds ahead so the rewrite counts as newer even if
		// it lands within the timestamp resolution of the first write.
		configFile.setLastModified(configFile.lastModified() + 2000);
		assertEquals("[hone.other]", loggers().keySet().toString());
		// The file says ERROR, but the context was never reconfigured from it, so hone.other shows
		// root's live INFO.
		assertEquals("INFO", loggers().get("hone.other").getLoggerLevel());
	}

	@Test
	public void dynamicFiltersLetMatchingEventsThrough() {
		// Only events that reach hone.sample, whose effective level is WARN, land in this
		// appender's list.
		ListAppender<ILoggingEvent> appender = (ListAppender<ILoggingEvent>) loggerContext.getLogger("hone.sample").getAppender("LIST");
		org.slf4j.Logger logger = LoggerFactory.getLogger("hone.sample");

		service.addDynamicFilter("userId", "kim_1", "DEBUG");
		List<FilterInfo> filters = service.getDynamicFilters();
		assertEquals(1, filters.size());
		assertEquals("userId", filters.get(0).getFilterKey());
		assertEquals("kim_1", filters.get(0).getFilterValue());
		assertEquals("DEBUG", filters.get(0).getFilterLevel());

		// Without the MDC key the filter does not match, and DEBUG is below the logger's WARN, so
		// this event is dropped.
		logger.debug("not for this user");
		MDC.put("userId", "kim_1");
		try {
			// With the user value in the MDC the filter lets DEBUG through despite WARN; the trace
			// call still stays out because TRACE is below the filter's DEBUG level.
			logger.debug("for this user");
			logger.trace("below the filter level");
			// After removal the same MDC value no longer opens the gate, so the message after
			// removal is dropped.
			service.removeDynamicFilter("userId", "kim_1");
			logger.debug("after removal");
		} finally {
			// MDC values are bound to the thread; removing the key in finally keeps it from
			// leaking into later tests on this thread.
			MDC.remove("userId");
		}
		// Of the four logging calls, only the matching DEBUG call reached the appender.
		assertEquals(1, appender.list.size());
		assertEquals("for this user", appender.list.get(0).getMessage());
		assertTrue(service.getDynamicFilters().isEmpty());
	}

	@Test
	public void filtersMayChangeWhileTheyAreRead() {
		KeyBasedTurboFilter filter = new KeyBasedTurboFilter();
		filter.addDynamicFilter("userId", "a", "DEBUG");
		filter.addDynamicFilter("userId", "b", "DEBUG");
		// as the control service does from another thread while decide runs through the filters
		for (String keyValue : filter.getDynamicFilters().keySet()) {
			filter.removeDynamicFilter("userId", "a");
			filter.removeDynamicFilter("userId", "b");
		}
		assertTrue(filter.getDynamicFilters().isEmpty());
	}
}
