package app.data;

import java.io.Serializable;

public class Account implements Serializable {
	public String name;
	public String code;
	public String status;
	
	public Account(String name, String code, String status, String type) {
		this.name   = name;
		this.code   = code;
		this.status = status;
	}
}
