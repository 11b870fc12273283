/*
 * Calls the exception resolvers and handlers directly with a fixed IllegalArgumentException and
 * mock requests. Whether a resolver or handler acts depends on the ClientInfo on the request. A
 * request without one counts as the default client, while otherClient carries a MOBILE client type
 * that the web-facing classes pass over. The tests check the response status, the request
 * attributes that are set, and which classes rethrow.
 */
package hone.online.web.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hone.core.HoneException;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.ClientUtils;
import hone.online.web.exception.handler.BaseExceptionLoggingHandler;
import hone.online.web.exception.handler.BaseWebExceptionHandler;
import hone.online.web.exception.resolver.BaseExceptionResolver;
import hone.online.web.exception.resolver.WebHandlerExceptionResolver;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

/**
 * J10: exception resolvers and handlers.
 */
public class ExceptionHandlingTest {

	private final Exception ex = new IllegalArgumentException("bad order");

	/**
	 * Builds a request carrying a non-default client type, used to show which classes act only for
	 * default clients.
	 */
	private MockHttpServletRequest otherClient() {
		ClientInfo info = new ClientInfo();
		info.setClientType(new ClientType("MOBILE"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		ClientUtils.setClientInfo(request, info);
		return request;
	}

	@Test
	public void webResolverAnswers500ForDefaultClients() {
		WebHandlerExceptionResolver resolver = new WebHandlerExceptionResolver();
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();

		ModelAndView mav = resolver.resolveException(request, response, null, ex);

		// An empty ModelAndView rather than null means the resolver handled the exception itself,
		// setting status 500 and storing the exception and its message on the request.
		assertTrue(mav.isEmpty());
		assertEquals(500, response.getStatus());
		assertSame(ex, request.getAttribute(ExceptionHandleConstants.KEY_EXCEPTION_INSTANCE));
		assertEquals("bad order", request.getAttribute(ExceptionHandleConstants.KEY_EXCEPTION_MESSAGE));
		// Null for the other client leaves the exception to any later resolver in Spring's chain.
		assertNull(resolver.resolveException(otherClient(), new MockHttpServletResponse(), null, ex));
	}

	@Test
	public void baseResolverWrapsInHoneException() {
		try {
			// Instead of returning a view, the base resolver throws a HoneException whose cause is
			// the original exception.
			new BaseExceptionResolver().resolveException(new MockHttpServletRequest(), null, null, ex);
			fail();
		} catch (HoneException wrapped) {
			assertSame(ex, wrapped.getCause());
		}
	}

	@Test
	public void handlersSetAttributesThenRethrowOrLog() {
		BaseWebExceptionHandler handler = new BaseWebExceptionHandler();
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertTrue(handler.supports(request, ex));
		assertFalse(handler.supports(otherClient(), ex));
		try {
			// The web handler sets exception_cause and exception_message and then rethrows a
			// RuntimeException whose cause is the original.
			handler.handle(request, null, ex);
			fail();
		} catch (RuntimeException rethrown) {
			assertSame(ex, rethrown.getCause());
			assertSame(ex, request.getAttribute("exception_cause"));
			assertEquals("bad order", request.getAttribute("exception_message"));
		}

		BaseExceptionLoggingHandler logging = new BaseExceptionLoggingHandler();
		// The logging handler accepts any client, including the non-default one.
		assertTrue(logging.supports(otherClient(), ex));
		// It logs without throwing, so the test ends normally.
		logging.handle(request, null, ex);
	}
}
