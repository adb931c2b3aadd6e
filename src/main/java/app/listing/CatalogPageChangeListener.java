/*
 * Syncs the catalog's page index with the pager's selected page and refreshes its page controls;
 * scroll events are ignored.
 */
package app.listing;

import androidx.viewpager.widget.ViewPager;

import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalog;

public class CatalogPageChangeListener implements ViewPager.OnPageChangeListener {
    public final OnlineCatalog catalog;

    public CatalogPageChangeListener(OnlineCatalog onlineCatalog) {
        this.catalog = onlineCatalog;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
        // Swipes and programmatic page moves both arrive here, so the index follows either.
        this.catalog.currentPage = i;
        this.catalog.updatePageControls();
    }
}
