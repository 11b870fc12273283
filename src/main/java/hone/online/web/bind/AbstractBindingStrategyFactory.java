/*
 * Base for binding-strategy factories that holds their shared configuration: an Ordered position
 * for ranking among factories, the class name of a search-parameters binder, a
 * WebBindingInitializer and a map of custom editors. Subclasses use createCommandObject to build
 * the objects that request parameters are bound into.
 */
package hone.online.web.bind;

import hone.online.web.mvc.HoneController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.core.Ordered;
import org.springframework.web.bind.support.WebBindingInitializer;

public abstract class AbstractBindingStrategyFactory implements
		BindingStrategyFactory, Ordered {

	private static final String DEFAULT_SEARCH_PARAMETERS_BINDER_CLASS = "hone.online.web.bind.support.DefaultSearchParametersBinder";

	private int order;

	/**
	 * Defaults to the fully qualified name of DefaultSearchParametersBinder; because it is held as
	 * a name, a setter can swap in another binder implementation.
	 */
	private String searchParametersBinderClass = DEFAULT_SEARCH_PARAMETERS_BINDER_CLASS;

	private WebBindingInitializer webBindingInitializer;

	private Map customEditors;

	public Map getCustomEditors() {
		return customEditors;
	}

	public void setCustomEditors(Map customEditors) {
		this.customEditors = customEditors;
	}

	/**
	 * Default implementation that creates an instance of the specified command
	 * class.
	 * 
	 * @param controller
	 * @param method
	 * @param request
	 * @param classType
	 * @return a new HashMap for Map, a new ArrayList for List, otherwise a
	 *         new instance of the given class
	 */
	protected Object createCommandObject(HoneController controller,
			Method method, HttpServletRequest request, Class classType) {
		// These are exact type checks: only a parameter declared as Map or List gets a HashMap or
		// ArrayList, and a concrete type such as LinkedList falls through to instantiation.
		if (Map.class.equals(classType)) {
			return new HashMap();
		} else {
			if (List.class.equals(classType)) {
				return new ArrayList();
			}
		}
		// Needs an instantiable class: BeanUtils throws BeanInstantiationException for interfaces,
		// abstract classes or classes without a usable constructor.
		return BeanUtils.instantiateClass(classType);
	}

	public final void setWebBindingInitializer(
			WebBindingInitializer webBindingInitializer) {
		this.webBindingInitializer = webBindingInitializer;
	}

	public final WebBindingInitializer getWebBindingInitializer() {
		return webBindingInitializer;
	}

	public final int getOrder() {
		return order;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public String getSearchParametersBinderClass() {
		return searchParametersBinderClass;
	}

	public void setSearchParametersBinderClass(
			String searchParametersBinderClass) {
		this.searchParametersBinderClass = searchParametersBinderClass;
	}

}
