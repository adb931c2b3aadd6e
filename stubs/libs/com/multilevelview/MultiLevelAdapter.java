// stand-in for library MultiLevelRecyclerView (com.muditsen.multilevelrecyclerview:multilevelview 1.0.0), not served
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/** An adapter over the shown rows of a multi-level list (the list it is given, changed in place as groups open). */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter {
    private List<RecyclerViewItem> recyclerViewItems;

    public MultiLevelAdapter(List<RecyclerViewItem> recyclerViewItems) {
        this.recyclerViewItems = recyclerViewItems;
    }

    public List<RecyclerViewItem> getRecyclerViewItemList() { return recyclerViewItems; }

    public void setRecyclerViewItemList(List<RecyclerViewItem> items) { recyclerViewItems = items; }

    @Override
    public int getItemCount() { return recyclerViewItems.size(); }
}
