package hone.online.web.bind;

import javax.servlet.http.HttpServletRequest;

/**
 * 업무 메소드를 호출하기 위한 BindingStrategy factory.
 * 
 * 
 */
public interface BindingStrategyFactory {
	/**
	 * 본 handler에서 현재 요청을 지원하는지의 여부를 제공한다. 이 결과에 따라 특정한 전략으로 binding이 수행된다.
	 * 
	 * @param request
	 * @param handler
	 * @return 해당 handler로 요청이 들어오면 처리 가능할 경우는 true, 불가능할 경우는 false를 반환한다.
	 */
	boolean supports(HttpServletRequest request, Object handler);

	/**
	 * Produces the strategy used for a request this factory supports.
	 */
	BindingStrategy createBindingStrategy();
}
