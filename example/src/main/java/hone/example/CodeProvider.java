/*
 * Turns a code group into list-tag codes built from OrdersController's fixed arrays, one new map
 * per entry, with the raw string under "key" and its upper-cased form under "value".
 */
package hone.example;

import hone.online.web.tags.support.ListTagCodeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The codes of a code group: CITY and ITEM, each code a key and a value.
 */
public class CodeProvider implements ListTagCodeProvider {

	public List getCodeList(String codeGroup) {
		List<Map<String, String>> codes = new ArrayList<Map<String, String>>();
		// Only the exact text CITY selects the cities; any other group, null included, falls back
		// to the items, so "Busan" yields key "Busan" and value "BUSAN".
		String[] values = "CITY".equals(codeGroup) ? OrdersController.CITIES : OrdersController.ITEMS;
		for (String value : values) {
			Map<String, String> code = new HashMap<String, String>();
			code.put("key", value);
			code.put("value", value.toUpperCase());
			codes.add(code);
		}
		return codes;
	}
}
