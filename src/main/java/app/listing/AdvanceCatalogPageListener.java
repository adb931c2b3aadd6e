/*
 * Advances the catalog's image pager by one page on each click.
 */
package app.listing;

import android.view.View;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class AdvanceCatalogPageListener implements android.view.View.OnClickListener {
    public final OnlineCatalog catalog;

    public AdvanceCatalogPageListener(OnlineCatalog onlineCatalog) {
        this.catalog = onlineCatalog;
    }

    @Override
    public void onClick(View view) {
        // Pre-increment stores the new index before the pager receives it.
        this.catalog.imagePager.setCurrentItem(++this.catalog.currentPage);
    }
}
