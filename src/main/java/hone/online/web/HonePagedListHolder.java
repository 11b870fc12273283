/*
 * Adapts Spring's PagedListHolder to a source list that holds only the current page's rows, while
 * the total row count is kept apart in listSize. Paging values come from SearchParameters at
 * construction. Page numbers are one-based for callers and zero-based in the superclass, and
 * pageListMode picks how the window of page links is placed.
 */
package hone.online.web;

import hone.core.jdbc.search.SearchParameters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.support.PagedListHolder;

/**
 * PagedListHolder 확장.
 * 
 */
public class HonePagedListHolder extends PagedListHolder {

	private static final long serialVersionUID = 4084339682871052937L;

	public final static int PAGE_LIST_FOCUS_MODE = 0;

	public final static int PAGE_LIST_BLOCK_MODE = 1;

	private SearchParameters searchParameters;

	private int pageListMode = PAGE_LIST_FOCUS_MODE;

	private int listSize = 0;

	public void setPageListMode(int pageListMode) {
		this.pageListMode = pageListMode;
	}

	public int getPageListMode() {
		return pageListMode;
	}

	public HonePagedListHolder(List source, SearchParameters searchParameters) {
		super(source);
		listSize = source.size();
		this.searchParameters = searchParameters;
		setPageInfo(searchParameters);
	}

	public HonePagedListHolder(List source, int size,
			SearchParameters searchParameters) {
		super(source);
		listSize = size;
		this.searchParameters = searchParameters;
		setPageInfo(searchParameters);
	}

	private void setPageInfo(SearchParameters searchCondition) {
		// 1부터 시작해야함
		setPage(searchCondition.getCurrentPage());
		// Set after the page because Spring's setPageSize resets the page to 0 unless a page was
		// set first.
		setPageSize(searchCondition.getVolumePerPage());
	}

	public List getPageList() {
		int lastIndex = getPageSize();
		List source = getSource();
		if (lastIndex > source.size()) {
			lastIndex = source.size();
		}
		// Starts at 0 since the source holds only the current page's rows.
		return source.subList(0, lastIndex);
	}

	public int getPageItemCount() {
		if (getSource() == null) {
			return 0;
		}
		return getSource().size();
	}

	public int getNrOfElements() {
		return listSize;
	}

	public int getPageCount() {
		int nrOfPages = getNrOfElements() / getPageSize();
		// Rounds up: 23 rows at 10 per page gives 2 + 1 = 3 pages.
		return (getNrOfElements() % getPageSize() > 0) ? nrOfPages + 1
				: nrOfPages;
	}

	public int getFirstElementOnPage() {
		int firstPage = getPageSize() * super.getPage();
		return (firstPage < 0) ? 0 : firstPage;
	}

	public int getLastElementOnPage() {
		if (super.getPage() < 0) {
			return 0;
		}
		int endIndex = getPageSize() * getPage();
		int size = getNrOfElements();
		// The one-based page times the size is the exclusive end: page 3, size 10 and 23 rows give
		// min(30, 23) - 1 = 22.
		return ((endIndex > size) ? size : endIndex) - 1;
	}

	public int getPage() {
		return super.getPage() + 1;
	}

	public int getFirstLinkedPage() {
		if (getPageCount() <= 0) {
			return 0;
		}
		int firstLinkPage = 1;
		if (pageListMode == PAGE_LIST_FOCUS_MODE) {
			// Centres on the current page: zero-based page 6 with 10 links gives 6 - 5 + 1 = 2,
			// and the check below pulls the window back so it ends at the last page.
			firstLinkPage = Math.max(1, super.getPage() - getMaxLinkedPages()
					/ 2 + 1);
			if (firstLinkPage + getMaxLinkedPages() > getPageCount()) {
				firstLinkPage = Math.max(1, getPageCount()
						- getMaxLinkedPages() + 1);
			}
		} else {
			// Fixed blocks: with 10 links, pages 13 and 20 both start at 11.
			int pageMod = getPage() % getMaxLinkedPages();
			if (pageMod > 0) {
				firstLinkPage = (getPage() - pageMod) + 1;
			} else {
				// 나머지가 0이면 블록의 마지막 페이지이므로 블록 시작 페이지로 조정함
				firstLinkPage = (getPage() - getMaxLinkedPages()) + 1;
			}
			firstLinkPage = Math.max(1, firstLinkPage);
		}
		return firstLinkPage;
	}

	public int getLastLinkedPage() {
		return Math.min(getFirstLinkedPage() + getMaxLinkedPages() - 1,
				getPageCount());
	}

	public void setPage(int page) {
		super.setPage(page - 1);
	}

	public SearchParameters getSearchParameters() {
		return searchParameters;
	}

	public Map getCondition() {
		return searchParameters.getMap();
	}
}
