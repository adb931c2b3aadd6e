/*
 * Opens the product detail screen for a tapped product row, passing the row's name as the
 * product_id extra and using the owning fragment's activity as the intent's context.
 */
package app.cart.ui;

import android.content.Intent;
import android.view.View;

import app.data.Row;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class ProductDetailClickListener implements View.OnClickListener {

    public final Row product;
    public final CartFragment.ExtraRowAdapter owner;

    public ProductDetailClickListener(CartFragment.ExtraRowAdapter owner, Row product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        owner.fragment.startActivity(new Intent(owner.fragment.activity, ProductDetail.class).putExtra("product_id", product.rowName));
    }
}
