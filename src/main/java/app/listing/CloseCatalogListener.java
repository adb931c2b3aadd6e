/*
 * Closes the catalog screen by calling its finish method when the bound view is clicked.
 */
package app.listing;

import android.view.View;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class CloseCatalogListener implements android.view.View.OnClickListener {
    public final OnlineCatalog catalog;

    public CloseCatalogListener(OnlineCatalog onlineCatalog) {
        this.catalog = onlineCatalog;
    }

    @Override
    public void onClick(View view) {
        catalog.finish();
    }
}
