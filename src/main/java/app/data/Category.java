package app.data;

import java.io.Serializable;
import java.util.ArrayList;

// A product category of the categories tab: "0" sub-categories makes it a leaf that opens its products.
public class Category implements Serializable {
	public String id;
	public String name;
	public String subCategoryCount;
	public String imageUrl;
	public ArrayList<Link> subCategories;

	public Category(String id, String name, String subCategoryCount, String imageUrl, ArrayList<Link> subCategories) {
		this.id = id;
		this.name = name;
		this.subCategoryCount = subCategoryCount;
		this.imageUrl = imageUrl;
		this.subCategories = subCategories;
	}
}
