package hone.online.web.bind.support;

import hone.core.jdbc.search.SearchParameters;
import hone.core.util.StringUtils;
import hone.online.web.RequestParamConstants;
import hone.online.web.bind.SearchParametersBinder;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds request parameters to a SearchParameters object.
 * <p>
 * 검색 조건, 정렬 조건, 페이지 파라메타를 서블릿 요청에서 추출해 SearchParameters에 설정한다.
 * <p>
 * The general desired behavior is not to fail on invalid search condition
 * parameters; binding errors are logged.
 * 
 * @see #bindSearchConditionParameters
 * 
 */
public class DefaultSearchParametersBinder implements SearchParametersBinder {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private static final String KEY_SEARCH_VALUE = "value";

	private static final String KEY_SEARCH_KEY = "key";

	public DefaultSearchParametersBinder() {

	}

	public boolean support(HttpServletRequest request) {
		return true;
	}

	/**
	 * Binds the given ServletRequest request to SearchParameters.
	 * 
	 * @param request
	 *            the incoming ServletRequest object
	 * @param searchParameters
	 *            the resulting SearchParameters instance
	 */
	public void bind(HttpServletRequest request,
			SearchParameters searchParameters) {

		// 검색 파라매터 바인딩
		String searchParam = request
				.getParameter(RequestParamConstants.CONDITION_PARAM);
		// Search, sort and page parameters are bound independently; a parse failure in one is
		// logged and does not stop the others.
		bindSearchConditionParameters(request, searchParam, searchParameters);

		String orderParam = request
				.getParameter(RequestParamConstants.CONDITION_PARAM_ORDER_KEY);
		bindOrderParameters(request, orderParam, searchParameters);

		// 페이지 파라매터 바인딩
		String currentPage = request
				.getParameter(RequestParamConstants.CONDITION_PARAM_CURRENT_PAGE);
		// A missing current page binds as page 1, so volumePerPage is still applied.
		currentPage = StringUtils.defaultString(currentPage, "1");

		String volumePerPage = request
				.getParameter(RequestParamConstants.CONDITION_PARAM_VOLUME_PER_PAGE);
		bindPageParameters(request, currentPage, volumePerPage,
				searchParameters);

	}

	/**
	 * Set JSON string to searchParameters instance
	 * 
	 * <pre>
	 * [{&quot;key&quot;:&quot;...&quot;,&quot;value&quot;:&quot;...&quot;}]
	 * </pre>
	 * 
	 * @param request
	 *            the incoming request
	 * @param searchParam
	 *            the form search criteria from <code>hone:key</code>
	 *            tags.
	 * @param searchParameters
	 *            SearchParameters instance which be bound from a request.
	 */
	protected void bindSearchConditionParameters(HttpServletRequest request,
			String searchParam, SearchParameters searchParameters) {
		// Null or blank input leaves searchParameters unchanged.
		if (!StringUtils.hasText(searchParam)) {
			return;
		}

		String key = null;
		String value = null;
		try {
			JSONArray jsonArray = new JSONArray(searchParam);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// reset keys
				key = null;
				JSONObject co = jsonArray.getJSONObject(i);

				key = co.getString(KEY_SEARCH_KEY);
				// key is read before value, so when an entry lacks value the catch below names
				// that entry's key.
				value = co.getString(KEY_SEARCH_VALUE);
				// Entries bound before a failing one stay set; the rest of the array is skipped.
				searchParameters.set(key, value);
			}
		} catch (JSONException e) {
			if (StringUtils.hasText(key)) {
				logger.warn("<hone:search> 태그의 <hone:key id=\""
						+ key
						+ "\">에 해당하는 HTML 폼 엘리먼트가 정의되지 않아 '"
						+ key
						+ "'값이 바인딩 되지 않았습니다.");
			} else {
				logger.error("SearchCondition 객체에 조회조건 바인딩 중 오류가 발생하였습니다.", e);
			}
		}
	}

	protected void bindOrderParameters(HttpServletRequest request,
			String orderParam, SearchParameters searchParameters) {

		if (!StringUtils.hasText(orderParam)) {
			return;
		}

		try {

			JSONArray jsonArray = new JSONArray(orderParam);
			// For each entry the request also gets attribute hone.dao.order.key_<id> holding a
			// Boolean, true for ascending.
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// Each entry needs id and direction; an entry without either aborts the rest,
				// keeping sorts already added.
				JSONObject json = jsonArray.getJSONObject(i);

				// id 가 필드명
				String key = json.getString("id");
				// direction 이 ascending 이 아니면 내림차순
				String direction = json.getString("direction");
				boolean isAscending = false;
				if (RequestParamConstants.CONDITION_PARAM_ORDER_DIRECTION_ASCENDING
						.equalsIgnoreCase(direction)) {
					isAscending = true;
				}

				// 검색 DTO 값 셋팅
				searchParameters.addSorting(key, isAscending);

				// request에 정렬 방향 셋팅
				request.setAttribute("hone.dao.order.key_" + key, isAscending);
			}

		} catch (JSONException e) {
			logger.error("SearchCondition 객체에 정렬조건 바인딩 중 오류가 발생하였습니다.", e);
		}
	}

	protected void bindPageParameters(ServletRequest request,
			String currentPage, String volumePerPage,
			SearchParameters searchParameters) {

		// With no current page, volumePerPage is ignored as well.
		if (StringUtils.hasText(currentPage)) {
			try {

				// 천단위 구분자(,) 제거
				currentPage = StringUtils.delete(currentPage, ",");
				// Commas are stripped first, so "1,000" binds as 1000; parsed values are not
				// range-checked here.
				searchParameters.setCurrentPage(Integer.parseInt(currentPage));

				if (StringUtils.hasText(volumePerPage)) {
					volumePerPage = StringUtils.delete(volumePerPage, ",");
					// A bad volumePerPage leaves the already set current page in place; a bad
					// current page skips volumePerPage.
					searchParameters.setVolumePerPage(Integer
							.parseInt(volumePerPage));
				}

			} catch (NumberFormatException e) {
				// Parse errors are logged rather than thrown.
				logger
						.error(
								"SearchCondition 객체에 페이지 파라미터 바인딩 중 오류가 발생하였습니다. - ["
										+ RequestParamConstants.CONDITION_PARAM_CURRENT_PAGE
										+ currentPage
										+ " / "
										+ RequestParamConstants.CONDITION_PARAM_VOLUME_PER_PAGE
										+ volumePerPage + "]", e);
			}
		}

	}
}
