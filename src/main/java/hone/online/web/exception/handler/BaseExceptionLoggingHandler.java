/*
 * Catch-all handler: supports returns true for every request and exception, and handle only logs
 * the throwable at error level without touching the response.
 */
package hone.online.web.exception.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseExceptionLoggingHandler implements WebExceptionHandler {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public boolean supports(HttpServletRequest request, Throwable e) {
        return true;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, Throwable ex) {
        logger.error("error occurred.", ex);
    }

}
