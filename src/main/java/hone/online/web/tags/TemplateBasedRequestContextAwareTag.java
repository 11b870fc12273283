/*
 * Base for JSP tags whose output comes from a FreeMarker template. Spring's RequestContextAwareTag
 * calls doStartTagInternal, which lets the subclass fill a fresh model and choose the return code,
 * then renders with phase "start". doEndTag does the same with phase "end", so each template runs
 * twice per tag and must branch on the phase. No model is carried from start to end.
 * evaluateStringAndSetModel is the helper subclasses use to put EL-evaluated tag properties into
 * the model.
 */
package hone.online.web.tags;

import hone.online.web.template.TemplateGenerateException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

/**
 * <pre>
 * 시작 태그와 종료 태그마다 모델을 만들어 FreeMarker 템플릿으로 출력하는 tag library type.
 * 
 * 템플릿은 클래스패스의 hone/online/web/tags/templates/ 아래에 태그 이름으로 둔다(ListTag는 list.ftlh).
 * 템플릿에서 모델은 ${Parameters.id}, 시작/종료 구분은 ${phase}("start", "end")로 읽는다.
 * </pre>
 */
public abstract class TemplateBasedRequestContextAwareTag extends RequestContextAwareTag {

	/**
	 * One Configuration shared by all tags and threads and set up once in the static block;
	 * templates load relative to this class's package.
	 */
	private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_32);

	static {
		CONFIGURATION.setClassForTemplateLoading(TemplateBasedRequestContextAwareTag.class, "templates");
		CONFIGURATION.setDefaultEncoding("UTF-8");
		// The "computer" format prints numbers without grouping or locale, so 1234 comes out as
		// "1234", not "1,234".
		CONFIGURATION.setNumberFormat("computer");
	}

	/**
	 * Fills the start tag's model; the result is the doStartTag result.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract int doBuildModelForStartTag(Map model) throws Exception;

	/**
	 * Fills the end tag's model; the result is the doEndTag result.
	 */
	@SuppressWarnings("rawtypes")
	protected int doBuildModelForEndTag(Map model) throws Exception {
		return EVAL_PAGE;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected final int doStartTagInternal() throws Exception {
		Map model = new HashMap();
		// The subclass builds the model first, so an exception there means no start output is
		// written.
		int result = doBuildModelForStartTag(model);
		render(model, "start");
		return result;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public int doEndTag() throws JspException {
		Map model = new HashMap();
		try {
			int result = doBuildModelForEndTag(model);
			render(model, "end");
			return result;
		} catch (RuntimeException ex) {
			// Runtime exceptions pass unchanged. Only checked ones, such as an IOException from
			// writing, are wrapped, because doEndTag may throw only JspException.
			throw ex;
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	/**
	 * Evaluates the JSP EL expression held by the tag property of that name and puts the result in
	 * the model under that name. A null property is put as null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
	protected void evaluateStringAndSetModel(Map model, String name, PageContext pageContext) throws Exception {
		// Read through the getter, so the subclass needs a readable String property of that name,
		// such as id for SearchTag.
		String value = (String) PropertyAccessorFactory.forBeanPropertyAccess(this).getPropertyValue(name);
		if (value != null) {
			// The deprecated JSP 2.0 evaluator turns an expression such as "${order.city}" into
			// its text, coerced to String.
			value = (String) pageContext.getExpressionEvaluator().evaluate(value, String.class,
					pageContext.getVariableResolver(), null);
		}
		model.put(name, value);
	}

	@SuppressWarnings("rawtypes")
	private void render(Map model, String phase) throws IOException {
		// "SearchTag" becomes "Search" and then search.ftlh; a class whose name does not end in
		// Tag keeps its whole simple name.
		String tagName = getClass().getSimpleName().replaceFirst("Tag$", "");
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("Parameters", model);
		root.put("phase", phase);
		try {
			// Writes straight to the page's JspWriter. Template errors are wrapped in
			// TemplateGenerateException, while an IOException passes up as is.
			CONFIGURATION.getTemplate(StringUtils.uncapitalize(tagName) + ".ftlh").process(root, pageContext.getOut());
		} catch (TemplateException e) {
			throw new TemplateGenerateException(e);
		}
	}
}
