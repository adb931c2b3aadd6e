/*
 * Advances the catalog's product pager by one item on each click.
 */
package app.listing;

import android.view.View;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class NextBannerListener implements android.view.View.OnClickListener {
    public final OnlineCatalog catalog;

    public NextBannerListener(OnlineCatalog onlineCatalog) {
        this.catalog = onlineCatalog;
    }

    @Override
    public void onClick(View view) {
        // Pre-increment stores the new product index before the pager receives it.
        this.catalog.productPager.setCurrentItem(++this.catalog.currentProductIndex);
    }
}
