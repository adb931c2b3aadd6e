/*
 * A dialog dismiss listener that does nothing; the ProductDetail argument is ignored.
 */
package app.product.menu;

import android.content.DialogInterface;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class NoOpDismissListener implements DialogInterface.OnDismissListener {
   public NoOpDismissListener(ProductDetail detail) {}

   @Override
   public void onDismiss(DialogInterface dialog) {}
}
