/*
 * Mutable holder of the three types detected for one request. QNAME is the class's fully qualified
 * name, "hone.online.web.client.ClientInfo". All three fields are null until set, and
 * OrdersController.list reads the response type to choose between XML or JSON and a page model.
 */
package hone.online.web.client;

/**
 * What was detected for one request; kept as the request attribute QNAME.
 */
public class ClientInfo {

    public static final String QNAME = ClientInfo.class.getName();

    private ClientType clientType;

    private RequestType requestType;

    private ResponseType responseType;

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }
}
