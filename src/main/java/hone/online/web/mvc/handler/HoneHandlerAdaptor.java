/*
 * Lets the dispatcher run HoneController handlers by resolving a method name from the request,
 * fetching that Method from the controller, choosing the first supporting BindingStrategyFactory
 * to build its arguments, invoking it reflectively and turning the result into a ModelAndView. Any
 * failure goes to the controller's exception handler, whose arguments are filled from the request,
 * response, session, the exception, ClientInfo and the arguments already bound for the failed
 * call. An unknown method name falls back to a view named after the request path.
 */
package hone.online.web.mvc.handler;

import hone.online.web.bind.BindingStrategy;
import hone.online.web.bind.BindingStrategyFactory;
import hone.online.web.bind.support.DefaultBindingStrategyFactory;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientUtils;
import hone.online.web.mvc.HoneController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.servlet.HandlerAdapter;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.LastModified;
import org.springframework.web.servlet.mvc.multiaction.InternalPathMethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.MethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;
import org.springframework.web.util.UrlPathHelper;

public class HoneHandlerAdaptor implements HandlerAdapter, Ordered {
	private final Logger logger = LoggerFactory.getLogger(HoneHandlerAdaptor.class);

	/**
	 * Lowest precedence by default, so adapters with a smaller order are consulted first.
	 */
	private int order = Integer.MAX_VALUE;

	/**
	 * The default resolver takes the method name from the last path segment without its extension,
	 * e.g. /board/list.do gives list.
	 */
	private MethodNameResolver methodNameResolver = new InternalPathMethodNameResolver();

	/**
	 * Must be set before the first request, because getBindingStrategyFactory iterates this list
	 * directly.
	 */
	private List<BindingStrategyFactory> bindingStrategyFactorys;

	/**
	 * Set the method name resolver that this class should use.
	 * Default is {@link InternalPathMethodNameResolver}.
	 * 
	 * @see InternalPathMethodNameResolver
	 */
	public final void setMethodNameResolver(MethodNameResolver methodNameResolver) {
		this.methodNameResolver = methodNameResolver;
	}

	/**
	 * Return the method name resolver that this class should use.
	 */
	public final MethodNameResolver getMethodNameResolver() {
		return this.methodNameResolver;
	}

	/**
	 * Set the {@link BindingStrategyFactory}
	 */
	public void setBindingStrategyFactorys(List<BindingStrategyFactory> bindingStrategyFactorys) {
		this.bindingStrategyFactorys = bindingStrategyFactorys;
		// Sorts the supplied list in place by Ordered or priority, so the lookup loop checks
		// factories in ascending order value.
		OrderComparator.sort(this.bindingStrategyFactorys);
	}

	/**
	 * @return Returns the order (Default : Integer.MAX_VALUE)
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Set the order.
	 * @param order (Default : Integer.MAX_VALUE)
	 */
	public void setOrder(int order) {
		this.order = order;
	}
	
	/**
	 * Support {@link HoneController} implementation only.
	 */
	@Override
	public boolean supports(Object handler) {
		// Only HoneController handlers are accepted; the cast in handle depends on this check.
		return (handler instanceof HoneController);
	}

	/**
	 * This implementation expects the handler to be an {@link HoneController}.
	 */
	public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Cast to HoneController.
		HoneController controller = (HoneController) handler;

		// A BindingStrategy instance represent a strategy for argument binding.
		// It provide {@link BindingStrategy#bindArgument(HoneController, Method, HttpServletRequest, HttpServletResponse)}
		// method to resolve arguments to invoking a handler method.
		// {@link BindingStrategy#doAfterExecution(HttpServletRequest, Object)} method is executed when
		// invoked the handler method is terminated without problem.
		BindingStrategy bindingStrategy = null;
		// Arguments array to invoke a handler.
		Object[] parameters = null;
		// parameters stays null if anything fails before binding completes, which makes
		// getCommandByType build fresh instances instead of searching the bound arguments.
		try {
			// Resolve a handler method name for the supplied request.
			String methodName = this.methodNameResolver.getHandlerMethodName(request);

			// Retrieve a Method instance by using a method name.
			Method method = controller.getHandler(methodName);

			// Retrieve the BindingStrategyFactory for the supplied request and handler.
			BindingStrategyFactory bindingStrategyFactory = getBindingStrategyFactory(request, handler);
			
			// Create a BindingStrategy instance using a BindingStrategyFactory.
			bindingStrategy = bindingStrategyFactory.createBindingStrategy();

			// Resolve arguments for invoking a handler.
			parameters = bindingStrategy.bindArgument(controller, method, request, response);

			// Invoking a handler
			Object returnValue = method.invoke(controller, parameters);
			
			// Process the pre-registered event handlers after terminating the execution of handler.
			returnValue = bindingStrategy.doAfterExecution(request, returnValue);

			// doAfterExecution may replace the handler's value, so the converted value is the
			// post-processed one.
			return checkReturnValue(returnValue);
		} catch (NoSuchRequestHandlingMethodException ex) {
			// Thrown when the method name cannot be resolved or the controller has no such method;
			// e.g. lookup path /board/view.do renders view /board/view.
			return new ModelAndView(getViewName(request));
		} catch (InvocationTargetException ex) {
			// The handler thrown exception internally process Exception handler if it is exist.
			return handleException(controller, request, response, parameters, ex.getTargetException());
		} catch (Exception ex) {
			// Covers failures in binding, in doAfterExecution and in reflective access; the
			// previous catch already unwrapped the handler's own exception so the exception
			// handler sees the real cause.
			return handleException(controller, request, response, parameters, ex);
		}
	}

	/**
	 * Process the exception which is thrown while handling the request.
	 * @param controller The Handler
	 * @param request HTTP servlet request
	 * @param response 	HTTP servlet response
	 * @param parameters Arguments which haveed been bound to handler method arguments.
	 * @param ex Exception to be thrown.
	 * @return a new ModelAndView to render the thrown Exception into a view.
	 * @throws Exception when there is no exception handler for the thrown Exception.
	 */
	protected ModelAndView handleException(
			 HoneController controller, 
			 HttpServletRequest request, 
			 HttpServletResponse response, 
			 Object[] parameters, 
			 Throwable ex) throws Exception {
		// Retrieve the Exception handler corresponding to the the thrown Exception.
		// If exception handler is not exist, ex is rethrown by Spring rethrowException method. 
		Method handler = controller.getExceptionHandler(ex);
		// Without a handler, ReflectionUtils.rethrowException rethrows checked exceptions and
		// errors as they are and wraps any other Throwable, so handle ends by throwing.
		if (handler != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Invoking exception handler [" + handler + "] for exception: " + ex);
			}

			// Invoking the exception handler corresponding with the thrown Exception.
			// The arguments of exception handler is generated following rules.
			//    1. HttpServletRequest (and HttpServletResponse)
			//    2. HttpSession
			//    3. The thrown Exception, for a parameter of its type or a supertype.
			//    4. ClientInfo
			//    5. The other Object which is have type of the handler parameter.
			//    	  Get the corresponding type Object from the arguments(parameters).
			//        If it don't exist, null is passed (a plain Object for an Object parameter).
			Class[] paramTypes = handler.getParameterTypes();
			
			List paramList = new ArrayList(paramTypes.length);
			// The checks run in this order, so an Object parameter always matches isInstance(ex)
			// and receives the exception, and a request subtype such as
			// MultipartHttpServletRequest fails the exact equals and falls through to the
			// bound-argument search.
			for(int i = 0; i < paramTypes.length ; ++i) {
				Class paramType = paramTypes[i];
				if(paramType.equals(HttpServletRequest.class))
					// 1. HttpServletRequest
					paramList.add(request);
				else if(paramType.equals(HttpServletResponse.class))
					paramList.add(response);
				else if(paramType.equals(HttpSession.class)) {
					// 2. HttpSession
					HttpSession session = request.getSession(false);
					
					// A session is never created here; a missing one throws
					// HttpSessionRequiredException out of handle instead of invoking the exception
					// handler.
					if(session == null) {
						throw new HttpSessionRequiredException(
								"Pre-existing session required for handler method '" + handler.getName() + "'");
					}
					
					paramList.add(session);
				} else if(paramType.isInstance(ex))
					// 3. The thrown Exception, for a parameter of its type or a supertype.
					paramList.add(ex);
				else if(paramType.equals(ClientInfo.class))
					// 4. ClientInfo
					paramList.add(ClientUtils.getClientInfo(request));
				else {
					// 5. The other Object which is have type of the handler parameter.
					Object paramObj = getCommandByType(parameters, paramType);
					paramList.add(paramObj);
				}
			}
			
			// The arguments of the exception handler
			Object[] exParams = paramList.toArray(new Object[paramList.size()]);
			// If the exception handler itself throws, the InvocationTargetException leaves handle
			// directly and is not routed to another handler.
			Object returnValue = handler.invoke(controller, exParams);
			
			return checkReturnValue(returnValue);
		} else {
			ReflectionUtils.rethrowException(ex);
		}
		// Only reached in theory, because rethrowException always throws; the statement satisfies
		// the compiler's need for a return or throw.
		throw new IllegalStateException("Should never get here");
	}

	/**
	 * Returns one argument as an object of the mathing type among arguments.
	 * @param parameters arguments of a handler method
	 * @param paramType A classtype to be found.
	 * @return an object of the mathing type
	 */
	private Object getCommandByType(Object[] parameters, Class paramType) {
		Object paramObj = null;
		
		if(parameters != null) {
			for(int i=0;i<parameters.length;++i) {
				// Null arguments are skipped, and the first argument of a matching type wins, e.g.
				// two arguments of the same type give the first.
				if(parameters[i] == null)
					continue;
				if(paramType.isInstance(parameters[i])) {
					paramObj = parameters[i];
					break;
				}
			}
		} else {
			// Create a new instance as a supplied method argument's type.
			try {
				// Used only when binding never produced arguments; the type needs an accessible
				// no-arg constructor, otherwise a warning is logged and null is passed.
				paramObj = paramType.newInstance();
			} catch (InstantiationException e) {
				logger.warn("Failed to instantiate Object[" + paramType + "]");
			} catch (IllegalAccessException e) {
				logger.warn("Failed to instantiate Object[" + paramType + "]. Illegal Acess.");
			}
		}
		
		// Create a plain Object instance if a mathing one is not found for an Object parameter.
		if(paramObj == null && paramType.equals(Object.class))
			paramObj = new Object();

		return paramObj;
	}

	/**
	 * Converts a value returned by a handler method into a ModelAndView.
	 * @param returnValue value returned by a handler or exception handler method
	 * @return the ModelAndView to render, or null if the value has no supported type.
	 */
	protected ModelAndView checkReturnValue(Object returnValue) {
		// A void handler yields null from invoke and so no ModelAndView, which tells the
		// dispatcher the response was handled directly.
		if (returnValue instanceof ModelAndView) {
			return (ModelAndView) returnValue;
		} else if (returnValue instanceof Map) {
			// A Map becomes the model with no view name, leaving the name to the dispatcher's
			// default view name resolution.
			return new ModelAndView().addAllObjects((Map) returnValue);
		} else if (returnValue instanceof String) {
			return new ModelAndView((String) returnValue);
		}
		
		// No View if a handler returns no return value.
		return null;
	}

	/**
	 * Return the suitable BindingStrategyFactory.
	 * A BindingStrategyFactory is resolved from the request and the supplied handler.
	 * 
	 * @param request HTTP servlet request
	 * @param handler
	 * @return an actual BindingStrategyFactory instance.
	 */
	protected BindingStrategyFactory getBindingStrategyFactory(
			HttpServletRequest request, Object handler) {
		BindingStrategyFactory bindingStrategyFactory = null;

		// 지원되는 factory를 찾는다.
		for (BindingStrategyFactory factory : this.bindingStrategyFactorys) {
			// The first factory in sorted order that supports the request and handler wins; later
			// ones are not consulted.
			if (factory.supports(request, handler)) {
				bindingStrategyFactory = factory;
				break;
			}
		}

		// Supported factory is not found, so the default BindingStrategyFactory is return.
		if (bindingStrategyFactory == null) {
			logger.warn("Failed to find a suitable BindingStrategyFactory. We adapt a DefaultBindingStrategyFactory.");
			// A new default factory is created on every request that no configured factory
			// supports.
			bindingStrategyFactory = new DefaultBindingStrategyFactory();
		}

		return bindingStrategyFactory;
	}

	/**
	 * This implementation retrives if the handler implements the LastModified interface or not.
	 *	 
	 * @see javax.servlet.http.HttpServlet#getLastModified(javax.servlet.http.HttpServletRequest)
	 */
	public long getLastModified(HttpServletRequest request, Object handler) {
		if (handler instanceof LastModified) {
			return ((LastModified) handler).getLastModified(request);
		}
		// -1 tells the servlet that no last-modified time is known, so conditional GET handling is
		// skipped.
		return -1L;
	}
	
	/**
	 * Retrieves the view name for the supplied request.
	 * The query string and the extension of the lookup path are stripped.
	 * 
	 * @param request HTTP servlet request
	 * @return The view name of the supplied request.
	 */
	private String getViewName(HttpServletRequest request) {
		UrlPathHelper urlPathHelper = new UrlPathHelper();
		String url = urlPathHelper.getLookupPathForRequest(request);
		
		// Only a '?' after the first character is cut; the lookup path normally carries no query
		// string already.
		if (url.indexOf("?")>0) {
			url = url.substring(0, url.indexOf("?"));
		}
		
		// The last dot anywhere in the path is used, so /board/list.do gives /board/list and
		// /a.b/list gives /a.
		if (url.lastIndexOf(".")>0) {
			url = url.substring(0, url.lastIndexOf("."));
		}
		
		return url;
	}
}
