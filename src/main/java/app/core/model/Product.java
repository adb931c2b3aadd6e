package app.core.model;

import java.io.Serializable;

// A product row of a product list: the new products list sends 13 fields; Products and the home tab 10
// (id, title, points (also its rating), old and new price, currency, number, image).
public class Product implements Serializable {
	public String id;
	public String code;
	public String title;
	public String imageUrl;
	public String price;
	public String newPrice;
	public String discountPercent;
	public String ratingText;
	public String count;
	public String point;
	public String pastPrice;
	public String currency;
	public String number;

	public Product(String id, String code, String title, String imageUrl, String price, String newPrice,
				   String discountPercent, String ratingText, String count, String currency, String point,
				   String categoryId, String stock) {
		this.id              = id;
		this.code            = code;
		this.title           = title;
		this.imageUrl        = imageUrl;
		this.price           = price;
		this.newPrice        = newPrice;
		this.discountPercent = discountPercent;
		this.ratingText      = ratingText;
		this.count           = count;
	}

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
