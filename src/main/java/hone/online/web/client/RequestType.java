/*
 * Value type keyed by content type: equals and hashCode both use it, so two "text/xml" instances
 * are equal and work as the same map key. The match is exact and case-sensitive, and the content
 * type must not be null, since both methods call it.
 */
package hone.online.web.client;

/**
 * The content type of a request; two are equal when their content types are.
 */
public class RequestType {

    public static final RequestType UNDEFINED = new RequestType("UNDEFINED");

    private final String contentType;

    public RequestType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof RequestType) && contentType.equals(((RequestType) obj).contentType);
    }

    @Override
    public int hashCode() {
        return contentType.hashCode();
    }

    @Override
    public String toString() {
        return contentType;
    }
}
