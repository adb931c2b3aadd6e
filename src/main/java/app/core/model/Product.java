package app.core.model;

import java.io.Serializable;

// One product of a product list: id, title, points (also its rating), old and new price, currency, number, image.
public class Product implements Serializable {
	public String id;
	public String title;
	public String point;
	public String pastPrice;
	public String newPrice;
	public String currency;
	public String number;
	public String imageUrl;

	public Product(String id, String title, String point, String pastPrice, String newPrice, String currency,
				   String number, String imageUrl, String a8, String a9) {
		this.id        = id;
		this.title     = title;
		this.point     = point;
		this.pastPrice = pastPrice;
		this.newPrice  = newPrice;
		this.currency  = currency;
		this.number    = number;
		this.imageUrl  = imageUrl;
	}
}
