package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {
	public String title;
	public String url;
	public ArrayList<Object> items;
	
	public Playlist(String title, String url, ArrayList<Object> items) {
		this.title = title;
		this.url   = url;
		this.items = items;
	}
}
