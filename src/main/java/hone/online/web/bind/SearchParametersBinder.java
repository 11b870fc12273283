/*
 * Tells whether a request applies and fills SearchParameters from it.
 */
package hone.online.web.bind;

import hone.core.jdbc.search.SearchParameters;

import javax.servlet.http.HttpServletRequest;

public interface SearchParametersBinder {

	boolean support(HttpServletRequest request);

	void bind(HttpServletRequest request, SearchParameters searchParameters);

}
