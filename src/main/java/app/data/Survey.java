package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable {
	public String surveyId;
	public String surveyTitle;
	public String startDate;
	public String endDate;
	public ArrayList<Option> options;
	public String description;
	public int responseCount;
	
	public Survey(String id, String title, String owner, String startDate, String endDate,
				  String description, ArrayList<Option> questions) {
		this.surveyId   = id;
		this.surveyTitle  = title;
		this.startDate    = startDate;
		this.endDate      = endDate;
		this.options = questions;
		this.description     = description;
		this.responseCount = 0;
	}
}
