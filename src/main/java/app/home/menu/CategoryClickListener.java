/*
 * Handles a tap on a category row. It stores the tapped position as the adapter's selection and
 * redraws the list so the highlight moves. After a 250 ms delay it opens either the campaign
 * screen or the product screen for that category. MenuTypeOneAdapter creates one listener per
 * bound row, passing in that row's position and category.
 */
package app.home.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.data.HomeCategory;

import tr.brirovex.istanbul.farmasi.app.common.Campaigns;
import tr.brirovex.istanbul.farmasi.app.common.Products;

public class CategoryClickListener implements View.OnClickListener {
    public final MenuTypeOneAdapter adapter;
    public final int position;
    public final HomeCategory category;

    public CategoryClickListener(MenuTypeOneAdapter adapter, int position, HomeCategory category) {
        this.adapter = adapter;
        this.position = position;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // This is set before the refresh so that each onBindViewHolder call during the redraw
        // compares against the new position.
        adapter.selectedPosition = position;
        // refresh the rows so the new selection is highlighted
        adapter.notifyDataSetChanged();
        // The no-argument Handler posts to the calling thread's looper, here the UI thread. The
        // 250 ms wait lets the new highlight be drawn before the next screen starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // "cmp" entries open the campaign list, all others the product list
                if (category.categoryType.contentEquals("cmp")) {
                    adapter.activity.startActivity(
                            new Intent(adapter.activity, Campaigns.class)
                                    .putExtra("title", category.name));
                } else {
                    // The category's own type is forwarded here, while the banner adapters always
                    // send "2".
                    adapter.activity.startActivity(
                            new Intent(adapter.activity, Products.class)
                                    .putExtra("category_id", category.categoryId)
                                    .putExtra("category_type", category.categoryType));
                }
            }
        }, 250);
    }
}
