package app.data;

import java.io.Serializable;

public class Rating implements Serializable {
	public String ratingValue;
	public String ratingScale;
	public String ratingSource;
	public String ratingNote;
	
	public Rating(String category, String running, String total, String score, String date,
                  String swim, String note) {
		this.ratingValue = total;
		this.ratingScale = score;
		this.ratingSource = date;
		this.ratingNote=note;
										}
}
