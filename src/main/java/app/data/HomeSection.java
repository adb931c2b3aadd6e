package app.data;

import java.io.Serializable;
import java.util.ArrayList;

// One section of the home tab: its type ("1" categories, "2"/"5" banners, "3" category tiles, "4" products),
// its title and its items.
public class HomeSection implements Serializable {
	public String type;
	public String title;
	public ArrayList<Object> items;
	
	public HomeSection(String type, String title, ArrayList<Object> items) {
		this.type  = type;
		this.title = title;
		this.items = items;
	}
}
