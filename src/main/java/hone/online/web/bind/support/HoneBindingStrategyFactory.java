/*
 * Resolves the arguments of a HoneController handler method from each parameter's type, and keeps
 * a per-method search-condition history in the HTTP session. bindArgument walks the parameter
 * types in order. It supplies servlet objects, cookies, client info, a Record of request
 * parameters, SearchParameters filled by the configured binder and merged with saved history, or a
 * command object bound by the controller's data binder. The strategy keeps the handler method and
 * the bound SearchParameters in fields, so doAfterExecution must run on the same instance after
 * bindArgument. It then saves those parameters under a key built from the method name, and a later
 * request can restore them by asking for history.
 */
package hone.online.web.bind.support;

import hone.core.jdbc.search.SearchParameters;
import hone.core.jdbc.search.Sorting;
import hone.core.util.ReflectionUtils;
import hone.core.util.StringUtils;
import hone.core.util.record.MapRecord;
import hone.core.util.record.Record;
import hone.online.web.RequestParamConstants;
import hone.online.web.bind.AbstractBindingStrategyFactory;
import hone.online.web.bind.BindingStrategy;
import hone.online.web.bind.SearchParametersBinder;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientUtils;
import hone.online.web.mvc.HoneController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.util.WebUtils;

public class HoneBindingStrategyFactory extends AbstractBindingStrategyFactory {

	private final Logger logger = LoggerFactory.getLogger(HoneBindingStrategyFactory.class);
	
	/**
	 * Returns a new strategy on each call, so the method and search-parameter fields it fills
	 * during binding belong to that strategy alone.
	 */
	public BindingStrategy createBindingStrategy() {
		return new HoneBindingStrategy();
	}
	
	/**
	 * Accepts every HoneController handler; the request is not examined.
	 */
	public boolean supports(HttpServletRequest request, Object handler) {
		return (handler instanceof HoneController);
	}

	private class HoneBindingStrategy implements BindingStrategy {
		
		/**
		 * Set by bindArgument; resolveHistory and doAfterExecution build the session key from its
		 * name.
		 */
		private Method method;
		
		/**
		 * Stays null when the handler declares no SearchParameters parameter, in which case
		 * doAfterExecution records nothing; if several are declared, the last one bound is kept.
		 */
		private SearchParameters searchParameters;
		
		public Object[] bindArgument(HoneController controller,
				Method method, 
				HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			
			this.method = method;
			Class<?>[] paramTypes = method.getParameterTypes();
			List<Object> params = new ArrayList<Object>(4);
			
			// Each branch adds exactly one element or throws, so the returned array lines up
			// position by position with the method's parameters.
			for (int i = 0; i < paramTypes.length; i++) {
				
				if (paramTypes[i].equals(HttpServletRequest.class)) {
					
					params.add(request);
					
				} else if (paramTypes[i].equals(HttpServletResponse.class)) {
					
					params.add(response);
					
				} else if (paramTypes[i].equals(HttpSession.class)) {
					
					// Passing false means no session is created; a handler asking for a session
					// fails with HttpSessionRequiredException when none exists yet.
					HttpSession session = request.getSession(false);
					if (session == null) {
						throw new HttpSessionRequiredException("Pre-existing session required for handler method '" + method + "'");
					}
					params.add(session);
					
				} else if (Cookie[].class.isAssignableFrom(paramTypes[i])) {

					// By the servlet API, getCookies returns null when the request carries no
					// cookies, so the handler may receive null here.
					params.add(request.getCookies());
					
				} else if (SearchParameters.class.equals(paramTypes[i])) {
					
					SearchParameters searchParameters = new SearchParameters();
					bindSearchParameters(request, searchParameters);
					// Kept so that doAfterExecution can store these parameters as the method's
					// history after the handler runs.
					this.searchParameters = searchParameters;
					params.add(searchParameters);
					
				} else if (ClientInfo.class.equals(paramTypes[i])) {
					
					ClientInfo info = ClientUtils.getClientInfo(request);
					params.add(info);
					
				} else if (Record.class.isAssignableFrom(paramTypes[i])) {
					
					Record record = new MapRecord();
					// With a null prefix every request parameter is copied: a single value as a
					// String, several values for one name as a String array.
					Map<String, Object> paramMap = WebUtils.getParametersStartingWith(request, null);
					record.putAll(paramMap);
					params.add(record);
					
				} else {
					
					// Unmatched types are treated as command objects: created by the inherited
					// createCommandObject, then filled from request parameters by the controller's
					// binder.
					Object command = createCommandObject(controller, method, request, paramTypes[i]);
					
					ServletRequestDataBinder dataBinder = controller.getDataBinder(request, command);
					dataBinder.bind(request);
					
					BindingResult bindingResult = dataBinder.getBindingResult();
					List<FieldError> fieldErrors = bindingResult.getFieldErrors();
					// Field errors are only logged as warnings; the command still reaches the
					// handler with whatever fields did bind.
					for (FieldError fieldError : fieldErrors) {
						logger.warn(fieldError.getDefaultMessage());
					}
					
					params.add(command);
				}
			}
			
			return params.toArray(new Object[params.size()]);
			
		}
		
		public Object doAfterExecution(HttpServletRequest request, Object returnValue) {
			
			// Uses the method and parameters captured by bindArgument; with no SearchParameters
			// bound, nothing is written.
			recordSearchConditionHistory(request, searchParameters, method);
			return returnValue;
		}
		
		/**
		 * 검색 조건을 Binding 하는 메소드
		 * @param request
		 * @param searchParameters
		 * @throws InstantiationException
		 * @throws IllegalAccessException
		 * @throws ClassNotFoundException
		 */
		private void bindSearchParameters(HttpServletRequest request,
				SearchParameters searchParameters) throws InstantiationException, IllegalAccessException, ClassNotFoundException {

			// A new binder is created reflectively on every call, from the class the factory
			// reports.
			SearchParametersBinder binder = (SearchParametersBinder) ReflectionUtils.newInstance(getSearchParametersBinderClass());
			binder.bind(request, searchParameters);
			
			// History is merged only after the request values are bound, so values from the
			// current request take precedence.
			resolveHistory(request, searchParameters);
			
			if (logger.isDebugEnabled()) {
				logger.debug("bind search parameters = " + searchParameters);
			}
		}
		
		/**
		 * Navigation History 정보를 처리합니다
		 * @param request
		 * @param searchParameters
		 */
		private void resolveHistory(HttpServletRequest request,
				SearchParameters searchParameters) {

			// The key depends only on the method name, so handler methods sharing a name share one
			// history entry.
			String sessionKey = getSessionKey(method.getName());
			String history = request.getParameter(RequestParamConstants.REQ_PARAM_PAGE_SEARCH_HISTORY);
			// History is restored only when the history parameter equals "true", ignoring case;
			// otherwise only the current request's values are used.
			if ("true".equalsIgnoreCase(history)) {
				
				SearchParameters historyParameters = (SearchParameters) WebUtils.getSessionAttribute(request, sessionKey);
				
				if (logger.isDebugEnabled()) {
					logger.debug("get navigation history [" + sessionKey + "] = " + historyParameters);
				}
				
				if (historyParameters != null) {
					
					// Example: history holds a=1 and b=2, and the request has text for a=5; the
					// result is a=5 and b=2.
					Iterator it = historyParameters.keySet().iterator();
					while (it.hasNext()) {
						String searchKey = (String) it.next();

						// 현재 조회조건에 text Key값이 있을 경우에는 history를 사용하지 않는다.
						if (!searchParameters.hasTextValue(searchKey)) {
							Object searchValue = historyParameters.getObject(searchKey);
							searchParameters.put(searchKey, searchValue);
						}
					}
					
					// Saved sorting is copied only when the current request brought none, so any
					// request sorting replaces the whole saved list.
					if (!searchParameters.hasSortingList()) {
						List<Sorting> sortingList = historyParameters.getSortingList();
						for (Sorting sorting : sortingList) {
							searchParameters.addSorting(sorting.getSortKey(), sorting.isSortAsc());
						}
					}
					
					String curPage = request.getParameter(RequestParamConstants.CONDITION_PARAM_CURRENT_PAGE);
					// A blank or missing current-page parameter falls back to the saved page,
					// which keeps the user on the page they left.
					if (!StringUtils.hasText(curPage)) {
						searchParameters.setCurrentPage(historyParameters.getCurrentPage());
					}
				}
			}
		}

		/**
		 * Navigation History 수행시 session에 등록될 Key값을 생성해주는 메소드
		 * @param methodName
		 * @return
		 */
		private String getSessionKey(String methodName) {
			// For a method named list, the key is the backup prefix followed by "list".
			return RequestParamConstants.SESSION_KEY_PAGE_SEARCH_CONDITION_BACKUP_KEY_PREFIX + methodName;
		}
		
		/**
		 * 검색 조건 및 정렬/페이지 정보를 Session에 등록합니다
		 * @param request
		 * @param searchParameters
		 * @param handlerMethod
		 */
		private void recordSearchConditionHistory(HttpServletRequest request, SearchParameters searchParameters, Method handlerMethod) {
			
			if (searchParameters != null) {
				
				String sessionKey = getSessionKey(handlerMethod.getName());
				// The same object the handler received is stored, so any changes the handler made
				// to it are saved as well.
				WebUtils.setSessionAttribute(request, sessionKey, searchParameters);
				
				if (logger.isDebugEnabled()) {
					logger.debug("Navigation History 정보를 설정합니다 : [" + sessionKey + "] = " + searchParameters);
				}
			}
		}
	}

}
