/*
 * Tags every request with a ClientInfo before passing it down the filter chain. The configured
 * detectors are asked in list order, and the first non-null answer wins. If none matches, a
 * DEFAULT client with UNDEFINED request and response types is used. The result is stored through
 * ClientUtils, where the exception handlers and the resolver later read it to decide whether they
 * apply.
 */
package hone.online.web.client;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.GenericFilterBean;

public class ClientDetectFilter extends GenericFilterBean {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Stays empty until setDetectors is called, so by default every request falls through to the
     * DEFAULT client.
     */
    private ClientDetector[] detectors = new ClientDetector[0];

    public ClientDetectFilter() {
    }

    public void setDetectors(List<ClientDetector> detectorList) {
        // Copies the list into an array, and the list order becomes the order in which detectors
        // are tried.
        detectors = detectorList.toArray(new ClientDetector[detectorList.size()]);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
    ServletException {
        ClientInfo client = null;

        // Assumes an HTTP request; any other ServletRequest fails this cast.
        HttpServletRequest httpReq = (HttpServletRequest) request;

        if (logger.isDebugEnabled()) {
            logHttpHeaders(httpReq);
        }

        for (ClientDetector detector : detectors) {
            client = detector.detect(httpReq);
            if (client != null) {
                break;
            }
        }

        if (client == null) {
            client = new ClientInfo();
            client.setClientType(ClientType.DEFAULT);
            client.setRequestType(RequestType.UNDEFINED);
            client.setResponseType(ResponseType.UNDEFINED);
        }

        ClientUtils.setClientInfo(httpReq, client);
        // Besides the full ClientInfo, the client type alone is exposed under its own attribute
        // name.
        request.setAttribute("hone.clientType", client.getClientType());
        
        if (filterChain != null) {
            filterChain.doFilter(request, response);
        }
    }

    @SuppressWarnings("unchecked")
    protected void logHttpHeaders(HttpServletRequest httpReq) {
        logger.debug("# ClientDetect ::::: ");
        logger.debug("# requestUri = " + httpReq.getRequestURI());
        Enumeration<String> names = httpReq.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            logger.debug("# " + name + " : " + httpReq.getHeader(name));
        }
    }

}
