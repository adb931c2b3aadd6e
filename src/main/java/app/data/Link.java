package app.data;

import java.io.Serializable;

public class Link implements Serializable {
	public String linkUrl;
	public String linkText;
	
	public Link(String linkUrl, String linkText) {
		this.linkUrl  =linkUrl;
		this.linkText= linkText;
	}
}
