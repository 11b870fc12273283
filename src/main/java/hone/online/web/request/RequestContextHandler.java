package hone.online.web.request;

import hone.core.context.request.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <pre>
 * 요청시 정의된 요청정보를 분석해서 요청단위의 컨텍스트로 구성한다. 
 * </pre>
 * 
 */
public interface RequestContextHandler {
	/**
	 * Fills requestContext from the given request and response.
	 */
	public void handle(RequestContext requestContext, HttpServletRequest request, HttpServletResponse response);
}
