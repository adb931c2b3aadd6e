package app.data;

import java.io.Serializable;

// A payment method of the checkout.
public class PaymentInfo implements Serializable {
	public String name;
	public String description;
	public String iconUrl;
	public String paymentOptionId;
	public String paymentType;
	public String provider;

	public PaymentInfo(String name, String description, String iconUrl, String paymentOptionId, String paymentType,
					   String provider) {
		this.name            = name;
		this.description     = description;
		this.iconUrl         = iconUrl;
		this.paymentOptionId = paymentOptionId;
		this.paymentType     = paymentType;
		this.provider        = provider;
	}
}
