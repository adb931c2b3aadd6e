package app.data;

import java.io.Serializable;

public class Step implements Serializable {
	public String stepName;
	public String stepAction;
	public String stepTarget;
	public Step(String id, String name, String action, String party) {
		this.stepName  = name;
				this.stepAction        = action;
        this.stepTarget          = party;
	}
}
