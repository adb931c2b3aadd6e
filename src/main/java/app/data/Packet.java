package app.data;

import java.io.Serializable;

// A package offered as one product: its name, code, price with its unit, image and the product it opens.
public class Packet implements Serializable {
	public String productId;
	public String name;
	public String code;
	public String price;
	public String priceUnit;
	public String imageUrl;

	public Packet(String productId, String name, String code, String price, String priceUnit, String imageUrl,
				  String a6, String a7, String a8) {
		this.productId = productId;
		this.name      = name;
		this.code      = code;
		this.price     = price;
		this.priceUnit = priceUnit;
		this.imageUrl  = imageUrl;
	}
}
