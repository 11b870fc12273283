package hone.online.web.mvc;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Contract HoneHandlerAdaptor relies on: it finds the handler method by its resolved name, looks
 * up an exception handler for a thrown error, and obtains a data binder for a request and command.
 */
public interface HoneController {
    
    public Method getHandler(String methodName) throws NoSuchRequestHandlingMethodException;

    public Method getExceptionHandler(Throwable ex);

    public ServletRequestDataBinder getDataBinder(HttpServletRequest request, Object command) throws Exception;
}
