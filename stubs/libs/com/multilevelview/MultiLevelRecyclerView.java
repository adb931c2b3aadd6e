// stand-in for library MultiLevelRecyclerView (com.muditsen.multilevelrecyclerview:multilevelview 1.0.0), not served
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/** A recycler view whose rows open and close their children's rows. */
public class MultiLevelRecyclerView extends RecyclerView {

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app handles the rows' clicks itself. */
    public void removeItemClickListeners() {
    }

    /** Opens the row's children under it, or closes them (and their own open children). */
    public void toggleItemsGroup(int position) {
        MultiLevelAdapter adapter = (MultiLevelAdapter) getAdapter();
        List<RecyclerViewItem> rows = adapter.getRecyclerViewItemList();
        RecyclerViewItem item = rows.get(position);
        if (item.isExpanded()) {
            int end = position + 1;
            while (end < rows.size() && rows.get(end).getLevel() > item.getLevel()) rows.get(end++).setExpanded(false);
            rows.subList(position + 1, end).clear();
            item.setExpanded(false);
            adapter.notifyItemRangeRemoved(position + 1, end - position - 1);
        } else if (item.hasChildren()) {
            rows.addAll(position + 1, item.getChildren());
            item.setExpanded(true);
            adapter.notifyItemRangeInserted(position + 1, item.getChildren().size());
        }
        adapter.notifyItemChanged(position);
    }
}
