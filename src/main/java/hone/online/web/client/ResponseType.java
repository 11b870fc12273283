/*
 * Wraps a view name. Without an equals override, instances compare by identity, which is why
 * OrdersController.list checks the detector's XML and JSON constants with ==.
 */
package hone.online.web.client;

/**
 * The name of the view that answers a request.
 */
public class ResponseType {

    public static final ResponseType UNDEFINED = new ResponseType("UNDEFINED");

    private final String viewName;

    public ResponseType(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    @Override
    public String toString() {
        return viewName;
    }
}
