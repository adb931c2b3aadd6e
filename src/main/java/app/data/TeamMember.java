package app.data;

import com.multilevelview.models.RecyclerViewItem;

// One member of the team tree (points as the list sends them, hasSubMembers "1"/"0").
public class TeamMember extends RecyclerViewItem {
    public String name, customerId, premiumStatus, color, consultantNo, instantLevel, personalPoints, groupPoints,
            firstGenerationCount, hasSubMembers, requestId;

    public TeamMember(int level) {
        super(level);
    }
}
