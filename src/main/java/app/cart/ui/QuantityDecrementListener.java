/*
 * Click handler for a cart row's minus button: it reads the number shown in the holder's count
 * view and writes it back one lower, never going below 1.
 */
package app.cart.ui;

import android.view.View;

public class QuantityDecrementListener implements View.OnClickListener {

    public final CartFragment.ExtraRowAdapter.ExtraRowHolder holder;

    public QuantityDecrementListener(CartFragment.ExtraRowAdapter owner, CartFragment.ExtraRowAdapter.ExtraRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            int updatedQuantity = Integer.parseInt(holder.countView.getText().toString());
            // A shown 1 stays 1, and text that is not a whole number is only logged.
            if (updatedQuantity > 1) {
                holder.countView.setText("" + (updatedQuantity - 1));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
