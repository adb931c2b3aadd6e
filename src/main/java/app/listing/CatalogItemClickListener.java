/*
 * Jumps the catalog's image pager to the tapped item's position, used directly as page index.
 */
package app.listing;

import android.view.View;
import android.widget.AdapterView;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class CatalogItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final OnlineCatalog catalog;

    public CatalogItemClickListener(OnlineCatalog onlineCatalog) {
        this.catalog = onlineCatalog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Set first so the shared index already matches before the pager moves.
        this.catalog.currentPage = i;
        this.catalog.imagePager.setCurrentItem(i);
    }
}
