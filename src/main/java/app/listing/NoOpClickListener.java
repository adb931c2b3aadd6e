/*
 * Click listener that ignores both the catalog passed in and every click, doing nothing.
 */
package app.listing;

import android.view.View;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class NoOpClickListener implements android.view.View.OnClickListener {
    public NoOpClickListener(OnlineCatalog ignored) {
    }

    @Override
    public void onClick(View ignored) {
    }
}
