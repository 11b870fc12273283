/*
 * Holds the names shared across the web layer for request parameters, request attributes, a
 * session key prefix and request context keys. DefaultSearchParametersBinder reads the search,
 * order and paging parameters by these names.
 */
package hone.online.web;

public class RequestParamConstants {

	/**
	 * Private so the constant holder is never instantiated.
	 */
	private RequestParamConstants() {

	}

	public static final String CLIENT_TYPE_PARAM = "hone.web.clientType";

	// 조회조건 파라미터명. (searchCondition에서 사용)
	public static final String CONDITION_PARAM_KEY = "hone.condition.key";

	public static final String CONDITION_PARAM_VALUE = "hone.condition.value";

	public static final String CONDITION_PARAM_OPERATOR = "hone.condition.op";

	// 조회조건 파라미터명.
	public static final String CONDITION_PARAM = "hone.web.bind.condition";

	// 현재 페이지 파라미터명. (searchCondition에서 사용)
	public static final String CONDITION_PARAM_CURRENT_PAGE = "hone.condition.currentPage";

	/**
	 * The binder reads this only when a current page is present, and strips commas before parsing,
	 * so 1,000 becomes 1000.
	 */
	public static final String CONDITION_PARAM_VOLUME_PER_PAGE = "hone.condition.volumePerPage";

	// request 변수로 넘기기 위한 변수.
	public static final String _CONDITION_PARAM_CURRENT_PAGE = "hone_condition_currentPage";

	public static final String _CONDITION_PARAM_VOLUME_PER_PAGE = "hone_condition_volumePerPage";

	public static final String _CONDITION_PARAM_OFFSET_NUM = "hone_condition_offsetNum";

	public static final String _CONDITION_PARAM_MAX_NUM = "hone_condition_maxNum";

	// 정렬조건 파라미터명. (searchCondition에서 사용)
	public static final String CONDITION_PARAM_ORDER_KEY = "hone.dao.order.key";

	public static final String CONDITION_PARAM_ORDER_DIRECTION = "hone.dao.order.direction";

	/**
	 * Each order entry's direction is compared against this ignoring case, and any other value
	 * sorts descending.
	 */
	public static final String CONDITION_PARAM_ORDER_DIRECTION_ASCENDING = "ascending";

	// 이전 페이지 정보 내부 변수명.
	public static final String REQ_PARAM_PAGE_SEARCH_HISTORY = "hone.web.mvc.history";

	// 세션 구분값.
	public static final String SESSION_KEY_PAGE_SEARCH_CONDITION_BACKUP_KEY_PREFIX = "hone.web.mvc.session.condition:";

	// Request내부에서 유지하기 위한 Security context
	public static final String REQ_SECURITY_CONTEXT_USER = "HONE_SECURITY_REQUEST_USER";

	public static final String REQ_CONTEXT_KEY = "ctx";

	public static final String REQ_CONTEXT_CODE_KEY = "code";

	public static final String REQ_FILE_PARAM_PREFIX = "hone.web.bind.file.";

	/**
	 * Derived from the file prefix, giving hone.web.bind.file.delete.
	 */
	public static final String REQ_DEL_FILE_PARAM_PREFIX = REQ_FILE_PARAM_PREFIX
			+ "delete.";

}
