package hone.online.web.exception;

/**
 * Request attribute names under which the exception handlers and resolver keep the exception and
 * its message.
 */
public class ExceptionHandleConstants {

    public static final String KEY_EXCEPTION_INSTANCE = "exception_cause";
    
    public static final String KEY_EXCEPTION_MESSAGE = "exception_message";
}
