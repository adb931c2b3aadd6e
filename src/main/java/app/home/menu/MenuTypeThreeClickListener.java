/*
 * Handles a tap on a menu row by waiting 250 milliseconds, then starting the Products activity
 * from the adapter's activity with the row product's productName as the category_id extra.
 */
package app.home.menu;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.data.Product;

import tr.brirovex.istanbul.farmasi.app.common.Products;

public class MenuTypeThreeClickListener implements View.OnClickListener {
    public final MenuTypeThreeAdapter adapter;
    public final Product category;

    public MenuTypeThreeClickListener(MenuTypeThreeAdapter adapter, Product category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // The Handler binds to the looper of the thread handling the click, so the delayed start
        // runs back on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.activity.startActivity(
                        new Intent(adapter.activity, Products.class)
                                .putExtra("category_id", category.productName));
            }
        }, 250);
    }
}
