/*
 * On click, closes the cart dialog, selects tab index 2 on the shared tab host, then finishes the
 * enclosing Favorites instance.
 */
package app.listing;

import android.view.View;

import app.dialog.CartAlertDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.left_side.Favorites;

public class FinishAndTabListener implements android.view.View.OnClickListener {
    public final CartAlertDialog dialog;
    public final Favorites.AddAllToCartTask parent;

    public FinishAndTabListener(Favorites.AddAllToCartTask addAllToCartTask, CartAlertDialog cartAlertDialog) {
        this.parent = addAllToCartTask;
        this.dialog = cartAlertDialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before its owner finishes, so no dialog stays on a closing screen.
        this.dialog.dismiss();
        APP.tabHost.setCurrentTab(2);
        parent.outer.finish();
    }
}
