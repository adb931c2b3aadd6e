package app.data;

import java.io.Serializable;

public class Product implements Serializable {
	public String productName;
	public String sku;
	public String price;
	
	public Product(String productName, String sku, String price) {
		this.productName = productName;
		this.sku         = sku;
		this.price       = price;
	}
}
