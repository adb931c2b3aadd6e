package app.data;

// One row of the dashboard's content list: a title row (type "0") or a ranking row.
public class ProductItem {
	public String type;
	public String number;
	public String color;
	public String name;
	public String titleColor;
	public String title;

	public ProductItem(String type, String number, String color, String name, String titleColor, String title, String extra1, String extra2) {
		this.type       = type;
		this.number     = number;
		this.color      = color;
		this.name       = name;
		this.titleColor = titleColor;
		this.title      = title;
	}
}
