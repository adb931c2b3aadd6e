package app.data;

import java.io.Serializable;

public class Pin implements Serializable {
	public String pinCode;
	public String pinLabel;
	public String pinColor;
	public String pinId;
    
    public Pin(String id, String code, String time, String purpose) {
		this.pinCode = code;
    		this.pinLabel  = purpose;
        this.pinColor = time;
		this.pinId = id;

	}
}
