/*
 * Checks that SimpleForwardController takes its view name from the request URI, with the context
 * path and URL postfix removed. It also checks that the model always carries a "ctx" map, which
 * holds the signed-in principal once one exists. The one test calls the same controller twice,
 * first with no authentication and then with a principal set in the thread-local
 * SecurityContextHolder, so that context is shared state and must be cleared after each test.
 */
package hone.online.web.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.web.servlet.ModelAndView;

/**
 * J9: the view named by the URI, with the signed-in user in the ctx model.
 */
public class SimpleForwardControllerTest {

	@After
	public void signOut() {
		// The security context is thread-local, so without this the principal set below would stay
		// visible to later tests run on the same thread.
		SecurityContextHolder.clearContext();
	}

	@Test
	public void forwardsToTheViewOfTheUri() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/shop/orders/view.mvc");
		request.setContextPath("/shop");
		SimpleForwardController controller = new SimpleForwardController();

		ModelAndView mav = controller.handleRequest(request, new MockHttpServletResponse());
		// "/shop/orders/view.mvc" loses the "/shop" context path, the leading slash and the ".mvc"
		// postfix, which gives "orders/view" with no postfix configured.
		assertEquals("orders/view", mav.getViewName());
		// With no authentication in the context the ctx map is present but empty.
		assertTrue(((Map<?, ?>) mav.getModel().get("ctx")).isEmpty());

		User user = new User("kim", "pw", Collections.<GrantedAuthority> emptyList());
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "pw"));
		// Once the postfix is ".do", a ".do" URI maps to the same view name.
		controller.setUrlPostfix(".do");
		request.setRequestURI("/shop/orders/view.do");
		mav = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("orders/view", mav.getViewName());
		// The model holds the very principal object given to the authentication token, not a copy
		// or a name.
		assertSame(user, ((Map<?, ?>) mav.getModel().get("ctx")).get("HONE_SECURITY_REQUEST_USER"));
	}
}
