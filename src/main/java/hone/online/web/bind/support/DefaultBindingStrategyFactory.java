/*
 * A factory that accepts every request and handler, and whose strategy builds a controller
 * method's arguments from the method's declared parameter types. Servlet objects are passed as
 * they are. Any other parameter type becomes a new command object filled from request parameters
 * through the controller's data binder. The return value passes through unchanged after execution.
 */
package hone.online.web.bind.support;

import hone.online.web.bind.AbstractBindingStrategyFactory;
import hone.online.web.bind.BindingStrategy;
import hone.online.web.mvc.HoneController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.ServletRequestDataBinder;

public class DefaultBindingStrategyFactory extends
		AbstractBindingStrategyFactory {

	private final Logger logger = LoggerFactory
			.getLogger(DefaultBindingStrategyFactory.class);

	public DefaultBindingStrategyFactory() {

	}

	public BindingStrategy createBindingStrategy() {
		return new DefaultBindingStrategy();
	}

	public boolean supports(HttpServletRequest request, Object handler) {
		return true;
	}

	private class DefaultBindingStrategy implements BindingStrategy {

		public Object[] bindArgument(HoneController controller, Method method,
				HttpServletRequest request, HttpServletResponse response)
				throws Exception {

			Class[] paramTypes = method.getParameterTypes();
			// Holds one entry per parameter, in declaration order, so the array lines up with the
			// method signature.
			List<Object> params = new ArrayList<Object>(4);

			for (int i = 0; i < paramTypes.length; ++i) {

				if (paramTypes[i].equals(HttpServletRequest.class)) {

					params.add(request);
				}

				else if (paramTypes[i].equals(HttpServletResponse.class)) {

					params.add(response);
				}

				else if (paramTypes[i].equals(HttpSession.class)) {

					// Passing false keeps a new session from being created, so a handler that asks
					// for HttpSession without an existing session fails with
					// HttpSessionRequiredException.
					HttpSession session = request.getSession(false);
					if (session == null) {
						throw new HttpSessionRequiredException(
								"Pre-existing session required for handler method '"
										+ method + "'");
					}
					params.add(session);
				}

				else if (Cookie[].class.isAssignableFrom(paramTypes[i])) {
					// The Servlet API returns null when the request carries no cookies, so this
					// argument may be null.
					params.add(request.getCookies());
				}

				else {
					Object command = createCommandObject(controller, method,
							request, paramTypes[i]);

					ServletRequestDataBinder dataBinder = controller
							.getDataBinder(request, command);

					dataBinder.bind(request);
					// Throws BindException if binding recorded any errors, which stops the
					// building of arguments.
					dataBinder.closeNoCatch();

					params.add(command);
				}

			}

			return params.toArray(new Object[params.size()]);
		}

		public Object doAfterExecution(HttpServletRequest request,
				Object returnValue) {
			return returnValue;
		}
	}
}
