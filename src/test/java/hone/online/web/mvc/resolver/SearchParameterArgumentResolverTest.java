/*
 * Tests SearchParameterArgumentResolver, which supports only SearchParameters method parameters
 * and fills them with the first binder in its list that accepts the request. The list method
 * exists only to supply MethodParameter instances: index 0 is SearchParameters, index 1 is String.
 * One resolve shows a JSON body winning over form parameters. Two more resolves against a
 * session-stored condition show that a fresh bind starts at page 1 and that a history bind merges
 * the stored condition.
 */
package hone.online.web.mvc.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import hone.core.jdbc.search.SearchParameters;
import hone.online.web.bind.SearchParametersBinder;
import hone.online.web.bind.support.DefaultSearchParametersBinder;
import hone.online.web.bind.support.JsonSearchParametersBinder;
import hone.online.web.client.ClientDetectFilterTest;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.core.MethodParameter;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.ServletWebRequest;

/**
 * J7: SearchParameters arguments of annotated controllers.
 */
public class SearchParameterArgumentResolverTest {

	/**
	 * Its body is empty because only its signature is used, and it must be public for getMethod to
	 * find it.
	 */
	public void list(SearchParameters parameters, String other) {
	}

	private SearchParameterArgumentResolver resolver = new SearchParameterArgumentResolver();

	private MethodParameter parameter(int index) throws Exception {
		return new MethodParameter(getClass().getMethod("list", SearchParameters.class, String.class), index);
	}

	private SearchParameters resolve(MockHttpServletRequest request) throws Exception {
		ClientDetectFilterTest.detect(request);
		// The model container and binder factory are passed as null; the resolver needs only the
		// wrapped request in these cases.
		return (SearchParameters) resolver.resolveArgument(parameter(0), null, new ServletWebRequest(request), null);
	}

	@Test
	public void theFirstSupportingBinderBindsAndHistoryIsRestored() throws Exception {
		assertTrue(resolver.supportsParameter(parameter(0)));
		assertFalse(resolver.supportsParameter(parameter(1)));
		// The JSON binder comes first, so it handles any request it supports before the default
		// binder is tried.
		resolver.setSearchParametersBinders(Arrays.<SearchParametersBinder> asList(new JsonSearchParametersBinder(),
				new DefaultSearchParametersBinder()));

		MockHttpServletRequest json = new MockHttpServletRequest("POST", "/orders/list");
		json.addHeader("User-Agent", "Mozilla/5.0");
		json.setContentType("application/json");
		json.setContent("{\"hone.condition.currentPage\":\"4\"}".getBytes());
		// The form parameter says page 2 while the body says 4; getting 4 shows the JSON binder
		// alone did the binding.
		json.addParameter("hone.condition.currentPage", "2");
		assertEquals(4, resolve(json).getCurrentPage());

		MockHttpSession session = new MockHttpSession();
		SearchParameters stored = new SearchParameters();
		stored.put("city", "Seoul");
		stored.addSorting("name", false);
		stored.setCurrentPage(7);
		// Stored under the same key form the adaptor uses, ending with the method name "list".
		session.setAttribute("hone.web.mvc.session.condition:list", stored);
		MockHttpServletRequest form = new MockHttpServletRequest("GET", "/orders/list");
		form.setSession(session);
		form.addParameter("hone.web.bind.condition", "[{\"key\":\"name\",\"value\":\"kim\"}]");
		// Without the history flag the stored page 7 is ignored and a fresh bind starts at page 1.
		assertEquals(1, resolve(form).getCurrentPage());

		// The same request, with the name condition still on it, now also asks for history.
		form.addParameter("hone.web.mvc.history", "true");
		SearchParameters restored = resolve(form);
		assertEquals("Seoul", restored.getObject("city"));
		assertEquals("kim", restored.getObject("name"));
		// The descending sort given by addSorting("name", false) survives the merge.
		assertFalse(restored.getSortingList().get(0).isSortAsc());
		assertEquals(7, restored.getCurrentPage());
	}
}
