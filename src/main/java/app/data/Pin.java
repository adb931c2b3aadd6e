package app.data;

import java.io.Serializable;

// A pinned shortcut of the home tab's right panel: title, icon, action code (e.g. PREPORDERHISTORY) and the id it opens.
public class Pin implements Serializable {
	public String title;
	public String iconUrl;
	public String action;
	public String id;
    
    public Pin(String id, String title, String action, String iconUrl) {
		this.title = title;
    		this.iconUrl  = iconUrl;
        this.action = action;
		this.id = id;

	}
}
