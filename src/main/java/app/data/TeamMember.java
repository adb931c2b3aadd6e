package app.data;

import com.multilevelview.models.RecyclerViewItem;

// A member of the downline, one row of the team list (its level and children kept by RecyclerViewItem).
public class TeamMember extends RecyclerViewItem {
	public String name = "";
	public String customerId = "";
	public String premiumStatus = "";
	public String color = "";
	public String consultantNo = "";
	public String instantLevel = "";
	public String personalOrderPoint = "";
	public String groupOrderPoint = "";
	public String firstGenerationCount = "";
	public String hasSubMember = "0";
	public String requestId = "";

	public TeamMember(int level) {
		super(level);
	}
}
