/*
 * Handles a tap on a product row by copying its name and id, with a quantity of one, into the
 * owning fragment's fields, then showing its loading dialog and starting an insert task.
 */
package app.cart.ui;

import android.view.View;

import app.data.Row;

public class ProductCategoryClickListener implements View.OnClickListener {

    public final Row product;
    public final CartFragment.ExtraRowAdapter owner;

    public ProductCategoryClickListener(CartFragment.ExtraRowAdapter owner, Row product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        owner.fragment.groupId = product.rowName;
        // Quantity is kept as a string, one item per tap.
        owner.fragment.quantityDelta = "1";
        owner.fragment.note = product.rowId;
        owner.fragment.loadingDialog.show();
        owner.fragment.new InsertItemsTask().execute();
    }
}
