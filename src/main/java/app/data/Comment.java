package app.data;

import java.io.Serializable;

public class Comment implements Serializable {
	public String author;
	public String body;
	public String timestamp;
    public String replyTo;
	
	public Comment(String ID, String body, String timestamp, String replyTo) {
		this.author  = ID;
		this.body    = body;
		this.timestamp = timestamp;
        this.replyTo=replyTo;
	}
}
