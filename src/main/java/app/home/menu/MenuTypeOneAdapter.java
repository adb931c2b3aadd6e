/*
 * Shows category names as a single-choice list, with selectedPosition holding the highlighted row
 * and starting at the first. CategoryClickListener changes selectedPosition and calls
 * notifyDataSetChanged. Each bind then compares its own position with that value to choose
 * selected state and bold-italic or normal style.
 */
package app.home.menu;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.HomeCategory;

import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.R;

public class MenuTypeOneAdapter extends RecyclerView.Adapter {
    /**
     * This is an index into items, not a category id. With an empty list no row matches it.
     */
    public int selectedPosition = 0;
    public ArrayList<HomeCategory> items;
    public Activity activity;

    public MenuTypeOneAdapter(Activity activity, ArrayList<HomeCategory> items) {
        this.activity = activity;
        this.items = items;
        selectedPosition = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuTypeOneViewHolder(ApiClient.inflate(parent, R.layout.c_item_menu_type1_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MenuTypeOneViewHolder viewHolder = (MenuTypeOneViewHolder) holder;
        final HomeCategory category = items.get(position);

        viewHolder.nameView.setText(category.name);
        // The listener keeps this bind-time index, which stays correct only while items is not
        // changed without rebinding the rows.
        viewHolder.rootView.setOnClickListener(new CategoryClickListener(this, position, category));

        // Both branches set the selected state and the typeface, so a recycled holder loses any
        // highlight left from an earlier row.
        if (selectedPosition == position) {
            viewHolder.nameView.setSelected(true);
            viewHolder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            viewHolder.nameView.setSelected(false);
            viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MenuTypeOneViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public LinearLayout rootView;

        public MenuTypeOneViewHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            rootView = (LinearLayout) itemView.findViewById(R.id.lay_root);
        }
    }
}
