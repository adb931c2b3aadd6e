package app.data;

import java.io.Serializable;

public class Session implements Serializable {
	public String sessionId;
	public String userId;
	public String startTime;
	public String endTime;
	
	public Session(String sessionId, String   userId, String startTime, String endTime) {
		this.sessionId = sessionId;
		   this.userId= userId;
		this.startTime  = startTime;
		this.endTime    = endTime;
	}
}
