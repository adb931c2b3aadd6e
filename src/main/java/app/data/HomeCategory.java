package app.data;

import java.io.Serializable;

// A category of the home tab's category section; the type "cmp" stands for the campaigns.
public class HomeCategory implements Serializable {
	public String categoryId;
	public String name;
	public String categoryType;
	
	public HomeCategory(String categoryId, String name, String categoryType) {
		this.categoryId   = categoryId;
		this.name         = name;
		this.categoryType = categoryType;
	}
}
