// Stand-in for library MultiLevelRecyclerView (com.muditsen.multilevelrecyclerview:multilevelview), not served.
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/** A RecyclerView whose rows open (their children shown under them) and close. */
public class MultiLevelRecyclerView extends RecyclerView {
    private MultiLevelAdapter adapter;
    private boolean toggleItemOnClick = true;

    public MultiLevelRecyclerView(Context context) {
        super(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (!(adapter instanceof MultiLevelAdapter)) throw new IllegalStateException("Please set instance of MultiLevelAdapter");
        this.adapter = (MultiLevelAdapter) adapter;
        super.setAdapter(adapter);
    }

    /** The rows handle their own clicks: a tap on a row no longer opens or closes it. */
    public void removeItemClickListeners() {
        toggleItemOnClick = false;
    }

    /** Opens the row at position (its children inserted under it) or closes it (its open descendants removed). */
    public void toggleItemsGroup(int position) {
        if (position < 0 || adapter == null) return;
        List<RecyclerViewItem> items = adapter.getRecyclerViewItemList();
        RecyclerViewItem item = items.get(position);
        if (item.isExpanded()) {
            item.setExpanded(false);
            int end = position + 1;
            while (end < items.size() && items.get(end).getLevel() > item.getLevel()) {
                items.get(end).setExpanded(false);
                end++;
            }
            items.subList(position + 1, end).clear();
            adapter.notifyItemRangeRemoved(position + 1, end - position - 1);
        } else {
            item.setExpanded(true);
            List<RecyclerViewItem> children = item.getChildren();
            items.addAll(position + 1, children);
            adapter.notifyItemRangeInserted(position + 1, children.size());
        }
        adapter.notifyItemChanged(position);
    }
}
