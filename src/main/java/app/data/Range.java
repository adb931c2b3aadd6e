package app.data;

public class Range {
	public String startValue;
	public String endValue;
	public String stepValue;
	
	public Range(String prompt, String startValue, String endValue, String stepValue, String selected) {
		this.startValue  = startValue;
		this.endValue = endValue;
		this.stepValue  = stepValue;
	}

}
