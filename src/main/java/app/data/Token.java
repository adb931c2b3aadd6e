package app.data;

import java.io.Serializable;

public class Token implements Serializable {
	public String tokenValue;
	public String tokenType;
	
	public Token(String tokenValue, String tokenKey, String tokenType) {
		this.tokenValue = tokenValue;
		this.tokenType   = tokenType;
	}
}
