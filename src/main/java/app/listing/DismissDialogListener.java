/*
 * Dismisses the vertical alert dialog it was built with when the bound view is clicked, so the
 * dialog closes with no further action.
 */
package app.listing;

import android.view.View;

import app.dialog.VerticalAlertDialog;

import tr.brirovex.istanbul.farmasi.app.left_side.Favorites;

public class DismissDialogListener implements android.view.View.OnClickListener {
    public final VerticalAlertDialog dialog;

    public DismissDialogListener(Favorites.AddToCartTask addToCartTask, VerticalAlertDialog verticalAlertDialog) {
        this.dialog = verticalAlertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
