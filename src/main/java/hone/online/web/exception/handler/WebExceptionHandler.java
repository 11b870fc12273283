/*
 * Contract for exception handlers: supports tests a request and a throwable, and handle acts on
 * them.
 */
package hone.online.web.exception.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebExceptionHandler {

    boolean supports(HttpServletRequest request, Throwable e);

    void handle(HttpServletRequest request, HttpServletResponse response, Throwable ex);

}
