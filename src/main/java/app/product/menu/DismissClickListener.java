/*
 * Closes the given vertical alert dialog when the view is clicked. The AddToCartTask passed to the
 * constructor is not kept.
 */
package app.product.menu;

import android.view.View;

import app.dialog.VerticalAlertDialog;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class DismissClickListener implements View.OnClickListener {
   public final VerticalAlertDialog dialog;

   public DismissClickListener(ProductDetail.AddToCartTask owner, VerticalAlertDialog dialog) {
      this.dialog = dialog;
   }
   @Override
   public void onClick(View v) {
      dialog.dismiss();
   }
}
