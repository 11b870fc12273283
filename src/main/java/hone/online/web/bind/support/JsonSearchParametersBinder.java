/*
 * Fills SearchParameters from a JSON request body instead of from request parameters, reusing the
 * inherited DefaultSearchParametersBinder helpers for conditions, ordering and paging. support
 * accepts requests whose client info reports application/json. The body is read into a MapRecord,
 * and selected string entries are passed on as if they were raw parameter values.
 */
package hone.online.web.bind.support;

import hone.core.HoneException;
import hone.core.jdbc.search.SearchParameters;
import hone.core.util.record.MapRecord;
import hone.online.web.RequestParamConstants;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientUtils;
import hone.online.web.client.RequestType;
import hone.online.web.view.support.JacksonObjectMapper;

import java.io.EOFException;

import javax.servlet.http.HttpServletRequest;

public class JsonSearchParametersBinder extends DefaultSearchParametersBinder {

	private static final RequestType JSON_REQUEST = new RequestType("application/json");
	
	@Override
	public boolean support(HttpServletRequest request) {
		
		ClientInfo cInfo = ClientUtils.getClientInfo(request);
		if (cInfo != null && JSON_REQUEST.equals(cInfo.getRequestType())) {
			return true;
		}

		return false;
	}

	@Override
	public void bind(HttpServletRequest request, SearchParameters searchParameters) {

		MapRecord record = null;
		JacksonObjectMapper mapper = new JacksonObjectMapper();
		
		try {
			// An empty body ends in EOFException and becomes an empty record, so the lookups below
			// find no entries; other failures are rethrown as HoneException.
			record = mapper.readValue(request.getInputStream(), MapRecord.class);
		} catch (EOFException eofe) {
			logger.warn("No content to map to Object due to end of input");
			record = new MapRecord();
		} catch (Exception e) {		
			logger.error("Error occurred from this input data :\n");
			throw new HoneException("Error occurred while binding values from request", e);
		}
		
		// The condition, order and page entries are read as strings and handed to the inherited
		// helpers, which do the parsing.
		String searchParam = record.getString(RequestParamConstants.CONDITION_PARAM);
		bindSearchConditionParameters(request, searchParam, searchParameters);
		
		String orderParam =record.getString(RequestParamConstants.CONDITION_PARAM_ORDER_KEY);
		bindOrderParameters(request, orderParam, searchParameters);
		
		// The current page defaults to "1" when the body has no such entry; the volume per page
		// gets no default here.
		String currentPage = record.getString(RequestParamConstants.CONDITION_PARAM_CURRENT_PAGE, "1");
		String volumePerPage = record.getString(RequestParamConstants.CONDITION_PARAM_VOLUME_PER_PAGE);
		bindPageParameters(request, currentPage, volumePerPage, searchParameters);
	}
}
