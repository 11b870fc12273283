/*
 * Checks HonePagedListHolder's arithmetic for a page of ten elements out of a larger total, with
 * the current page taken from SearchParameters. In the default focus mode, ten linked pages centre
 * on the current page and shift to stay inside the page range. In block mode, the linked pages are
 * the fixed block of ten that holds the current page.
 */
package hone.online.web;

import static org.junit.Assert.assertEquals;
import hone.core.jdbc.search.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * J8: a page of a larger result, its counts and its linked pages.
 */
public class HonePagedListHolderTest {

	private HonePagedListHolder holder(int page, int total) {
		SearchParameters parameters = new SearchParameters();
		parameters.setCurrentPage(page);
		// The list is only the current page's ten elements; the total says how many exist in all,
		// so 45 make 5 pages.
		return new HonePagedListHolder(new ArrayList<Integer>(Collections.nCopies(10, 0)), total, parameters);
	}

	@Test
	public void countsAndElementsOfThePage() {
		HonePagedListHolder holder = holder(3, 45);
		assertEquals(3, holder.getPage());
		assertEquals(5, holder.getPageCount());
		// Element positions start at zero: page 3 starts at (3 - 1) * 10 = 20 and ends at 29, and
		// the last page of 45 ends at 44.
		assertEquals(20, holder.getFirstElementOnPage());
		assertEquals(29, holder.getLastElementOnPage());
		assertEquals(10, holder.getPageList().size());

		HonePagedListHolder lastPage = holder(5, 45);
		assertEquals(44, lastPage.getLastElementOnPage());
	}

	@Test
	public void focusModeCentresTheCurrentPage() {
		HonePagedListHolder holder = holder(7, 200);
		// Page 7 of 20 pages: five pages before it gives 2, and ten links end at 11.
		assertEquals(2, holder.getFirstLinkedPage());
		assertEquals(11, holder.getLastLinkedPage());

		HonePagedListHolder nearTheEnd = holder(19, 200);
		// A window centred on page 19 would run past page 20, so it is moved back to pages 11
		// through 20.
		assertEquals(11, nearTheEnd.getFirstLinkedPage());
		assertEquals(20, nearTheEnd.getLastLinkedPage());
	}

	@Test
	public void blockModeLinksTheBlockOfTheCurrentPage() {
		HonePagedListHolder holder = holder(13, 250);
		holder.setPageListMode(HonePagedListHolder.PAGE_LIST_BLOCK_MODE);
		// Page 13 lies in the block 11 to 20, and so does page 20 below.
		assertEquals(11, holder.getFirstLinkedPage());
		assertEquals(20, holder.getLastLinkedPage());

		HonePagedListHolder lastOfBlock = holder(20, 250);
		lastOfBlock.setPageListMode(HonePagedListHolder.PAGE_LIST_BLOCK_MODE);
		assertEquals(11, lastOfBlock.getFirstLinkedPage());

		HonePagedListHolder lastBlock = holder(23, 250);
		lastBlock.setPageListMode(HonePagedListHolder.PAGE_LIST_BLOCK_MODE);
		// 250 elements make 25 pages, so the last block ends at 25 instead of 30.
		assertEquals(25, lastBlock.getLastLinkedPage());
	}

	@Test
	public void anEmptyResultHasNoPages() {
		HonePagedListHolder holder = holder(1, 0);
		// No elements means zero pages, and the linked-page and element getters give 0 instead of
		// page 1 values.
		assertEquals(0, holder.getPageCount());
		assertEquals(0, holder.getFirstLinkedPage());
		assertEquals(0, holder.getLastElementOnPage());
	}
}
