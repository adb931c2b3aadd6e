/*
 * Click handler for a cart row's plus button: it raises the number in the holder's count view by
 * one, up to a limit parsed from the product's rowExtra text.
 */
package app.cart.ui;

import android.view.View;

import app.data.Row;

public class QuantityIncrementListener implements View.OnClickListener {

    public final Row product;
    public final CartFragment.ExtraRowAdapter.ExtraRowHolder holder;

    public QuantityIncrementListener(CartFragment.ExtraRowAdapter owner, Row product, CartFragment.ExtraRowAdapter.ExtraRowHolder holder) {
        this.product = product;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int quantityLimit = Integer.parseInt(product.rowExtra);
        try {
            int updatedQuantity = Integer.parseInt(holder.countView.getText().toString());
            // With a limit of 5, a shown 4 becomes 5 and a shown 5 stays 5, so the count never
            // passes the limit.
            if (updatedQuantity < quantityLimit) {
                holder.countView.setText("" + (updatedQuantity + 1));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
