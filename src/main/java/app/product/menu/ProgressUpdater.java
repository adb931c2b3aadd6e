/*
 * Sets ProductDetail's ratingBar progress from a float truncated to int, animating the change
 * where the platform supports it.
 */
package app.product.menu;

import android.os.Build;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class ProgressUpdater implements Runnable {
    public final ProductDetail detail;
    public final float progress;

    @Override
    public void run() {
        // Animated progress updates need API 24
        if (Build.VERSION.SDK_INT >= 24) {
            // The cast drops the fraction, so 72.9 becomes 72.
            detail.ratingBar.setProgress((int)progress, true);
        } else {
            detail.ratingBar.setProgress((int)progress);
        }

    }

    public ProgressUpdater(ProductDetail detail, float progress) {
        this.detail = detail;
        this.progress = progress;
    }
}
