/*
 * Immutable, serializable pair of a property name and a direction, kept in SearchParameters'
 * sorting list; toString gives text such as "qty DESC", with the key as given.
 */
package hone.core.jdbc.search;

import java.io.Serializable;

/**
 * One sort key and its direction.
 */
public class Sorting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sortKey;

	private final boolean sortAsc;

	public Sorting(String sortKey, boolean sortAsc) {
		this.sortKey = sortKey;
		this.sortAsc = sortAsc;
	}

	public String getSortKey() {
		return sortKey;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	@Override
	public String toString() {
		return sortKey + (sortAsc ? " ASC" : " DESC");
	}
}
