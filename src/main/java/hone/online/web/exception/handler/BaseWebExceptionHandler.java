/*
 * Handles exceptions for requests that have no ClientInfo or a DEFAULT client type. It records the
 * exception and its message on the request, then rethrows the exception.
 */
package hone.online.web.exception.handler;

import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.ClientUtils;
import hone.online.web.exception.ExceptionHandleConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseWebExceptionHandler implements WebExceptionHandler {

    @Override
    public boolean supports(HttpServletRequest request, Throwable e) {
        ClientInfo clientInfo = ClientUtils.getClientInfo(request);
        if (clientInfo != null && clientInfo.getClientType() != ClientType.DEFAULT) {
            return false;
        }

        return true;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, Throwable ex) {

        request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_INSTANCE, ex);
        request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_MESSAGE, ex.getMessage());

        // The attributes are set first, so they remain readable after this wrapping
        // RuntimeException propagates to the caller.
        throw new RuntimeException(ex);
    }
}
