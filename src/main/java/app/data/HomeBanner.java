package app.data;

import java.io.Serializable;

// A banner of the home tab: its image and the category it opens.
public class HomeBanner implements Serializable {
	public String imageUrl;
	public String categoryId;
	
	public HomeBanner(String imageUrl, String categoryId, String sectionType) {
		this.imageUrl   = imageUrl;
		this.categoryId = categoryId;
	}
}
