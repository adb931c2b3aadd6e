package app.data;

import java.io.Serializable;

public class Product implements Serializable {
	public String productName;
	public String sku;
	public String price;
	// online catalogue product (OnlineCatalog)
	public String id;
	public String discount;
	public String title;
	public String name;
	public String newPrice;
	public String code;
	public String imageUrl;
	
	// a category tile of the home tab: productName holds the category id, sku its name and price its image URL
	public Product(String productName, String sku, String price) {
		this.productName = productName;
		this.sku         = sku;
		this.price       = price;
	}

	// the catalogue's 16 fields: id, discount, title, name, price, new price, code, image URL; the rest unused
	public Product(String id, String discount, String title, String name, String price, String newPrice, String code, String imageUrl,
				   String f8, String f9, String f10, String f11, String f12, String f13, String f14, String f15) {
		this.id       = id;
		this.discount = discount;
		this.title    = title;
		this.name     = name;
		this.price    = price;
		this.newPrice = newPrice;
		this.code     = code;
		this.imageUrl = imageUrl;
	}
}
