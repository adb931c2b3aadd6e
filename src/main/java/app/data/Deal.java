package app.data;

import java.io.Serializable;

public class Deal implements Serializable {
	public String dealName;
	public String dealCode;
	public String discount;
    public String expiry;
	
	public Deal(String  name, String dealDescription, String dealDate, String start, String code) {
		this.dealName  = name;
		this.dealCode = dealDescription;
		this.discount   = dealDate;
        this.expiry   = start;
	}
}
