package hone.online.web.exception;

/**
 * Request attribute names. They must stay equal to the literals set by the exception handlers and
 * resolver.
 */
public class ExceptionHandleConstants {

    public static final String KEY_EXCEPTION_INSTANCE = "exception_cause";
    
    public static final String KEY_EXCEPTION_MESSAGE = "exception_message";
}
