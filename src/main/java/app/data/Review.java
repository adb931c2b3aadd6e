package app.data;

import java.io.Serializable;

public class Review implements Serializable {
	public String reviewer;
	public String reviewText;
	public String reviewDate;
	
	public Review(String reviewer, String reviewText, String reviewDate) {
		this.reviewer   = reviewer;
		this.reviewText = reviewText;
		this.reviewDate = reviewDate;
	}
}
