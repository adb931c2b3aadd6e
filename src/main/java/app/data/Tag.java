package app.data;

import java.io.Serializable;

public class Tag implements Serializable {
	public String tagName;
	public String tagColor;
	
	public Tag(String tagName, String tagColor) {
		this.tagName   = tagName;
		this.tagColor = tagColor;
	}
}
