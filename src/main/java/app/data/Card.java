package app.data;

import java.io.Serializable;

public class Card implements Serializable {
	public String holderName;
	public String cardNumber;
	public String expiryDate;
	
	public Card(String holder,String number, String expiry) {
		this.holderName = holder;
		this.cardNumber = number;
		this.expiryDate = expiry;
	}
	public String getExpiryDate(){
		return expiryDate;
	}
	public String getCardNumber(){
		return cardNumber;
	}
}
