/*
 * Starts a Spring context from service-control.xml holding a DefaultServiceControlService and an
 * aspect around the nested OrderService. The tests drive the control service and call the proxied
 * bean to see the aspect refuse or pass each call. A service id is the qualified method name,
 * followed by the declared parameter types in brackets for methods that take parameters. Stops and
 * time limits are stored in a file under user.home. Each test therefore points user.home at a
 * temporary folder before the context starts and restores it after the context closes.
 */
package hone.online.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Service;

/**
 * J17: services listed, stopped, resumed and time-limited, with the aspect refusing calls.
 */
public class ServiceControlTest {

	/**
	 * Picked up as a bean by the context; of its methods only the public non-getter ones are
	 * expected among the service ids.
	 */
	@Service
	public static class OrderService {

		private String name = "orders";

		public String getName() {
			return name;
		}

		public String place(String item) {
			return "placed " + item;
		}

		public String status() {
			return "open";
		}

		public int add(int a, int b) {
			return a + b;
		}

		protected void audit() {
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String userHome;

	private ClassPathXmlApplicationContext context;

	private ServiceControlService controlService;

	private OrderService orderService;

	/**
	 * Id of place: the nested class written with a dot, then the declared parameter type.
	 */
	private static final String PLACE = "hone.online.service.ServiceControlTest.OrderService.place(String)";

	@Before
	public void startContext() throws Exception {
		userHome = System.getProperty("user.home");
		// Set before the context starts, so the control service, which loads its stored file when
		// initialised, works inside the temporary folder.
		System.setProperty("user.home", folder.getRoot().getPath());
		context = new ClassPathXmlApplicationContext("hone/online/service/service-control.xml");
		controlService = context.getBean(ServiceControlService.class);
		orderService = context.getBean(OrderService.class);
	}

	@After
	public void stopContext() {
		context.close();
		System.setProperty("user.home", userHome);
	}

	@Test
	public void listsThePublicServiceMethods() {
		List<String> ids = controlService.getServiceIds();
		assertTrue(ids.toString(), ids.contains(PLACE));
		assertTrue(ids.toString(), ids.contains("hone.online.service.ServiceControlTest.OrderService.status"));
		for (String id : ids) {
			// Neither the getter nor the protected audit method may appear as a service.
			assertFalse(id, id.endsWith(".getName") || id.endsWith(".audit"));
		}
	}

	@Test
	public void stopAndResumeAreStoredAndEnforced() throws Exception {
		assertEquals("placed book", orderService.place("book"));

		controlService.stopService(PLACE);
		try {
			orderService.place("book");
			fail();
		} catch (ServiceNotAvailableException expected) {
		}
		// Stopping place leaves the other methods of the same bean working.
		assertEquals("open", orderService.status());
		assertEquals("SVC_STOP", controlService.getServiceStatuses().get(PLACE));
		// The stop was written to hone_svc_ctl.dat under the redirected user.home; ISO-8859-1 only
		// serves to search the bytes for the status text.
		String stored = FileUtils.readFileToString(new File(folder.getRoot(), "hone_svc_ctl.dat"), "ISO-8859-1");
		assertTrue(stored, stored.contains("SVC_STOP"));

		DefaultServiceControlService reloaded = new DefaultServiceControlService();
		// A second service built outside the context loads the same file in afterPropertiesSet and
		// sees place stopped.
		reloaded.afterPropertiesSet();
		assertTrue(reloaded.getServiceControlInfo(PLACE).isDisableService());

		controlService.resumeService(PLACE);
		assertEquals("placed pen", orderService.place("pen"));
		// Resuming removes the entry instead of storing a running status, so the map is empty.
		assertTrue(controlService.getServiceStatuses().isEmpty());
	}

	@Test
	public void idsFollowTheDeclaredParameterTypes() {
		// A null argument still runs through the aspect.
		assertEquals("placed null", orderService.place(null));

		// Primitive types appear by their Java names, comma-separated without spaces; ids follow
		// the declared types, not the classes of the arguments.
		String add = "hone.online.service.ServiceControlTest.OrderService.add(int,int)";
		assertTrue(controlService.getServiceIds().contains(add));
		controlService.stopService(add);
		try {
			orderService.add(2, 3);
			fail();
		} catch (ServiceNotAvailableException expected) {
		}
	}

	@Test
	public void timeLimitsRefuseCallsOutsideTheHours() {
		controlService.setServiceTime(PLACE, "00:00", "23:59");
		// The stored status joins the kind and both times with bars.
		assertEquals("SVC_TIMED|00:00|23:59", controlService.getServiceStatuses().get(PLACE));
		ServiceControlInfo info = controlService.getServiceControlInfo(PLACE);
		assertTrue(info.isLimitService());
		assertEquals("23:59", info.getToTime());
		assertEquals("placed cup", orderService.place("cup"));

		// a window that ends before it starts holds no time at all
		controlService.setServiceTime(PLACE, "23:59", " 0 : 00 ");
		try {
			orderService.place("cup");
			fail();
		} catch (ServiceTimeLimitedException expected) {
		}
	}
}
