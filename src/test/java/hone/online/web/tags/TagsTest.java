/*
 * Renders each custom JSP tag in a MockPageContext and checks the HTML it writes. setUp publishes
 * a root web application context holding a ListTagCodeProvider bean, which ListTag draws code
 * options from, and a request with context path "/shop" that the tags use to build links. start
 * and end drive the tag life cycle in container order, and a nested tag is given its parent so it
 * can take the parent's id. output flushes the page writer so the response holds everything
 * written so far.
 */
package hone.online.web.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hone.core.jdbc.search.SearchParameters;
import hone.online.web.HonePagedListHolder;
import hone.online.web.tags.support.ListTagCodeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * J14: each tag renders its template, in a mock page, with the model its code builds.
 */
public class TagsTest {

	private MockHttpServletRequest request;

	private MockHttpServletResponse response;

	private MockPageContext pageContext;

	@Before
	public void setUp() {
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(servletContext);
		// One code per group, keyed "<group>-1" with value "first <group>", so the GRADE option in
		// the output is predictable.
		context.getBeanFactory().registerSingleton("codeProvider", new ListTagCodeProvider() {
			public List getCodeList(String codeGroup) {
				Map<String, String> code = new HashMap<String, String>();
				code.put("key", codeGroup + "-1");
				code.put("value", "first " + codeGroup);
				return Collections.singletonList(code);
			}
		});
		// The context must be refreshed before the tags can get beans from it.
		context.refresh();
		// Published as the root context so tags can find it through the servlet context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		request = new MockHttpServletRequest(servletContext);
		request.setContextPath("/shop");
		response = new MockHttpServletResponse();
		// UTF-8 keeps the non-ASCII link text of the paging and sort tags intact when the output
		// is read back.
		response.setCharacterEncoding("UTF-8");
		pageContext = new MockPageContext(servletContext, request, response);
	}

	private String output() throws Exception {
		// The page writer buffers its output, so it must be flushed before the response content is
		// read.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}

	private int start(TemplateBasedRequestContextAwareTag tag, Tag parent) throws Exception {
		tag.setPageContext(pageContext);
		tag.setParent(parent);
		return tag.doStartTag();
	}

	private int end(TemplateBasedRequestContextAwareTag tag) throws Exception {
		int result = tag.doEndTag();
		// doFinally follows doEndTag as the container would call it, letting the tag drop per-use
		// state before it is reused.
		tag.doFinally();
		return result;
	}

	@Test
	public void searchAndKeyTags() throws Exception {
		SearchTag search = new SearchTag();
		search.setId("searchForm");
		// EVAL_BODY_INCLUDE lets the nested key tag and the typed input land inside the search
		// div.
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(search, null));
		KeyTag key = new KeyTag();
		key.setId("name");
		// With the search tag as parent, the key span gets data-search="searchForm".
		start(key, search);
		pageContext.getOut().print("<input name=\"name\">");
		end(key);
		end(search);
		assertEquals("<div id=\"searchForm\" class=\"hone-search\">"
				+ "<span class=\"hone-key\" data-search=\"searchForm\" data-key=\"name\"><input name=\"name\"></span></div>", output());
	}

	@Test
	public void listTagRendersCodesListAndItemsAndTheRestOfThePage() throws Exception {
		pageContext.setAttribute("chosen", "B");
		ListTag list = new ListTag();
		list.setId("grade");
		list.setCode("GRADE");
		// The selected value is an EL expression resolved against the page attribute, giving "B".
		list.setSelected("${chosen}");
		list.setList(Arrays.asList(Collections.singletonMap("k", "B")));
		list.setListKey("k");
		list.setListValue("k");
		start(list, null);
		ItemTag item = new ItemTag();
		item.setValue("C");
		item.setText("Grade C");
		start(item, list);
		// The item tag writes its option into the enclosing select and lets the page continue.
		assertEquals(Tag.EVAL_PAGE, end(item));
		end(list);
		String html = output();
		assertTrue(html, html.startsWith("<select id=\"grade\" name=\"grade\""));
		assertTrue(html, html.contains("<option value=\"C\">Grade C</option>"));
		assertTrue(html, html.contains("<option value=\"GRADE-1\">first GRADE</option>"));
		assertTrue(html, html.contains("<option value=\"B\" selected>B</option>"));
		assertTrue(html, html.trim().endsWith("</select>"));
	}

	@Test
	public void pagingTagLinksThePagesOfTheHolder() throws Exception {
		SearchParameters parameters = new SearchParameters();
		parameters.setCurrentPage(3);
		// Ten rows on page 3 with 45 rows in total at the default 10 per page makes 5 pages, so
		// the links run from page 2 (previous) through 4 (next) to 5 (last).
		List<Integer> rows = new ArrayList<Integer>(Collections.nCopies(10, 1));
		PagingTag paging = new PagingTag();
		paging.setPagedListHolder(new HonePagedListHolder(rows, 45, parameters));
		paging.setPageLinkSize("3");
		paging.setFirstPageImg("/img/first.gif");
		assertEquals(Tag.SKIP_BODY, start(paging, null));
		end(paging);
		String html = output();
		// The image path gets the "/shop" context path prefixed.
		assertTrue(html, html.contains("<img src=\"/shop/img/first.gif\" alt=\"처음\">"));
		assertTrue(html, html.contains("hone.condition.currentPage=2&amp;hone.condition.volumePerPage=10"));
		assertTrue(html, html.contains("<strong class=\"current\">3</strong>"));
		assertTrue(html, html.contains("currentPage=4&amp;"));
		assertTrue(html, html.contains("currentPage=5&amp;hone.condition.volumePerPage=10&amp;hone.web.mvc.history=true\">끝"));
	}

	@Test
	public void sortTagTogglesTheRecordedDirection() throws Exception {
		// TRUE recorded for "name" makes the link ask for descending order on name and adds ▲ to
		// the label.
		request.setAttribute("hone.dao.order.key_name", Boolean.TRUE);
		SortTag sort = new SortTag();
		sort.setId("name");
		sort.setLabel("Name");
		start(sort, null);
		end(sort);
		// data-search is empty because the sort tag has no parent search tag.
		assertEquals("<a id=\"name\" class=\"hone-sort\" data-search=\"\" href=\"?hone.dao.order.key="
				+ "%5B%7B%22id%22%3A%22name%22%2C%22direction%22%3A%22descending%22%7D%5D"
				+ "&amp;hone.web.mvc.history=true\">Name▲</a>", output());
	}

	@Test
	public void controlAndCommandTags() throws Exception {
		ControlTag control = new ControlTag();
		control.setId("find");
		control.setCommand("search");
		// The comma-separated table ids become the control's data-output, and data-event defaults
		// to "click".
		control.setTableId("t1,t2");
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(control, null));
		CommandTag command = new CommandTag();
		command.setId("load");
		command.setOutput("a,b");
		// The command tag skips its body, writes a hidden input carrying its parent's id as
		// data-control and closes the control's button.
		assertEquals(Tag.SKIP_BODY, start(command, control));
		end(command);
		end(control);
		String html = output();
		assertTrue(html, html.contains("data-command=\"search\""));
		assertTrue(html, html.contains("data-output=\"t1,t2\""));
		assertTrue(html, html.contains("data-event=\"click\""));
		assertTrue(html, html.contains("<input type=\"hidden\" class=\"hone-command\" id=\"load\" data-control=\"find\" data-type=\"\" data-input=\"\" data-output=\"a,b\"></button>"));
	}

	@Test
	public void resourceTagPrefixesTheRoot() throws Exception {
		ResourceTag resource = new ResourceTag();
		resource.setValue("/css/site.css");
		start(resource, null);
		end(resource);
		assertEquals("/shop/css/site.css", output());

		// The system property sets a different root, and removing the page attribute makes the tag
		// read it again.
		System.setProperty("hone.web.resource.root", "/static");
		try {
			pageContext.removeAttribute("hone.web.resource.root");
			start(resource, null);
			end(resource);
			// The response was not reset, so it holds the first output followed by the second, in
			// which "/static" replaces the context path.
			assertEquals("/shop/css/site.css/static/css/site.css", output());
		} finally {
			// Cleared so the property does not leak into other tests in the same JVM.
			System.clearProperty("hone.web.resource.root");
		}
	}
}
