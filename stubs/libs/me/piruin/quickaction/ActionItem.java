// Stand-in for QuickAction's ActionItem (me.piruin:quickaction, not served by any registry).
package me.piruin.quickaction;

/** One entry of a QuickAction: an id and a title; a sticky item keeps the popup open when clicked. */
public class ActionItem {
    final int actionId;
    final String title;
    boolean sticky;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}
