/*
 * Turns exceptions from requests by DEFAULT or undetected clients into an HTTP 500 error. Before
 * that, it logs the exception and stores it and its message as request attributes. Other client
 * types are declined, so another resolver can handle them.
 */
package hone.online.web.exception.resolver;

import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.ClientUtils;
import hone.online.web.exception.ExceptionHandleConstants;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

public class WebHandlerExceptionResolver extends AbstractHandlerExceptionResolver {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Overrides the base-class check of mapped handlers, so whether this resolver applies depends
     * only on the detected client type.
     */
    @Override
    protected boolean shouldApplyTo(HttpServletRequest request, Object handler) {

        ClientInfo clientInfo = ClientUtils.getClientInfo(request);
        if (clientInfo != null && clientInfo.getClientType() != ClientType.DEFAULT) {
            return false;
        }

        return true;
    }

    @Override
    protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        logger.error("error occurred.", ex);

        request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_INSTANCE, ex);
        request.setAttribute(ExceptionHandleConstants.KEY_EXCEPTION_MESSAGE, ex.getMessage());

        try {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException e) {
            logger.warn("Failed to send Error");
        }

        // An empty ModelAndView tells Spring the exception is resolved with no view to render,
        // even when sendError failed above.
        return new ModelAndView();
    }

}
