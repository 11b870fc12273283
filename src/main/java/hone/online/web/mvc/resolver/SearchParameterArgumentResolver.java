/*
 * Resolves Spring MVC handler arguments declared as SearchParameters by building a new instance
 * for each request and letting the first binder in searchParametersBinders that supports the
 * request fill it. When the request asks for history, it then fills any gaps from a
 * SearchParameters kept in the session under a key built from the handler method name.
 * supportsParameter and resolveArgument apply the same type test, and the binder list falls back
 * to DefaultSearchParametersBinder when none is configured.
 */
package hone.online.web.mvc.resolver;

import hone.core.jdbc.search.SearchParameters;
import hone.core.jdbc.search.Sorting;
import hone.core.util.StringUtils;
import hone.online.util.WebUtils;
import hone.online.web.RequestParamConstants;
import hone.online.web.bind.SearchParametersBinder;
import hone.online.web.bind.support.DefaultSearchParametersBinder;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * <pre>
 * SearchCondition(조회조건)에 해당하는 인자를 감지하여 조회조건을 생성, 바인딩한다.
 * </pre>
 * 
 * <pre>
 * 1) 다음의 조건에 만족하는 메소드 Argument는 조회조건 처리 
 *    - 메소드 인자의 타입은 SearchParameters.class
 *    
 * 2) Custom SearchParametersBinder가 존재하면 처리한다.
 * 
 * 3) history 요청이면 세션에 저장된 조회조건으로 값을 복원한다.
 * 
 * </pre>
 * 
 * 
 */
public class SearchParameterArgumentResolver implements HandlerMethodArgumentResolver {
    private final Logger logger = LoggerFactory.getLogger(SearchParameterArgumentResolver.class);

    /**
     * Binders are tried in list order, and the first one whose support accepts the request is the
     * only one that binds.
     */
    private List<SearchParametersBinder> searchParametersBinders;

    public void setSearchParametersBinders(List<SearchParametersBinder> searchParametersBinders) {
        this.searchParametersBinders = searchParametersBinders;
    }

    /**
     * True when the declared type is SearchParameters or one of its subtypes.
     */
    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        Class<?> paramType = parameter.getParameterType();
        return SearchParameters.class.isAssignableFrom(paramType);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
            WebDataBinderFactory binderFactory) throws Exception {
        Class<?> paramType = parameter.getParameterType();
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);

        if (SearchParameters.class.isAssignableFrom(paramType)) {
            SearchParameters searchParameters = new SearchParameters();
            // When no binders are configured, the field is replaced on the first call with a list
            // holding only DefaultSearchParametersBinder, whole before it is set, and later calls
            // reuse that list.
            if (this.searchParametersBinders == null || this.searchParametersBinders.size() == 0) {
                this.searchParametersBinders = Collections.<SearchParametersBinder> singletonList(new DefaultSearchParametersBinder());
            }

            // The break stops after the first matching binder. If no binder supports the request,
            // the parameters stay empty apart from what history restores.
            for (SearchParametersBinder binder : this.searchParametersBinders) {
                if (binder.support(request)) {
                    binder.bind(request, searchParameters);
                    break;
                }
            }

            // History runs after binding so that values from the current request win and the
            // session copy only fills what binding left out.
            resolveHistory(request, searchParameters, parameter.getMethod());

            if (logger.isDebugEnabled()) {
                logger.debug("bind search parameters = " + searchParameters);
            }

            return searchParameters;
        } else {
            // Reached only when this is called for a type that supportsParameter would reject.
            Method method = parameter.getMethod();
            throw new UnsupportedOperationException("Unknown parameter type: " + paramType + " in method: " + method);
        }
    }

    /**
     * Restores only when the history request parameter equals true, ignoring case. Any other
     * value, an absent parameter or an absent session entry leaves the bound parameters as they
     * are.
     */
    @SuppressWarnings({ "rawtypes" })
    private void resolveHistory(HttpServletRequest request, SearchParameters searchParameters, Method method) {
        // The key uses only the method name, so handler methods with the same name in different
        // controllers share one session entry.
        String sessionKey = getSessionKey(method.getName());
        String history = request.getParameter(RequestParamConstants.REQ_PARAM_PAGE_SEARCH_HISTORY);
        if ("true".equalsIgnoreCase(history)) {
            SearchParameters historyParameters = (SearchParameters) WebUtils.getSessionAttribute(request, sessionKey);
            if (logger.isDebugEnabled()) {
                logger.debug("get navigation history [" + sessionKey + "] = " + historyParameters);
            }
            if (historyParameters != null) {
                // Example: binding gave name=kim and the session holds name=lee and dept=A. name
                // has text, so it stays kim, and dept is copied, giving name=kim, dept=A.
                Iterator it = historyParameters.keySet().iterator();
                while (it.hasNext()) {
                    String searchKey = (String) it.next();
                    if (!searchParameters.hasTextValue(searchKey)) {
                        Object searchValue = historyParameters.getObject(searchKey);
                        searchParameters.put(searchKey, searchValue);
                    }
                }

                // Saved sorts are copied only when binding produced none, so a request's own sort
                // order replaces the saved one instead of merging with it.
                if (!searchParameters.hasSortingList()) {
                    List<Sorting> sortingList = historyParameters.getSortingList();
                    for (Sorting sorting : sortingList) {
                        searchParameters.addSorting(sorting.getSortKey(), sorting.isSortAsc());
                    }
                }

                // A current page sent with text in the request keeps the bound page. Otherwise the
                // saved page is restored.
                String curPage = request.getParameter(RequestParamConstants.CONDITION_PARAM_CURRENT_PAGE);
                if (!StringUtils.hasText(curPage)) {
                    searchParameters.setCurrentPage(historyParameters.getCurrentPage());
                }

            }
        }
    }

    private String getSessionKey(String methodName) {
        // Example: a handler method named list gives the prefix followed by list.
        return RequestParamConstants.SESSION_KEY_PAGE_SEARCH_CONDITION_BACKUP_KEY_PREFIX + methodName;
    }
}
