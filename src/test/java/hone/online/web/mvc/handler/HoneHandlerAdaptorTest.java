/*
 * Drives HoneHandlerAdaptor against SampleController: the last URI segment picks a handler method
 * by name, and each of its arguments is filled through a list of BindingStrategyFactory instances.
 * handle(request) builds the usual list, with a JSON factory and form and default factories given
 * order values 1 and 2, while handle(request, factories) lets a test pass its own list. Every
 * request built by request() shares one MockHttpSession, so a search condition saved by one call
 * can be restored by a later one. The tests cover form and JSON binding, navigation history, how
 * return values become views, exception handlers and binding errors.
 */
package hone.online.web.mvc.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hone.core.HoneException;
import hone.core.jdbc.search.SearchParameters;
import hone.core.util.record.Record;
import hone.online.web.bind.BindingStrategyFactory;
import hone.online.web.bind.support.DefaultBindingStrategyFactory;
import hone.online.web.bind.support.HoneBindingStrategyFactory;
import hone.online.web.bind.support.JsonBindingStrategyFactory;
import hone.online.web.client.ClientDetectFilterTest;
import hone.online.web.mvc.handler.SampleController.Order;

import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.servlet.ModelAndView;

/**
 * J2 to J5: dispatch through HoneHandlerAdaptor, with arguments bound by the chosen strategy.
 */
public class HoneHandlerAdaptorTest {

	/**
	 * One session per test instance, attached to every request, so the condition stored by the
	 * first call in a test is there for the second.
	 */
	private MockHttpSession session = new MockHttpSession();

	private ModelAndView handle(MockHttpServletRequest request, BindingStrategyFactory... factories) throws Exception {
		// Prepares the request the way the client detection filter would before the adaptor sees
		// it.
		ClientDetectFilterTest.detect(request);
		HoneHandlerAdaptor adaptor = new HoneHandlerAdaptor();
		adaptor.setBindingStrategyFactorys(Arrays.asList(factories));
		return adaptor.handle(request, new MockHttpServletResponse(), new SampleController());
	}

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		JsonBindingStrategyFactory json = new JsonBindingStrategyFactory();
		HoneBindingStrategyFactory hone = new HoneBindingStrategyFactory();
		hone.setOrder(1);
		DefaultBindingStrategyFactory fallback = new DefaultBindingStrategyFactory();
		fallback.setOrder(2);
		return handle(request, fallback, hone, json);
	}

	private MockHttpServletRequest request(String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		// A browser User-Agent gives client detection something to recognise.
		request.addHeader("User-Agent", "Mozilla/5.0");
		request.setSession(session);
		return request;
	}

	private MockHttpServletRequest json(String uri, String body) {
		MockHttpServletRequest request = request(uri);
		// This content type makes binding read the body instead of the request parameters, as
		// jsonRequestsBindFromTheBody shows.
		request.setContentType("application/json");
		request.setContent(body.getBytes());
		return request;
	}

	@Test
	public void formBindingWithNavigationHistory() throws Exception {
		MockHttpServletRequest request = request("/orders/list.do");
		// The search condition is a JSON list of key/value pairs, and the sort keys are a JSON
		// list of id/direction pairs.
		request.addParameter("hone.web.bind.condition", "[{\"key\":\"city\",\"value\":\"Seoul\"}]");
		request.addParameter("hone.dao.order.key", "[{\"id\":\"name\",\"direction\":\"ascending\"}]");
		request.addParameter("hone.condition.currentPage", "3");
		request.addParameter("hone.condition.volumePerPage", "5");
		request.addParameter("memo", new String[] { "a", "b" });
		Cookie cookie = new Cookie("theme", "dark");
		request.setCookies(cookie);

		// "list" from "/orders/list.do" selects SampleController.list, whose returned Map becomes
		// the model.
		Map<String, Object> model = handle(request).getModel();

		SearchParameters parameters = (SearchParameters) model.get("parameters");
		assertEquals("Seoul", parameters.getObject("city"));
		assertEquals(3, parameters.getCurrentPage());
		assertEquals(5, parameters.getVolumePerPage());
		Record record = (Record) model.get("record");
		assertArrayEquals(new String[] { "a", "b" }, (String[]) record.get("memo"));
		// The record holds every request parameter as raw strings, including the paging ones also
		// bound into SearchParameters.
		assertEquals("5", record.getString("hone.condition.volumePerPage"));
		assertSame(cookie, ((Cookie[]) model.get("cookies"))[0]);
		assertSame(session, model.get("session"));
		// After binding, the SearchParameters object is stored in the session under a key that
		// ends with ":list", the handler name.
		assertSame(parameters, session.getAttribute("hone.web.mvc.session.condition:list"));

		MockHttpServletRequest back = request("/orders/list.do");
		// With the history flag, given here as "TRUE", the stored condition is merged with the new
		// one.
		back.addParameter("hone.web.mvc.history", "TRUE");
		back.addParameter("hone.web.bind.condition", "[{\"key\":\"name\",\"value\":\"kim\"}]");
		SearchParameters restored = (SearchParameters) handle(back).getModel().get("parameters");
		assertEquals("Seoul", restored.getObject("city"));
		assertEquals("kim", restored.getObject("name"));
		assertEquals("name", restored.getSortingList().get(0).getSortKey());
		// City, sort and page 3 come from the stored parameters, since this request sends only the
		// name condition.
		assertEquals(3, restored.getCurrentPage());
	}

	@Test
	public void resultsBecomeModelAndViews() throws Exception {
		// A String return value becomes the view name.
		assertEquals("orders/page", handle(request("/orders/page.do")).getViewName());

		MockHttpServletRequest save = request("/orders/save.do");
		save.addParameter("item", "pen");
		save.addParameter("qty", "2");
		ModelAndView saved = handle(save);
		assertEquals("orders/saved", saved.getViewName());
		assertEquals(2, ((Order) saved.getModel().get("order")).getQty());

		// SampleController has no "missing" method, so instead of failing the adaptor returns a
		// view named after the URI without its ".do" suffix.
		assertEquals("/orders/missing", handle(request("/orders/missing.do")).getViewName());
	}

	@Test
	public void exceptionsGoToTheHandlerWithTheArgumentsItAsks() throws Exception {
		MockHttpServletRequest request = request("/orders/fail.do");
		request.addParameter("item", "pen");

		// fail throws IllegalStateException; getExceptionHandler maps it to handleError, whose
		// request, exception, Order and ClientInfo arguments are resolved again.
		ModelAndView mav = handle(request);

		assertEquals("error", mav.getViewName());
		assertEquals("no stock for pen", mav.getModel().get("message"));
		assertEquals("pen", ((Order) mav.getModel().get("order")).getItem());
		assertNotNull(mav.getModel().get("info"));
	}

	@Test
	public void jsonRequestsBindFromTheBody() throws Exception {
		// The condition is a JSON string nested inside the JSON body, so its quotes are escaped
		// twice.
		String body = "{\"item\":\"cup\",\"qty\":4,\"hone.condition.currentPage\":2,"
				+ "\"hone.web.bind.condition\":\"[{\\\"key\\\":\\\"city\\\",\\\"value\\\":\\\"Busan\\\"}]\"}";
		Map<String, Object> model = handle(json("/orders/list.do", body)).getModel();
		Record record = (Record) model.get("record");
		assertEquals("cup", record.getString("item"));
		// The number 4 in the body reads back from the record as the string "4".
		assertEquals("4", record.getString("qty"));
		SearchParameters parameters = (SearchParameters) model.get("parameters");
		assertEquals("Busan", parameters.getObject("city"));
		assertEquals(2, parameters.getCurrentPage());

		assertEquals(4, ((Order) handle(json("/orders/save.do", "{\"qty\":4}")).getModel().get("order")).getQty());

		// An empty body binds to an empty record rather than throwing.
		assertTrue(((Record) handle(json("/orders/list.do", "")).getModel().get("record")).isEmpty());

		try {
			// Truncated JSON surfaces as a HoneException.
			handle(json("/orders/save.do", "{\"item\":"));
			fail();
		} catch (HoneException expected) {
		}
	}

	@Test
	public void defaultBindingEndsABindingErrorWithBindException() throws Exception {
		MockHttpServletRequest request = request("/orders/save.do");
		request.addParameter("qty", "many");
		try {
			// With only the default strategy, "many" cannot be converted to the int qty, so a
			// ServletRequestBindingException is thrown whose cause is the BindException naming the
			// field.
			handle(request, new DefaultBindingStrategyFactory());
			fail();
		} catch (ServletRequestBindingException expected) {
			assertEquals("qty", ((BindException) expected.getCause()).getFieldError().getField());
		}
		// the form strategy only logs it
		assertEquals(0, ((Order) handle(request).getModel().get("order")).getQty());
	}
}
