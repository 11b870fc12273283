/*
 * Binds a mock request into SearchParameters with DefaultSearchParametersBinder. Each test checks
 * the four request parameters the binder reads: a JSON array of key and value conditions, a JSON
 * array of sort orders, the current page, and the page size. Each part is bound on its own, so a
 * malformed part is skipped without stopping the others.
 */
package hone.online.web.bind.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import hone.core.jdbc.search.SearchParameters;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * J6: search conditions, sorting and paging bound from the request.
 */
public class DefaultSearchParametersBinderTest {

	private SearchParameters bind(MockHttpServletRequest request) {
		SearchParameters parameters = new SearchParameters();
		new DefaultSearchParametersBinder().bind(request, parameters);
		return parameters;
	}

	@Test
	public void bindsConditionsSortingAndPaging() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Each condition object's value is stored under its key.
		request.addParameter("hone.web.bind.condition", "[{\"key\":\"name\",\"value\":\"kim\"},{\"key\":\"age\",\"value\":\"30\"}]");
		// Directions are matched ignoring case: Ascending sorts up and descending sorts down.
		request.addParameter("hone.dao.order.key", "[{\"id\":\"name\",\"direction\":\"Ascending\"},{\"id\":\"age\",\"direction\":\"descending\"}]");
		// A grouping comma is accepted, so 1,000 binds as 1000.
		request.addParameter("hone.condition.currentPage", "1,000");
		request.addParameter("hone.condition.volumePerPage", "20");

		SearchParameters parameters = bind(request);

		assertEquals("kim", parameters.getObject("name"));
		assertEquals("30", parameters.getObject("age"));
		assertEquals("name", parameters.getSortingList().get(0).getSortKey());
		assertTrue(parameters.getSortingList().get(0).isSortAsc());
		assertFalse(parameters.getSortingList().get(1).isSortAsc());
		// Each sort key is also put on the request as the order parameter name, an underscore and
		// the key, holding TRUE for ascending and FALSE for descending.
		assertEquals(Boolean.TRUE, request.getAttribute("hone.dao.order.key_name"));
		assertEquals(Boolean.FALSE, request.getAttribute("hone.dao.order.key_age"));
		assertEquals(1000, parameters.getCurrentPage());
		assertEquals(20, parameters.getVolumePerPage());
	}

	@Test
	public void aBadPartIsSkippedAndTheRestStillBound() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// the second entry has no value, the sorting is no JSON and the page size no number
		request.addParameter("hone.web.bind.condition", "[{\"key\":\"name\",\"value\":\"kim\"},{\"key\":\"age\"},{\"key\":\"city\",\"value\":\"Seoul\"}]");
		request.addParameter("hone.dao.order.key", "name");
		request.addParameter("hone.condition.currentPage", "3");
		request.addParameter("hone.condition.volumePerPage", "many");

		SearchParameters parameters = bind(request);

		assertEquals("kim", parameters.getObject("name"));
		assertFalse(parameters.keySet().contains("city"));
		// A plain name is not a JSON array, so no sort list is set.
		assertFalse(parameters.hasSortingList());
		assertEquals(3, parameters.getCurrentPage());
		// The unreadable page size leaves the default of a fresh SearchParameters.
		assertEquals(new SearchParameters().getVolumePerPage(), parameters.getVolumePerPage());
	}

	@Test
	public void aMissingCurrentPageStillTakesThePageSize() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("hone.condition.volumePerPage", "50");

		SearchParameters parameters = bind(request);

		// With no currentPage the default page 1 stays, yet the page size is still bound.
		assertEquals(1, parameters.getCurrentPage());
		assertEquals(50, parameters.getVolumePerPage());
	}
}
