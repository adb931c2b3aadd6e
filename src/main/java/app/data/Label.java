package app.data;

public class Label {
	public String labelText;
	public String labelColor;
	public String labelSize;
	
	public Label(String name, String symbol, String value, String code, String image) {
		this.labelText  = symbol;
		this.labelColor   = value;
		this.labelSize  = code;
	}
}
