/*
 * Template for detectors: a subclass decides whether it recognises the client, and only after that
 * are the request and response types computed and the hook run.
 */
package hone.online.web.client.support;

import hone.online.web.client.ClientDetector;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientType;
import hone.online.web.client.RequestType;
import hone.online.web.client.ResponseType;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientDetector implements ClientDetector {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Final so that the rule "null means unrecognised", which lets ClientDetectFilter move on to
     * its next detector, cannot be bypassed by a subclass.
     */
    public final ClientInfo detect(HttpServletRequest request) {

        ClientType clientType = getClientType(request);

        if (clientType == null) {
            return null;
        }

        ClientInfo clientInfo = new ClientInfo();

        clientInfo.setClientType(clientType);
        clientInfo.setRequestType(getRequestType(request));
        clientInfo.setResponseType(getResponseType(request));

        handleClientInfo(request, clientInfo);

        return clientInfo;
    }

    protected abstract ClientType getClientType(HttpServletRequest request);

    protected abstract RequestType getRequestType(HttpServletRequest request);

    protected abstract ResponseType getResponseType(HttpServletRequest request);

    /**
     * Called last with the filled ClientInfo, so an override can read or adjust all three types
     * before the object is returned.
     */
    protected void handleClientInfo(HttpServletRequest request, ClientInfo clientInfo) {
        // do nothing
    }

}
