/*
 * Binds HoneController handler arguments from a JSON request body, and is chosen only when the
 * client info reports the application/json request type. Parameter types are handled in order much
 * as in the form-based strategy. Record and command parameters are instead deserialized from the
 * body with JacksonObjectMapper, and SearchParameters come from JsonSearchParametersBinder. No
 * search history is read or saved: doAfterExecution hands the return value back unchanged.
 */
package hone.online.web.bind.support;

import hone.core.HoneException;
import hone.core.jdbc.search.SearchParameters;
import hone.core.util.record.MapRecord;
import hone.core.util.record.Record;
import hone.online.web.bind.AbstractBindingStrategyFactory;
import hone.online.web.bind.BindingStrategy;
import hone.online.web.bind.SearchParametersBinder;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ClientUtils;
import hone.online.web.client.RequestType;
import hone.online.web.mvc.HoneController;
import hone.online.web.view.support.JacksonObjectMapper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.HttpSessionRequiredException;

public class JsonBindingStrategyFactory extends AbstractBindingStrategyFactory {

	private final Logger logger = LoggerFactory.getLogger(JsonBindingStrategyFactory.class);

	/**
	 * Compared by equals against the request type that ClientUtils reports for the request.
	 */
	private static final RequestType JSON_REQUEST = new RequestType("application/json");
	
	/**
	 * True only for a HoneController handler whose client info is present and whose request type
	 * equals JSON_REQUEST.
	 */
	public boolean supports(HttpServletRequest request, Object handler) {
		
		if (handler instanceof HoneController) {
			ClientInfo cInfo = ClientUtils.getClientInfo(request);
			if (cInfo != null && JSON_REQUEST.equals(cInfo.getRequestType())) {
				return true;
			}
		}
		return false;
	}
	
	public BindingStrategy createBindingStrategy() {
		return new JsonBindingStrategy();
	}
	
	private class JsonBindingStrategy implements BindingStrategy {

		private Method method;
		
		public Object[] bindArgument(HoneController controller,
				Method method, 
				HttpServletRequest request,
				HttpServletResponse response) throws Exception {

			this.method = method;
			Class<?>[] paramTypes = method.getParameterTypes();
			List<Object> params = new ArrayList<Object>(4);
			
			// Each branch adds one element or throws, keeping the argument array aligned with the
			// parameter order.
			for (int i = 0; i < paramTypes.length; i++) {

				if (paramTypes[i].equals(HttpServletRequest.class)) {
					
					params.add(request);
					
				} else if (paramTypes[i].equals(HttpServletResponse.class)) {
					
					params.add(response);
					
				} else if (paramTypes[i].equals(HttpSession.class)) {
					
					// No session is created here; a handler that asks for one fails with
					// HttpSessionRequiredException when none exists.
					HttpSession session = request.getSession(false);
					if (session == null) {
						throw new HttpSessionRequiredException("Pre-existing session required for handler method '" + method + "'");
					}
					params.add(session);
					
				} else if (Cookie[].class.isAssignableFrom(paramTypes[i])) {
					
					params.add(request.getCookies());
					
				} else if (ClientInfo.class.equals(paramTypes[i])) {
					
					ClientInfo info = ClientUtils.getClientInfo(request);
					params.add(info);
					
				} else if (SearchParameters.class.equals(paramTypes[i])) {
					
					SearchParameters searchParameters = new SearchParameters();
					// The binder is created directly rather than from the configured class, and no
					// session history is merged.
					SearchParametersBinder binder = new JsonSearchParametersBinder();
					binder.bind(request, searchParameters);
					
					if (logger.isDebugEnabled()) {
						logger.debug("bind search parameters = " + searchParameters);
					}
					
					params.add(searchParameters);
					
				} else if (Record.class.isAssignableFrom(paramTypes[i])) {
					
					MapRecord record = null;
					JacksonObjectMapper mapper = new JacksonObjectMapper();
					
					try {
						// An empty body ends in EOFException and yields an empty record; any other
						// failure is logged and rethrown as HoneException.
						record = mapper.readValue(request.getInputStream(), MapRecord.class);
					} catch (EOFException eofe) {
						logger.warn("No content to map to Object due to end of input");
						record = new MapRecord();
					} catch (Exception e) {		
						logger.error("Error occurred from this input data :\n" + getInputData(request));
						throw new HoneException("Error occurred while binding values from request", e);
					}
					
					params.add(record);
					
				} else {
					
					// The created command is used only for its class: readValue returns a new
					// instance that replaces it, and on EOFException the created, unfilled
					// instance is passed on instead.
					Object command = createCommandObject(controller, method, request, paramTypes[i]);
					JacksonObjectMapper mapper = new JacksonObjectMapper();
					
					try {
						command = mapper.readValue(request.getInputStream(), command.getClass());
					} catch (EOFException eofe) {
						logger.warn("No content to map to Object due to end of input");
					} catch (Exception e) {		
						logger.error("Error occurred from this input data :\n" + getInputData(request));
						throw new HoneException("Error occurred while binding values from request", e);
					}
					
					params.add(command);
				}
			}
	
			return params.toArray(new Object[params.size()]);			
		}
		
		/**
		 * 입력된 JSON 데이터를 문자열로 읽어 반환합니다 (장애 발생시 로깅용)
		 * @param request
		 * @return
		 */
		private String getInputData(HttpServletRequest request) {
			
	    	// Collects the body line by line, ending each line with a newline, for the error log;
	    	// on IOException it prints the stack trace and returns the text read so far.
	    	StringBuffer inputData = new StringBuffer();
	    	InputStreamReader isr = null;
	    	BufferedReader in = null;
	        
	        try {
	            isr = new InputStreamReader(request.getInputStream());
	            in = new BufferedReader(isr);
	            String line = null;
	            while((line = in.readLine()) != null) {
	                inputData.append(line + "\n");
	            }
	            in.close();
	            isr.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	        	try { in.close(); } catch(IOException ex) { }
	        	try { isr.close(); } catch(IOException ex) { }
	        }
	        return inputData.toString();
		}
		
		/**
		 * JSON requests keep no search history, so the return value is passed through untouched.
		 */
		public Object doAfterExecution(HttpServletRequest request, Object returnValue) {
			
			return returnValue;
		
		}
	}

}
