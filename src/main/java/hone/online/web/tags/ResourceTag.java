/*
 * Exposes a web resource root to its template as "resourceUrl", together with the evaluated value
 * attribute. The root is resolved once and cached in application scope: a configured
 * hone.web.resource.root from SystemEnv is used if it has a value, else the request's context
 * path.
 */
package hone.online.web.tags;

import hone.core.SystemEnv;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 설명     : web app 의 root 를 포함한 resource 경로를 지정한다.
 */
public class ResourceTag extends TemplateBasedRequestContextAwareTag {

	private final Logger logger = LoggerFactory.getLogger(ResourceTag.class);

	private static final String HONE_WEB_RESOURCE_ROOT = "hone.web.resource.root";

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected int doBuildModelForStartTag(Map model) throws Exception {

		// findAttribute searches page, request, session and application scope, so a root stored
		// once is reused by later requests.
		if (pageContext.findAttribute(HONE_WEB_RESOURCE_ROOT) == null) {
			
			SystemEnv env = SystemEnv.getInstance();
			String honeWebResourceRoot = env.get(HONE_WEB_RESOURCE_ROOT);
			
			// Null or empty config falls back to the context path, e.g. "/shop" gives resourceUrl
			// "/shop".
			if (honeWebResourceRoot == null || honeWebResourceRoot.equals("")) {
				pageContext.setAttribute(HONE_WEB_RESOURCE_ROOT, ((HttpServletRequest) pageContext.getRequest()).getContextPath(), PageContext.APPLICATION_SCOPE);
			} else {
				pageContext.setAttribute(HONE_WEB_RESOURCE_ROOT, honeWebResourceRoot, PageContext.APPLICATION_SCOPE);
			}

		}

		model.put("resourceUrl", pageContext.findAttribute(HONE_WEB_RESOURCE_ROOT));
		this.evaluateStringAndSetModel(model, "value", pageContext);

		return EVAL_BODY_INCLUDE;
	}
}
