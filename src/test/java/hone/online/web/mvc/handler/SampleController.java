/*
 * Plays the application's controller for HoneHandlerAdaptorTest. Through the HoneController
 * methods it tells the adaptor which method serves a name, which method handles a thrown exception
 * and how command objects are bound. Its handlers show the three return styles the adaptor turns
 * into views (Map, String and ModelAndView). Between them they also take every argument type the
 * adaptor fills: SearchParameters, Record, ClientInfo, cookies, the session, the request, the
 * exception and a command bean.
 */
package hone.online.web.mvc.handler;

import hone.core.jdbc.search.SearchParameters;
import hone.core.util.record.Record;
import hone.online.web.client.ClientInfo;
import hone.online.web.mvc.HoneController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * The application's part: a HoneController whose handler methods are its public methods by name.
 */
public class SampleController implements HoneController {

	/**
	 * Command bean the data binder fills from the "item" and "qty" parameters; qty stays 0 when
	 * nothing is bound to it.
	 */
	public static class Order {
		private String item;
		private int qty;

		public String getItem() {
			return item;
		}

		public void setItem(String item) {
			this.item = item;
		}

		public int getQty() {
			return qty;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}
	}

	/**
	 * Only methods declared on this class are searched and parameter types are not compared, so
	 * the first method with a matching name is returned.
	 */
	public Method getHandler(String methodName) throws NoSuchRequestHandlingMethodException {
		for (Method method : getClass().getDeclaredMethods()) {
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		// An unknown name throws here, and the adaptor answers it with a view named after the URI,
		// as resultsBecomeModelAndViews shows.
		throw new NoSuchRequestHandlingMethodException(methodName, getClass());
	}

	/**
	 * Only IllegalStateException maps to a handler; null parameter types make findMethod match
	 * handleError by name alone, and every other exception gets null.
	 */
	public Method getExceptionHandler(Throwable ex) {
		return (ex instanceof IllegalStateException) ? ReflectionUtils.findMethod(getClass(), "handleError",
				(Class<?>[]) null) : null;
	}

	public ServletRequestDataBinder getDataBinder(HttpServletRequest request, Object command) {
		// A plain binder with no custom editors, so a value that cannot be converted becomes a
		// binding error.
		return new ServletRequestDataBinder(command);
	}

	/**
	 * Puts every bound argument in the model under its own key so tests can inspect what the
	 * adaptor supplied.
	 */
	public Map<String, Object> list(SearchParameters parameters, Record record, ClientInfo info, Cookie[] cookies,
			HttpSession session) {
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("parameters", parameters);
		model.put("record", record);
		model.put("info", info);
		model.put("cookies", cookies);
		model.put("session", session);
		return model;
	}

	public String page() {
		return "orders/page";
	}

	public ModelAndView save(Order order) {
		return new ModelAndView("orders/saved", "order", order);
	}

	/**
	 * Always throws, with a message that includes the bound item, so the exception handler path
	 * runs.
	 */
	public ModelAndView fail(Order order) {
		throw new IllegalStateException("no stock for " + order.getItem());
	}

	/**
	 * The thrown exception arrives as a RuntimeException, and the Order and ClientInfo are bound
	 * again from the same request.
	 */
	public ModelAndView handleError(HttpServletRequest request, RuntimeException ex, Order order, ClientInfo info) {
		ModelAndView mav = new ModelAndView("error", "message", ex.getMessage());
		mav.addObject("order", order);
		mav.addObject("info", info);
		return mav;
	}
}
