package app.data;

import java.io.Serializable;

public class Score implements Serializable {
	public String scoreName;
	public String scoreValue;
	
	public Score(String name, String value) {
		this.scoreName  = name;
		this.scoreValue = value;
	}
}
