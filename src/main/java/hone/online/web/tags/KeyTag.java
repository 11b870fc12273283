/*
 * Custom JSP tag that marks an input created by an enclosing SearchTag as a key field. It records
 * the parent's id as searchId and evaluates its own id into the model.
 */
package hone.online.web.tags;

import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

/**
 * <pre>
 * searchCondition 으로 생성된 입력값 중 pk 항목임을 지정한다.
 * 
 * </pre>
 *
 */
public class KeyTag extends TemplateBasedRequestContextAwareTag {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected int doBuildModelForStartTag(Map model) throws Exception {
        // parent
        Tag tag = this.getParent();
        // searchId is set only when the direct parent is a SearchTag.
        if (tag instanceof SearchTag) {
            SearchTag searchTag = (SearchTag) tag;
            model.put("searchId", searchTag.getId());
        }

        evaluateStringAndSetModel(model, "id", this.pageContext);
        return EVAL_BODY_INCLUDE;
    }
}
