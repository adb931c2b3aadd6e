/*
 * Opens the product detail screen for one product, passing its productId as "product_id".
 * MenuTypeFourAdapter creates one listener per bound row and supplies the activity used to start
 * the screen.
 */
package app.home.menu;

import android.content.Intent;
import android.view.View;

import app.data.HomeProduct;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class ProductDetailClickListener implements View.OnClickListener {
    public final MenuTypeFourAdapter adapter;
    public final HomeProduct product;

    public ProductDetailClickListener(MenuTypeFourAdapter adapter, HomeProduct product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.startActivity(
                new Intent(adapter.activity, ProductDetail.class)
                        .putExtra("product_id", product.productId));
    }
}
