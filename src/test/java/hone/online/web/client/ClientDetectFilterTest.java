/*
 * Runs ClientDetectFilter with a single WebBrowserClientDetector over mock requests and reads back
 * the ClientInfo that the filter stores on the request through ClientUtils. For a browser
 * User-Agent, the detector takes the request type from the Content-Type and the response type from
 * the URI's extension. A non-browser agent gets the default client type with undefined request and
 * response types.
 */
package hone.online.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import hone.online.web.client.support.WebBrowserClientDetector;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * J1: a ClientInfo on each request, from the browser detector or the fallback.
 */
public class ClientDetectFilterTest {

	/**
	 * Runs the request through a filter with a WebBrowserClientDetector, as web.xml wires it.
	 */
	public static ClientInfo detect(MockHttpServletRequest request) throws Exception {
		ClientDetectFilter filter = new ClientDetectFilter();
		filter.setDetectors(Collections.<ClientDetector> singletonList(new WebBrowserClientDetector()));
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// A request on the chain shows the filter passed the request on instead of stopping it.
		assertNotNull(chain.getRequest());
		return ClientUtils.getClientInfo(request);
	}

	@Test
	public void browsersGetTypesFromContentTypeAndExtension() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/shop/orders/list.xml");
		// A Mozilla agent marks the request as coming from a browser.
		request.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64)");
		// The charset parameter after the semicolon does not stop application/json from being read
		// as a JSON request.
		request.setContentType("application/json;charset=UTF-8");

		ClientInfo info = detect(request);

		assertSame(ClientType.DEFAULT, info.getClientType());
		assertEquals(WebBrowserClientDetector.JSON_REQUEST, info.getRequestType());
		assertSame(WebBrowserClientDetector.XML_RESPONSE, info.getResponseType());
		// The client type is also put on the request directly as the hone.clientType attribute.
		assertSame(ClientType.DEFAULT, request.getAttribute("hone.clientType"));

		// The same request is filtered again with another extension and body type, and the new
		// values replace the earlier detection.
		request.setRequestURI("/shop/orders/list.json");
		request.setContentType("text/xml");
		assertSame(WebBrowserClientDetector.JSON_RESPONSE, detect(request).getResponseType());
		assertSame(WebBrowserClientDetector.XML_REQUEST, detect(request).getRequestType());
		request.setRequestURI("/shop/orders/list.do");
		request.setContentType(null);
		// With a .do extension and no content type, both request and response fall back to HTML.
		assertSame(WebBrowserClientDetector.HTML_RESPONSE, detect(request).getResponseType());
		assertSame(WebBrowserClientDetector.HTML_REQUEST, detect(request).getRequestType());
	}

	@Test
	public void unknownClientsGetTheFallback() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/shop/orders/list.xml");
		// A curl agent is not recognised by the browser detector.
		request.addHeader("User-Agent", "curl/8.0");

		ClientInfo info = detect(request);

		assertSame(ClientType.DEFAULT, info.getClientType());
		// The client type is still DEFAULT when no detector matched; only the request and response
		// types are UNDEFINED.
		assertSame(RequestType.UNDEFINED, info.getRequestType());
		assertSame(ResponseType.UNDEFINED, info.getResponseType());
	}
}
