/*
 * Opens the product detail screen for the deep link held in Main.pendingLink, then clears the link
 * so it is not opened again.
 */
package app.home.main;

import android.content.Intent;

import java.util.Objects;

import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public final class ProductDetailOpener implements Runnable {
    public final HomeFragment fragment;

    public ProductDetailOpener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        HomeFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // The link must contain "pid=", otherwise index 1 below does not exist. For example,
        // "x?pid=123" splits into "x?" and "123", which gives product_id "123".
        String[] productId = Main.pendingLink.split("pid=");
        fragment.startActivity(new Intent(fragment.activity, ProductDetail.class)
                .putExtra("product_id", productId[1]));
        Main.pendingLink = "";
    }
}
