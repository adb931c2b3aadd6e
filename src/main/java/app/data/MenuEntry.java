package app.data;

import java.io.Serializable;

// One entry of the side menu: its action code, title, badge count, icon and category.
public class MenuEntry implements Serializable {
	public String type;
	public String title;
	public String badge;
	public String imageUri;
	public String categoryId;

	public MenuEntry(String id, String type, String title, String badge, String imageUri, String categoryId,
					 String a6, String a7) {
		this.type       = type;
		this.title      = title;
		this.badge      = badge;
		this.imageUri   = imageUri;
		this.categoryId = categoryId;
	}
}
