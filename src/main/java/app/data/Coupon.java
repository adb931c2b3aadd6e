package app.data;

import java.io.Serializable;

public class Coupon implements Serializable {
	public String couponCode;
	public String couponName;
	public String couponValue;
	public String couponExpiry;
	
	public Coupon(String code, String  code2, String name, String value, String expiry,
				  String scope, String minRequirement,String validityRequirement,String maxUses,String usageCount) {
		this.couponCode   = code2;
		this.couponName  = name;
		this.couponValue = value;
		this.couponExpiry   = expiry;
	}
}
