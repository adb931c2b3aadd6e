package app.data;

import java.io.Serializable;

public class Address implements Serializable {
	public String street;
	public String city;
	
	public Address(String postalCode, String country, String street, String city) {
		this.street = street;
		this.city   = city;
	}
}
