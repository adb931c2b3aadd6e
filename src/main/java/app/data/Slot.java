package app.data;

import java.io.Serializable;

public class Slot implements Serializable {
	public String slotName;
	public String slotValue;
	
	public Slot(String slotName, String slotValue, String start, String end) {
		this.slotName  = slotName;
        this.slotValue       = slotValue;
	}
}
