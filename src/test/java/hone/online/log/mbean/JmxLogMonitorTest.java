/*
 * Exports a JmxLogMonitor through Spring's MBeanExporter into a private MBean server, naming it
 * with the project-based strategy. The tests call it only through the server, as a JMX client
 * would. The monitor has one item, app, whose folder holds a ten-byte log file and an empty
 * subfolder. The tests list the items and the item's files, and read the file in fixed-size pages.
 * They also check that paths outside the folder and unknown item names raise exceptions, which
 * reach the caller wrapped in RuntimeMBeanException.
 */
package hone.online.log.mbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import hone.online.jmx.naming.ProjectBasedObjectNamingStrategy;
import hone.online.log.model.LogFile;
import hone.online.log.model.LogMonitorItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jmx.export.MBeanExporter;

/**
 * J16: the log monitor exported to an MBean server under the project's name and called there.
 */
public class JmxLogMonitorTest {

	/**
	 * Signature of readFileAtPosition as the server matches it; the boxed Integer types must agree
	 * with the exported operation for invoke to find it.
	 */
	private static final String[] READ_SIGNATURE = { "java.lang.String", "java.lang.Integer", "java.lang.Integer" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new server for each test instance, so an export under the same name never collides with
	 * another test's.
	 */
	private MBeanServer server = MBeanServerFactory.newMBeanServer();

	private ObjectName name;

	private File logFile;

	@Before
	public void export() throws Exception {
		File logs = folder.newFolder("logs");
		logFile = new File(logs, "app.log");
		FileUtils.writeStringToFile(logFile, "0123456789", "UTF-8");
		// The archive subfolder is there to be left out: getLogFiles below expects only app.log.
		new File(logs, "archive").mkdir();

		JmxLogMonitor monitor = new JmxLogMonitor();
		monitor.setLogMonitorItemMap(Collections.singletonMap("app", logs.getPath()));
		ProjectBasedObjectNamingStrategy namingStrategy = new ProjectBasedObjectNamingStrategy();
		namingStrategy.setProjectName("shop");
		MBeanExporter exporter = new MBeanExporter();
		exporter.setServer(server);
		exporter.setNamingStrategy(namingStrategy);
		exporter.setBeans(Collections.<String, Object> singletonMap("logMonitor", monitor));
		exporter.afterPropertiesSet();
		// The name the project-based strategy is expected to produce for project shop.
		name = new ObjectName("shop:type=JmxLogMonitorMBean");
	}

	private Object read(String file, int index, int length) throws Exception {
		// The int arguments are boxed to Integer, matching READ_SIGNATURE.
		return server.invoke(name, "readFileAtPosition", new Object[] { file, index, length }, READ_SIGNATURE);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsAndReadsTheFilesOfAnItem() throws Exception {
		List<LogMonitorItem> items = (List<LogMonitorItem>) server.getAttribute(name, "LogMonitorItems");
		assertEquals("app", items.get(0).getItemName());

		// The item is asked for as APP although it was registered as app, so the lookup ignores
		// case.
		List<LogFile> files = (List<LogFile>) server.invoke(name, "getLogFiles", new Object[] { "APP" },
				new String[] { "java.lang.String" });
		assertEquals(1, files.size());
		assertEquals(logFile.getAbsolutePath(), files.get(0).getFilename());
		// Ten bytes, from the ten digits written in export.
		assertEquals(10, files.get(0).getFilesize());

		String path = logFile.getPath();
		// Pages are four bytes and the index counts pages: page 1 covers bytes 4 to 7, page 2
		// starts at byte 8 and holds only the last two bytes, and page 3 starts past the end and
		// yields null.
		assertArrayEquals("4567".getBytes(), (byte[]) read(path, 1, 4));
		assertArrayEquals("89".getBytes(), (byte[]) read(path, 2, 4));
		assertNull(read(path, 3, 4));
		// With four-byte pages, the ten-byte file's last page index is 2, the short page read
		// above.
		assertEquals(2, server.invoke(name, "getLastIndexOfFile", new Object[] { path, 4 },
				new String[] { "java.lang.String", "java.lang.Integer" }));
	}

	@Test
	public void refusesFilesOutsideTheFoldersAndUnknownItems() throws Exception {
		File outside = folder.newFile("secret.txt");
		// One path lies beside the logs folder; the other reaches the same file through .. from
		// inside it. Both must be refused, so the check goes by the resolved path rather than the
		// text.
		String[] refused = { outside.getPath(), logFile.getParent() + "/../secret.txt" };
		for (String path : refused) {
			try {
				read(path, 0, 4);
				fail(path);
			} catch (RuntimeMBeanException expected) {
			}
		}
		try {
			server.invoke(name, "getLogFiles", new Object[] { "web" }, new String[] { "java.lang.String" });
			fail();
		} catch (RuntimeMBeanException expected) {
			// The unknown item name comes back as the cause's message.
			assertEquals("web", expected.getCause().getMessage());
		}
	}
}
