/*
 * Custom JSP tag that fills a template model for one command inside an enclosing ControlTag. It
 * copies the parent's id as controlId, evaluates id, type, input and output, and turns output into
 * an array split on commas.
 */
package hone.online.web.tags;

import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.springframework.util.StringUtils;

/**
 * <pre>
 * ControlTag 안에서 실행할 command 정보를 모델에 담는 tag library type.
 * </pre>
 * 
 *
 */
public class CommandTag extends TemplateBasedRequestContextAwareTag {

	private String id;
	private String type;
	private String input;
	private String output;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String in) {
		this.input = in;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String out) {
		this.output = out;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected int doBuildModelForStartTag(Map model) throws Exception {
		// parent
		Tag tag = this.getParent();
		// controlId is set only when the direct parent is a ControlTag, and it uses the parent's
		// raw id field.
		if (tag instanceof ControlTag) {
			ControlTag ct = (ControlTag) tag;
			model.put("controlId", ct.getId());
		}

		// id
		evaluateStringAndSetModel(model, "id", this.pageContext);
		evaluateStringAndSetModel(model, "type", this.pageContext);
		evaluateStringAndSetModel(model, "input", this.pageContext);
		evaluateStringAndSetModel(model, "output", this.pageContext);

		// Example: output "a,b" becomes {"a","b"}, and a null or blank value becomes an empty
		// array, so the template always receives an array. Items are not trimmed, so "a, b" gives
		// " b".
		String output = (String) model.get("output");
		String[] outputs = null;
		if (StringUtils.hasText(output)) {
			outputs = output.split(",");
		} else {
			outputs = new String[0];
		}

		model.put("output", outputs);

		return SKIP_BODY;
	}

}
