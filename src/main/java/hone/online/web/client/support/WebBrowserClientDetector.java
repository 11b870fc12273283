/*
 * Recognises clients whose User-Agent starts with "Mozilla" and classifies them by the request
 * Content-Type and by the extension of the request URI. Other clients are left to later detectors.
 */
package hone.online.web.client.support;

import hone.core.util.StringUtils;
import hone.online.web.client.ClientType;
import hone.online.web.client.RequestType;
import hone.online.web.client.ResponseType;

import javax.servlet.http.HttpServletRequest;

public class WebBrowserClientDetector extends AbstractClientDetector {

    public static final RequestType HTML_REQUEST = new RequestType("text/html");
    public static final RequestType XML_REQUEST = new RequestType("text/xml");
    public static final RequestType JSON_REQUEST = new RequestType("application/json");

    public static final ResponseType HTML_RESPONSE = new ResponseType("text/html");
    public static final ResponseType XML_RESPONSE = new ResponseType("defaultXmlView");
    public static final ResponseType JSON_RESPONSE = new ResponseType("hone.web.view.JsonView");
    public static final ResponseType TEXT_RESPONSE = new ResponseType("plainTextView");
    public static final ResponseType CSV_RESPONSE = new ResponseType("defaultCsvView");
    public static final ResponseType EXCEL_RESPONSE = new ResponseType("defaultExcelView");

    public static final ClientType X86_MOZILLA_CLIENT = ClientType.DEFAULT;

    private static final String MOZILLA = "Mozilla";

    @Override
    protected ClientType getClientType(HttpServletRequest request) {
        String userAgent = request.getHeader("user-agent");

        // A missing header or any other prefix yields null, so detect returns null and the filter
        // tries the next detector.
        if (userAgent == null || !userAgent.startsWith(MOZILLA)) {
            return null;
        } else {
            return X86_MOZILLA_CLIENT;
        }

    }

    @Override
    protected RequestType getRequestType(HttpServletRequest request) {

        String contentType = request.getContentType();
        // With no Content-Type, or one that is neither JSON nor XML (a form post, for example),
        // the request counts as HTML.
        if (contentType != null) {
            // The prefix match tolerates parameters, so "application/json; charset=UTF-8" still
            // yields JSON_REQUEST.
            if (contentType.startsWith("application/json")) {
                return JSON_REQUEST;
            } else if (contentType.startsWith("text/xml")) {
                return XML_REQUEST;
            }
        }

        // default
        return HTML_REQUEST;
    }

    @Override
    protected ResponseType getResponseType(HttpServletRequest request) {

        String uri = request.getRequestURI();

        // The extension is taken from the path only, so query parameters do not affect the
        // response type.
        String ext = StringUtils.getFilenameExtension(uri);

        // Comparison is case-sensitive: an extension of "json" picks JSON_RESPONSE, while "JSON",
        // any other extension, or no extension falls back to HTML_RESPONSE.
        if ("xml".equals(ext)) {
            return XML_RESPONSE;
        } else if ("json".equals(ext)) {
            return JSON_RESPONSE;
        }

        return HTML_RESPONSE;
    }

}
