/*
 * Builds the model for a sortable column header from a sort flag the request carries for this
 * column. The start and end tags compute the same mark and order. When the request attribute
 * "hone.dao.order.key_" plus id holds a Boolean, the mark shows the current direction and order
 * becomes the opposite, the direction for the next sort; otherwise no mark is shown and order
 * keeps the tag's setting.
 */
package hone.online.web.tags;

import java.util.Map;

/**
 * 설명     : 요청에 담긴 정렬 상태에 따라 정렬 표시와 다음 정렬 방향을 모델에 담는다.
 */
public class SortTag extends TemplateBasedRequestContextAwareTag {

    private String id;
    private String searchId;
    private String label;
    private String order = ASC;
    /**
     * Ascending and descending marks separated by a comma; a value without a comma serves for both
     * directions.
     */
    private String mark = "▲,▼";

    private static final String ASC = "ascending";
    private static final String DESC = "descending";
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }
    
    public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected int doBuildModelForStartTag(Map model) throws Exception {
		this.evaluateStringAndSetModel(model, "id", pageContext);
		this.evaluateStringAndSetModel(model, "searchId", pageContext);
		this.evaluateStringAndSetModel(model, "label", pageContext);
		this.evaluateStringAndSetModel(model, "order", pageContext);
		this.evaluateStringAndSetModel(model, "mark", pageContext);
		
		// Splits the field as set on the tag: "▲,▼" gives ▲ for ascending and ▼ for descending,
		// "●" gives ● for both; text after a second comma is ignored.
		String[] marks = mark.split(",");

		String markAsc;
		String markDesc;
		
		if (marks.length == 1){
			markAsc = marks[0];
			markDesc = marks[0];
			
		}
		else{
			markAsc = marks[0];
			markDesc = marks[1];
		}
		
		Object obj = pageContext.getRequest().getAttribute("hone.dao.order.key_" + id);
		
		if (obj != null && obj instanceof Boolean) {
			
			Boolean isAsc = (Boolean)obj;
			
			model.put("mark", isAsc ? markAsc : markDesc);
			
			// Flips the direction: with the default marks, TRUE yields mark ▲ and order
			// "descending".
			model.put("order", isAsc ? DESC : ASC);
		} else {
			
			model.remove("mark");
			// Any order other than exactly "ascending" becomes "descending", e.g. "asc".
			model.put("order", ASC.equals(order) ? ASC : DESC);
		}
		
        return EVAL_BODY_INCLUDE;
    }
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected int doBuildModelForEndTag(Map model) throws Exception {
		this.evaluateStringAndSetModel(model, "id", pageContext);
		this.evaluateStringAndSetModel(model, "searchId", pageContext);
		this.evaluateStringAndSetModel(model, "label", pageContext);
		this.evaluateStringAndSetModel(model, "order", pageContext);
		this.evaluateStringAndSetModel(model, "mark", pageContext);
		
		String[] marks = mark.split(",");

		String markAsc;
		String markDesc;
		
		if (marks.length == 1){
			markAsc = marks[0];
			markDesc = marks[0];
			
		}
		else{
			markAsc = marks[0];
			markDesc = marks[1];
		}
		
		Object obj = pageContext.getRequest().getAttribute("hone.dao.order.key_" + id);
		
		if (obj != null && obj instanceof Boolean) {
			
			Boolean isAsc = (Boolean)obj;
			
			model.put("mark", isAsc ? markAsc : markDesc);
			
			model.put("order", isAsc ? DESC : ASC);
		} else {
			
			model.remove("mark");
			model.put("order", ASC.equals(order) ? ASC : DESC);
		}
		
        // Repeats the start-tag model so the end template sees the same values; EVAL_PAGE
        // continues with the rest of the page.
        return EVAL_PAGE;
    }
}
