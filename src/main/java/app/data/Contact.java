package app.data;

import java.io.Serializable;

public class Contact implements Serializable {
	public String firstName;
	public String lastName;
	
	public Contact(String firstName, String lastName, String phone) {
		this.firstName = firstName;
		this.lastName  = lastName;
	}
}
