package app.product.menu;

import android.os.Build;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

// Shows a loaded variant's rating on the product page's rating bar (ProgressUpdater does it for the product).
public class VariantProgressUpdater implements Runnable {
   public final ProductDetail detail;
   public final float progress;

   public VariantProgressUpdater(ProductDetail detail, float progress) {
      this.detail = detail;
      this.progress = progress;
   }

   @Override
   public void run() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         detail.ratingBar.setProgress((int) progress, true);
      }
      else detail.ratingBar.setProgress((int) progress);
   }
}
