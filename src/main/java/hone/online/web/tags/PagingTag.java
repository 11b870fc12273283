/*
 * Renders paging navigation for a JSP page by filling a template model with the tag's attributes
 * and page numbers taken from a Spring PagedListHolder. doBuildModelForStartTag copies each
 * attribute into the model. When a holder is present, it sets the holder's link window from
 * pageLinkSize and reads the current page, page count and first and last linked pages; with no
 * holder, all four are 1. Navigation image paths starting with "/" are then prefixed with the
 * request context path, and the body is skipped, so the output comes from the template alone.
 */
package hone.online.web.tags;

import hone.core.util.StringUtils;

import java.util.Map;

import org.springframework.beans.support.PagedListHolder;

/**
 * 설명     : 검색된 페이지의 각종 정보를 분석하여 페이지정보를 출력한다.
 */
public class PagingTag extends TemplateBasedRequestContextAwareTag {

    private String searchId;
    /**
     * Typed as Object but read back as a PagedListHolder, so any other non-null value fails with a
     * ClassCastException when the start tag is built.
     */
    private Object pagedListHolder;
    private String cssClassPrefix;

    /**
     * Each navigation link has a text label with a default and an optional image path that stays
     * null unless set.
     */
    private String firstPageText = "처음";
    private String firstPageImg;
    private String prevPageText = "이전";
    private String prevPageImg;
    private String nextPageText = "다음";
    private String nextPageImg;
    private String lastPageText = "끝";
    private String lastPageImg;

    /**
     * Kept as a string and parsed as a decimal integer only when a holder is present; a
     * non-numeric value makes that parse throw NumberFormatException.
     */
    private String pageLinkSize = "10";

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public Object getPagedListHolder() {
        return pagedListHolder;
    }

    public void setPagedListHolder(Object pagedListHolder) {
        this.pagedListHolder = pagedListHolder;
    }

    public String getCssClassPrefix() {
        return cssClassPrefix;
    }

    public void setCssClassPrefix(String cssClassPrefix) {
        this.cssClassPrefix = cssClassPrefix;
    }

    public String getFirstPageText() {
        return firstPageText;
    }

    public void setFirstPageText(String firstPageText) {
        this.firstPageText = firstPageText;
    }

    public String getFirstPageImg() {
        return firstPageImg;
    }

    public void setFirstPageImg(String firstPageImg) {
        this.firstPageImg = firstPageImg;
    }

    public String getPrevPageText() {
        return prevPageText;
    }

    public void setPrevPageText(String prevPageText) {
        this.prevPageText = prevPageText;
    }

    public String getPrevPageImg() {
        return prevPageImg;
    }

    public void setPrevPageImg(String prevPageImg) {
        this.prevPageImg = prevPageImg;
    }

    public String getNextPageText() {
        return nextPageText;
    }

    public void setNextPageText(String nextPageText) {
        this.nextPageText = nextPageText;
    }

    public String getNextPageImg() {
        return nextPageImg;
    }

    public void setNextPageImg(String nextPageImg) {
        this.nextPageImg = nextPageImg;
    }

    public String getLastPageText() {
        return lastPageText;
    }

    public void setLastPageText(String lastPageText) {
        this.lastPageText = lastPageText;
    }

    public String getLastPageImg() {
        return lastPageImg;
    }

    public void setLastPageImg(String lastPageImg) {
        this.lastPageImg = lastPageImg;
    }

    public String getPageLinkSize() {
        return pageLinkSize;
    }

    public void setPageLinkSize(String pageLinkSize) {
        this.pageLinkSize = pageLinkSize;
    }

    @SuppressWarnings("rawtypes")
	@Override
    protected int doBuildModelForStartTag(Map model) throws Exception {
        evaluateStringAndSetModel(model, "searchId", pageContext);
        // Stored as the raw object, unlike the string attributes around it; the cast below reads
        // it back from this key.
        model.put("pagedListHolder", pagedListHolder);
        evaluateStringAndSetModel(model, "cssClassPrefix", pageContext);
        
        evaluateStringAndSetModel(model, "firstPageText", pageContext);
        evaluateStringAndSetModel(model, "firstPageImg", pageContext);
        evaluateStringAndSetModel(model, "prevPageText", pageContext);
        evaluateStringAndSetModel(model, "prevPageImg", pageContext);
        evaluateStringAndSetModel(model, "nextPageText", pageContext);
        evaluateStringAndSetModel(model, "nextPageImg", pageContext);
        evaluateStringAndSetModel(model, "lastPageText", pageContext);
        evaluateStringAndSetModel(model, "lastPageImg", pageContext);
        
        evaluateStringAndSetModel(model, "pageLinkSize", pageContext);
        
        PagedListHolder page = (PagedListHolder)model.get("pagedListHolder");
        
        // Without a holder every page value is 1, so the template sees a single page.
        if(page == null){
        	model.put("currentPage", new Integer(1));
        	model.put("pageCount", new Integer(1));
        	model.put("firstPage", new Integer(1));
        	model.put("lastPage", new Integer(1));
        }else{
        	// The link window is set before the linked-page values are read so that they reflect
        	// pageLinkSize; this changes the caller's holder object itself.
        	page.setMaxLinkedPages(Integer.parseInt((String)model.get("pageLinkSize")));
        	
        	model.put("currentPage", new Integer(page.getPage()));
        	model.put("pageCount", new Integer(page.getPageCount()));
        	// A first linked page of 0 is stored as 1 and any other value passes through, e.g. 0
        	// gives 1 and 3 stays 3; current page, count and last linked page are copied
        	// unchanged.
        	model.put("firstPage", new Integer(page.getFirstLinkedPage() == 0 ? 1 : page.getFirstLinkedPage()));
        	model.put("lastPage", new Integer(page.getLastLinkedPage()));
        }
        
        //이미지경로가 /로 시작한다면, contextPath를 붙여준다.
        String contextPath = this.getRequestContext().getContextPath();
        
        // Only paths starting with "/" get the prefix: with context path "/app", "/img/first.gif"
        // becomes "/app/img/first.gif", while "img/first.gif" or an empty value keeps what the
        // model already holds. The test reads the field as set on the tag, and the prefixed value
        // overwrites the model entry.
        if(StringUtils.hasText(firstPageImg) && firstPageImg.startsWith("/")){
        	model.put("firstPageImg", contextPath + firstPageImg);
        }
        
        if(StringUtils.hasText(prevPageImg) && prevPageImg.startsWith("/")){
        	model.put("prevPageImg", contextPath + prevPageImg);
        }
        
        if(StringUtils.hasText(nextPageImg) && nextPageImg.startsWith("/")){
        	model.put("nextPageImg", contextPath + nextPageImg);
        }
        
        if(StringUtils.hasText(lastPageImg) && lastPageImg.startsWith("/")){
        	model.put("lastPageImg", contextPath + lastPageImg);
        }
        
        // SKIP_BODY leaves the tag body unevaluated.
        return SKIP_BODY;
    }
}
