package app.data;

import java.io.Serializable;

public class Ticket implements Serializable {
	public String subject;
	public String reference;
	public String priority;
	
	public Ticket(String subject, String reference, String priority) {
		this.subject   = subject;
		this.reference = reference;
		this.priority  = priority;
	}
}
