/*
 * Builds the details for a login request as a map of selected request parameters, which Spring
 * keeps as the Authentication's details.
 */
package hone.online.security.extend;

import hone.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;

public class BaseAuthenticationDetailsSource implements AuthenticationDetailsSource<HttpServletRequest, Map<String, String>> {

	private List<String> additionalKeys = new ArrayList<String>();
	
	public List<String> getAdditionalKeys() {
		return additionalKeys;
	}

	public void setAdditionalKeys(List<String> additionalKeys) {
		this.additionalKeys = additionalKeys;
	}

	@Override
	public Map<String, String> buildDetails(HttpServletRequest request) {
		Map<String, String> detailsMap = new HashMap<String, String>();
		// Only the names listed in additionalKeys are read, and missing or blank values are left
		// out, so an empty key list or a request without those parameters gives an empty map.
		for(String additionalkey : additionalKeys) {
			String val = request.getParameter(additionalkey);
			if(StringUtils.hasText(val)) {
				detailsMap.put(additionalkey, val);
			}
		}
		return detailsMap;
	}
	
}
