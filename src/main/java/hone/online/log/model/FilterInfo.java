/*
 * Serializable bean with no logic of its own: three strings that a caller sets and reads. Nothing
 * here checks that the level is a known level name or that the key exists in the MDC.
 */
package hone.online.log.model;

import java.io.Serializable;

/**
 * One dynamic filter: the MDC key and value it matches, and the level it lets through.
 */
public class FilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filterKey;

	private String filterValue;

	private String filterLevel;

	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public String getFilterLevel() {
		return filterLevel;
	}

	public void setFilterLevel(String filterLevel) {
		this.filterLevel = filterLevel;
	}
}
