package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Path implements Serializable {
	public String pathId;
	public String pathName;
	public String title;
	public String subtitle;
	public ArrayList<Card> steps;
	public String pathDescription;
	public String pathNote;
	public String code;
	public int currentIndex=0;
	
	public Path(String id, String name, String rates, String transferRates, String monthly,String code,
				String date, ArrayList<Card> items) {
		this.pathId = id;
		this.pathName   = name;
		this.title=rates;
		this.subtitle=transferRates;
		this.pathDescription   = monthly;
		this.pathNote   = date;
		this.code = code;
		this.steps          = items;
		currentIndex=0;
	}
	public String getCode(){
		return code;
	}
	public String getTitle(){
		if (currentIndex>0){
			Card choice=steps.get(currentIndex);
			return choice.getExpiryDate();
		}
		else
			return title;
	}
	public String getSubtitle(){
		if (currentIndex>0){
			Card choice=steps.get(currentIndex);
			return choice.getCardNumber();
		}
		else
			return subtitle;
	}
}
