/*
 * Exercises three Spring Security extensions directly, with mock requests. A details source copies
 * selected request parameters into a map. A failure handler records the exception on the request
 * before redirecting. A password validator compares passwords through a configurable encoder. The
 * failure handler acts according to the ClientInfo stored on the request by ClientUtils, so it is
 * run once with no client info and once with a non-default client type.
 */
package hone.online.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import hone.online.security.extend.BaseAuthenticationDetailsSource;
import hone.online.security.extend.BaseAuthenticationFailureHandler;
import hone.online.security.extend.BasePasswordValidator;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.ClientUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

/**
 * J18: authentication details, failure handling and password checks.
 */
public class SecurityHelpersTest {

	@Test
	public void detailsHoldTheListedParametersThatHaveText() {
		BaseAuthenticationDetailsSource source = new BaseAuthenticationDetailsSource();
		// Only listed keys are considered; password is not listed, so it never reaches the
		// details.
		source.setAdditionalKeys(Arrays.asList("company", "dept", "site"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("company", "A01");
		// A blank dept and a missing site are both left out, leaving company as the only entry.
		request.addParameter("dept", " ");
		request.addParameter("password", "secret");

		Map<String, String> details = source.buildDetails(request);

		assertEquals(Collections.singletonMap("company", "A01"), details);
	}

	@Test
	public void failureSetsAttributesForDefaultClientsThenGoesToTheMappedUrl() throws Exception {
		BaseAuthenticationFailureHandler handler = new BaseAuthenticationFailureHandler();
		handler.setDefaultFailureUrl("/login?error");
		// The mapping is keyed by the exception's class name, so a BadCredentialsException gets
		// /login?bad instead of the default URL.
		handler.setExceptionMappings(Collections.singletonMap(BadCredentialsException.class.getName(), "/login?bad"));
		BadCredentialsException exception = new BadCredentialsException("wrong password");

		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		// This request carries no ClientInfo and is treated as the default client, so both
		// attributes are set.
		handler.onAuthenticationFailure(request, response, exception);
		assertSame(exception, request.getAttribute("exception_cause"));
		assertEquals("wrong password", request.getAttribute("exception_message"));
		assertEquals("/login?bad", response.getRedirectedUrl());

		ClientInfo otherClient = new ClientInfo();
		otherClient.setClientType(new ClientType("MOBILE"));
		MockHttpServletRequest otherRequest = new MockHttpServletRequest();
		// A MOBILE client type is not the default, so the handler leaves the attributes unset for
		// it.
		ClientUtils.setClientInfo(otherRequest, otherClient);
		handler.onAuthenticationFailure(otherRequest, new MockHttpServletResponse(), exception);
		assertNull(otherRequest.getAttribute("exception_cause"));
	}

	@Test
	public void passwordsAreCheckedThroughTheEncoder() {
		BasePasswordValidator validator = new BasePasswordValidator();
		// With no encoder set, the raw and stored values are compared as they are, so case
		// matters.
		assertTrue(validator.validatePassword("secret", "secret", null));
		assertFalse(validator.validatePassword("secret", "Secret", null));

		Md5PasswordEncoder md5 = new Md5PasswordEncoder();
		validator.setPasswordEncoder(md5);
		// The stored value is the encoded form of the password with a salt; it matches because the
		// raw password is encoded with the same salt before comparing.
		assertTrue(validator.validatePassword(md5.encodePassword("secret", "salt"), "secret", "salt"));
		// Once the encoder is set, a stored plain value no longer matches, because the raw
		// password is encoded before the comparison.
		assertFalse(validator.validatePassword("secret", "secret", null));
	}
}
