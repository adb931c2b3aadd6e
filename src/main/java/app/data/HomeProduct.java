package app.data;

import java.io.Serializable;

// A product of the home tab's product section; newPrice is the discounted price ("0.00..." when there is none).
public class HomeProduct implements Serializable {
	public String productId;
	public String name;
	public String price;
	public String imageUrl;
	public String newPrice;
	public String currency;
	
	public HomeProduct(String a0,String productId, String name,
					String code, String price, String imageUrl, String currency, String newPrice, String a8) {
		this.productId = productId;
		this.name      = name;
		this.price     = price;
		this.imageUrl  = imageUrl;
		this.newPrice  = newPrice;
		this.currency  = currency;
	}
}
