/*
 * On click, switches the shared tab host to tab index 2, then finishes the Favorites instance
 * enclosing the given add-to-cart task.
 */
package app.listing;

import android.view.View;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.left_side.Favorites;

public class FavoritesTabListener implements android.view.View.OnClickListener {
    public final Favorites.AddToCartTask favorites;

    public FavoritesTabListener(Favorites.AddToCartTask addToCartTask) {
        this.favorites = addToCartTask;
    }

    @Override
    public void onClick(View view) {
        APP.tabHost.setCurrentTab(2);
        this.favorites.outer.finish();
    }
}
