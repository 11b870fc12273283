/*
 * Renders search.ftlh around its body. The start model holds only the evaluated id, and
 * EVAL_BODY_INCLUDE lets the JSP body inside the tag be written out.
 */
package hone.online.web.tags;

import java.util.Map;

/**
 * <pre>
 * 조회조건 입력 항목과 hone:key 태그를 감싸는 검색 영역 tag library type.
 * </pre>
 */
public class SearchTag extends TemplateBasedRequestContextAwareTag {

	@SuppressWarnings("rawtypes")
	@Override
	protected int doBuildModelForStartTag(Map model) throws Exception {
		evaluateStringAndSetModel(model, "id", this.pageContext);
		return EVAL_BODY_INCLUDE;
	}
}
