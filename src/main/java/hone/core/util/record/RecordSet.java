/*
 * An ArrayList of Records with no added behaviour; OrdersController.excel fills one with a
 * MapRecord per order.
 */
package hone.core.util.record;

import java.util.ArrayList;

/**
 * A list of records, such as the rows of a query.
 */
public class RecordSet extends ArrayList<Record> {

	private static final long serialVersionUID = 1L;
}
