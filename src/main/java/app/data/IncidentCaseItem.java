package app.data;

// One support case: the five columns of the cases table.
public class IncidentCaseItem {
	public String top1;
	public String top2;
	public String top3;
	public String top4;
	public String top5;

	public IncidentCaseItem(String top1, String top2, String top3, String top4, String top5) {
		this.top1 = top1;
		this.top2 = top2;
		this.top3 = top3;
		this.top4 = top4;
		this.top5 = top5;
	}
}
