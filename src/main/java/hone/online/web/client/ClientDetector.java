/*
 * Strategy that recognises a client from a request, returning null when it does not.
 */
package hone.online.web.client;

import javax.servlet.http.HttpServletRequest;

public interface ClientDetector {
    ClientInfo detect(HttpServletRequest request);
}
