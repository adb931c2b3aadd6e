package app.data;

import java.io.Serializable;

public class Event implements Serializable {
	public String eventName;
	public String venue;
	public String eventDate;
	
	public Event(String name, String id, String description, String date, String type) {
		this.eventName  = name;
		this.venue= description;
		this.eventDate   = date;
	}
}
