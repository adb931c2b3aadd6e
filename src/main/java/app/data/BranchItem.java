package app.data;

import java.io.Serializable;
import java.util.ArrayList;

// A delivery option of the checkout (a cargo company or a pickup), with the branches to pick from if it has any.
public class BranchItem implements Serializable {
	public String name;
	public String price;
	public String imageUrl;
	public String id;
	public String fileUrl;
	public String validity;
	public String additionalUrl;
	public String type;
	public ArrayList<Score> scores;
	public int selectedScoreIndex = -1;

	public BranchItem(String name, String price, String imageUrl, String id, String fileUrl, String validity,
					  String additionalUrl, String type, ArrayList<Score> scores) {
		this.name          = name;
		this.price         = price;
		this.imageUrl      = imageUrl;
		this.id            = id;
		this.fileUrl       = fileUrl;
		this.validity      = validity;
		this.additionalUrl = additionalUrl;
		this.type          = type;
		this.scores        = scores;
	}
}
