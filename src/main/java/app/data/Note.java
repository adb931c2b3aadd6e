package app.data;

import java.io.Serializable;

public class Note implements Serializable {
	public String noteTitle;
	public String noteBody;
	
	public Note(String noteTitle, String noteBody) {
		this.noteTitle = noteTitle;
		this.noteBody  = noteBody;
	}
}
