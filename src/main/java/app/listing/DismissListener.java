/*
 * Closes the cart alert dialog given at construction when the bound view is clicked, leaving the
 * current screen and tab unchanged.
 */
package app.listing;

import android.view.View;

import app.dialog.CartAlertDialog;

import tr.brirovex.istanbul.farmasi.app.left_side.Favorites;

public class DismissListener implements android.view.View.OnClickListener {
    public final CartAlertDialog dialog;

    public DismissListener(Favorites.AddAllToCartTask addAllToCartTask, CartAlertDialog cartAlertDialog) {
        this.dialog = cartAlertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
