/*
 * Holds one search's conditions in insertion order, a sorting list, and paging that starts at page
 * 1 with 10 rows per page. set and put do the same thing. getMap, keySet and getSortingList return
 * the live collections, so changes made through them change this object. A sorting added first
 * ranks first when OrdersController.search sorts.
 */
package hone.core.jdbc.search;

import hone.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search conditions by key, the sorting list and the paging of one search. It is kept in the
 * session as navigation history, so it is serializable.
 */
public class SearchParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Putting an existing key again replaces its value without moving it, so toString and keySet
	 * keep the first-put order.
	 */
	private Map<String, Object> conditions = new LinkedHashMap<String, Object>();

	private List<Sorting> sortingList = new ArrayList<Sorting>();

	/**
	 * Counted from 1; nothing here rejects zero or negative values.
	 */
	private int currentPage = 1;

	private int volumePerPage = 10;

	/**
	 * Sets the condition value of a key.
	 */
	public void set(String key, Object value) {
		put(key, value);
	}

	public void put(String key, Object value) {
		conditions.put(key, value);
	}

	public Object getObject(String key) {
		return conditions.get(key);
	}

	public Set<String> keySet() {
		return conditions.keySet();
	}

	/**
	 * True when the key holds a value whose text is not blank.
	 */
	public boolean hasTextValue(String key) {
		Object value = conditions.get(key);
		// Text is blank per Spring's hasText, so "  " gives false, while " a " and the number 0
		// (text "0") give true.
		return value != null && StringUtils.hasText(value.toString());
	}

	public Map<String, Object> getMap() {
		return conditions;
	}

	public void addSorting(String sortKey, boolean sortAsc) {
		sortingList.add(new Sorting(sortKey, sortAsc));
	}

	public boolean hasSortingList() {
		return !sortingList.isEmpty();
	}

	public List<Sorting> getSortingList() {
		return sortingList;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getVolumePerPage() {
		return volumePerPage;
	}

	public void setVolumePerPage(int volumePerPage) {
		this.volumePerPage = volumePerPage;
	}

	@Override
	public String toString() {
		return "SearchParameters[conditions=" + conditions + ", sorting=" + sortingList + ", currentPage="
				+ currentPage + ", volumePerPage=" + volumePerPage + "]";
	}
}
