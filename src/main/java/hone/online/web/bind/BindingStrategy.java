/*
 * Contract for building a controller method's argument array from the request and for
 * post-processing the method's return value.
 */
package hone.online.web.bind;

import hone.online.web.mvc.HoneController;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 업무 Controller를 호출하기 위한 Binding 전략을 정의한다.
 * 
 * 
 */
public interface BindingStrategy {

	Object[] bindArgument(HoneController controller, Method method, HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	Object doAfterExecution(HttpServletRequest request, Object returnValue);
}
