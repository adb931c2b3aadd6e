package app.data;

import java.io.Serializable;

public class Credential implements Serializable {
	public String username;
	public String secret;
	
	public Credential(String username, String secret) {
		this.username = username;
		this.secret   = secret;
	}
}
