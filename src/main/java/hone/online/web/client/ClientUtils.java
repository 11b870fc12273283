/*
 * Reads and writes the request's ClientInfo under the ClientInfo.QNAME attribute; getClientInfo
 * returns null until something, such as ClientDetectFilter, has set it.
 */
package hone.online.web.client;

import javax.servlet.http.HttpServletRequest;

public final class ClientUtils {

    private ClientUtils() {

    }

    public static ClientInfo getClientInfo(HttpServletRequest request) {
        return (ClientInfo) request.getAttribute(ClientInfo.QNAME);
    }

    public static void setClientInfo(HttpServletRequest request, ClientInfo clientInfo) {
        request.setAttribute(ClientInfo.QNAME, clientInfo);
    }
}
