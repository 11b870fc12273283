/*
 * Mutable bean with a no-argument constructor and setters, so Spring's data binder can fill it
 * from request parameters in OrdersController.save, while the four-argument constructor builds the
 * static sample orders.
 */
package hone.example;

/**
 * One order of the example's in-memory data, and the command that save binds.
 */
public class Order {

	private int id;

	private String item;

	private String city;

	/**
	 * The sample data sets it to twice the id, so order 7 has qty 14.
	 */
	private int qty;

	public Order() {
	}

	public Order(int id, String item, String city, int qty) {
		this.id = id;
		this.item = item;
		this.city = city;
		this.qty = qty;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}
}
