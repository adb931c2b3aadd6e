/*
 * Click handler that only dismisses the cart dialog it was built with and changes no other screen
 * state.
 */
package app.quickorder;

import android.view.View;

import app.dialog.CartAlertDialog;

public class DismissClickListener implements View.OnClickListener {
    public final CartAlertDialog dialog;

    public DismissClickListener(QuickOrderFragment.SendToCartTask host, CartAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
