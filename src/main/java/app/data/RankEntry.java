package app.data;

import java.io.Serializable;

// One row of the top-100 ranking: the member's name and the row's background colour (hex, without alpha).
public class RankEntry implements Serializable {
	public String name;
	public String color;
	
	public RankEntry(String rank, String memberNumber, String name, String color) {
		this.name  = name;
		this.color = color;
	}
}
