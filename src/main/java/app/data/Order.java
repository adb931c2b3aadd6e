package app.data;

import java.io.Serializable;

public class Order implements Serializable {
	public String orderId;
	public String customer;
	public String total;
	
	public Order(String orderId, String customer, String total, String status) {
		this.orderId  = orderId;
		this.customer = customer;
		this.total    = total;
	}
}
