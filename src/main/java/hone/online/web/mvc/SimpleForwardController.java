/*
 * Turns the request path itself into a view name, so a page can be reached without a dedicated
 * controller. handleRequest strips the context path and the configured postfix from the URI, and
 * referenceData builds the model from the signed-in user, which getSignedUser reads from the
 * Spring Security context. When nobody is signed in, the model still holds the empty nested
 * context map.
 */
package hone.online.web.mvc;

import hone.online.web.RequestParamConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class SimpleForwardController implements Controller {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
    /**
     * The postfix is removed only when the URI ends with it; other URIs keep their full path as
     * the view name.
     */
    private String urlPostfix = ".mvc";
	
    
	public void setUrlPostfix(String urlPostfix) {
		this.urlPostfix = urlPostfix;
	}


	public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {

		String contextPath = req.getContextPath();
		// ex) /mvc/xxx
		String requestURI = req.getRequestURI();
		
		// The +1 drops the slash after the context path: context /app and URI /app/board/list.mvc
		// give board/list.mvc, then board/list below.
		String jspPageName = requestURI.substring(contextPath.length()+1);
		
		if(jspPageName.endsWith(this.urlPostfix)){
			jspPageName = jspPageName.substring(0, jspPageName.length() - this.urlPostfix.length());
		}
		
	    Map model = referenceData(req);
	    
		

		return new ModelAndView(jspPageName, model);
	}
	
    protected Map referenceData(HttpServletRequest request) {
        Map model = new HashMap();
        // 1 level define to use EL
        Map contextMap = new HashMap();
        // The nested map gives views a single top-level key under which the user entry sits.
        model.put(RequestParamConstants.REQ_CONTEXT_KEY, contextMap);

        UserDetails userInfo = getSignedUser();

        if( userInfo != null ) {
            contextMap.put(RequestParamConstants.REQ_SECURITY_CONTEXT_USER, userInfo);
        }

        return model;
    }
	
    protected UserDetails getSignedUser() {
        // Returns null when there is no authentication or the principal is not a UserDetails, such
        // as a plain String principal.
        if( SecurityContextHolder.getContext() == null ||
                SecurityContextHolder.getContext().getAuthentication() == null ) {
            return null;
        }

        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        Object principal = auth.getPrincipal();

        if( principal == null ) {
            return null;
        } else if( principal instanceof UserDetails ) {
            return (UserDetails)principal;
        } else {
            return null;
        }
    }
}
