/*
 * Handles a failed login by logging the exception and exposing it to default-type clients as
 * request attributes. It then lets Spring's exception-mapping handler choose the failure URL.
 */
package hone.online.security.extend;

import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.ClientUtils;
import hone.online.web.exception.ExceptionHandleConstants;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.ExceptionMappingAuthenticationFailureHandler;

public class BaseAuthenticationFailureHandler extends ExceptionMappingAuthenticationFailureHandler {

	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
		logger.error("error occurred.", exception);
		// client 설정
		ClientInfo clientInfo = ClientUtils.getClientInfo(request);
		// A request with no resolved client info counts as the default type, and other client
		// types get no attributes. The attributes are set before delegating because the parent
		// handler then forwards or redirects.
		if(clientInfo == null || clientInfo.getClientType() == ClientType.DEFAULT) {
			request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_INSTANCE, exception);
			request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_MESSAGE, exception.getMessage());
		}
		super.onAuthenticationFailure(request, response, exception);
	}

}
