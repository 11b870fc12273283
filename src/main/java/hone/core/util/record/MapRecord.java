/*
 * A HashMap that is also a Record. getString(key) uses a null default, and any non-null value is
 * turned into text with toString, so Integer 5 gives "5".
 */
package hone.core.util.record;

import java.util.HashMap;

/**
 * The plain Record, backed by a HashMap.
 */
public class MapRecord extends HashMap<String, Object> implements Record {

	private static final long serialVersionUID = 1L;

	@Override
	public String getString(String key) {
		return getString(key, null);
	}

	@Override
	public String getString(String key, String defaultValue) {
		Object value = get(key);
		return (value == null) ? defaultValue : value.toString();
	}
}
