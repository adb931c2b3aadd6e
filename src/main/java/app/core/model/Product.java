package app.core.model;

import java.io.Serializable;

// A product row of a product list (the new products list sends 13 fields).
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
}
