package app.data;

import java.io.Serializable;

// A line of the quick cart: the product, its unit price and the count ordered (stock limit not kept).
public class CartItem implements Serializable {
	public String itemId;
	public String productCode;
	public String code;
	public String name;
	public String imageUrl;
	public String price;
	public String currency;
	public String count;

	public CartItem(String itemId, String productCode, String code, String name, String imageUrl,
					String price, String currency, String count, String limit) {
		this.itemId = itemId;
		this.productCode = productCode;
		this.code = code;
		this.name = name;
		this.imageUrl = imageUrl;
		this.price = price;
		this.currency = currency;
		this.count = count;
	}
}
