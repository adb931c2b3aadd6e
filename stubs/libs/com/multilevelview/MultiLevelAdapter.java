// Stand-in for library MultiLevelRecyclerView (com.muditsen.multilevelrecyclerview:multilevelview), not served.
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/** Adapter over the rows shown; MultiLevelRecyclerView inserts and removes children in this same list. */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter {
    private List<RecyclerViewItem> recyclerViewItemList;

    @SuppressWarnings("unchecked")
    public MultiLevelAdapter(List<?> recyclerViewItems) {
        this.recyclerViewItemList = (List<RecyclerViewItem>) recyclerViewItems;
    }

    public List<RecyclerViewItem> getRecyclerViewItemList() {
        return recyclerViewItemList;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItemList.size();
    }
}
