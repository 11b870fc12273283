/*
 * Resolver that never resolves: every exception is wrapped in a HoneException and thrown, so no
 * ModelAndView is returned and the wrapped exception propagates out of resolveException.
 */
package hone.online.web.exception.resolver;

import hone.core.HoneException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class BaseExceptionResolver implements HandlerExceptionResolver {

    private static final Logger logger = LoggerFactory.getLogger(BaseExceptionResolver.class);

    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {

        throw new HoneException(ex);
    }
}
