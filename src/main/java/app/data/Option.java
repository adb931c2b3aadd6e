package app.data;

import java.io.Serializable;

public class Option implements Serializable {
	public String optionText;
	public String optionValue;
    public String optionHint;
	
	public Option(String text, String value, String hint) {
		this.optionText   = text;
		this.optionValue   = value;
        this.optionHint=hint;
	}
}
