package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Question implements Serializable {
	public String              text;
	public String              prompt;
	public ArrayList<String>  choices;
	public int                 answerIndex;
	public int                 endIndex   = -1;
	public int                 startIndex = -1;
	public String              hint;
	
	public Question(String text, String[] correctAndWrong, int answerIndex, String topic, String hint) {
		this.text      = topic;
		this.prompt    = text;
		this.choices   = !correctAndWrong[0].contentEquals("")?new ArrayList<String>(Arrays.asList(correctAndWrong)):new ArrayList<String>();
		this.answerIndex = answerIndex;
		this.startIndex  = -1;
		this.endIndex    = -1;
		this.hint = hint;
	}
}
