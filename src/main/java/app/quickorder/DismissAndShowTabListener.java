/*
 * Closes the given cart dialog, then switches the shared application tab host to tab index 2.
 */
package app.quickorder;

import android.view.View;

import app.dialog.CartAlertDialog;

import tr.brirovex.istanbul.farmasi.APP;

public class DismissAndShowTabListener implements View.OnClickListener {
    public final CartAlertDialog dialog;

    public DismissAndShowTabListener(QuickOrderFragment.SendToCartTask host, CartAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        APP.tabHost.setCurrentTab(2);
    }
}
