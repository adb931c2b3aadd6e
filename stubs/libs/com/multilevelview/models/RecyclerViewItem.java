// Stand-in for library MultiLevelRecyclerView (com.muditsen.multilevelrecyclerview:multilevelview), not served.
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

/** One row of a multi-level list: its level (0 = top), its children and whether they are shown. */
public class RecyclerViewItem {
    private List<RecyclerViewItem> children = new ArrayList<>();
    private int level;
    private boolean expanded = false;

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    public void addChildren(List<RecyclerViewItem> children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
