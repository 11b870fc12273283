/*
 * Custom JSP tag for one item of a ListTag. It evaluates its own text and value and copies id,
 * display, selected and separator from page-context attributes that the ListTag start tag sets, so
 * those values are present only after such a start tag has run on the page.
 */
package hone.online.web.tags;

import hone.core.util.StringUtils;

import java.util.Map;

/**
 * listTag 의 item
 *
 */
public class ItemTag extends TemplateBasedRequestContextAwareTag {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String display) {
        this.text = display;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String message) {
        this.value = message;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected int doBuildModelForStartTag(Map model) throws Exception {
        evaluateStringAndSetModel(model, "text", this.pageContext);
        evaluateStringAndSetModel(model, "value", this.pageContext);
        // These values come through page attributes, not getParent, so an item outside any ListTag
        // gets null or whatever a previous ListTag on the page left there.
        model.put("id", this.pageContext.getAttribute("id"));
        model.put("display", this.pageContext.getAttribute("display"));
        model.put("selected", this.pageContext.getAttribute("selected"));
        model.put("separator", this.pageContext.getAttribute("separator"));
        return EVAL_BODY_INCLUDE;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected int doBuildModelForEndTag(Map model) throws Exception {
        // When text is set, the start tag already rendered the whole item. Display reaches the end
        // model only when text is empty.
        if (StringUtils.hasText(text))
            return EVAL_PAGE;

        // The display value comes from the page attribute stored by ListTag, not from a field of
        // this tag.
        model.put("display", this.pageContext.getAttribute("display"));
        return EVAL_PAGE;
    }
}
