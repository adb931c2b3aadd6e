/*
 * Click handler for a dialog button tied to an add-to-cart task. It closes the dialog, brings the
 * Main activity forward from the task's product page and, after a short delay, switches the global
 * tab host to tab index 2.
 */
package app.product.menu;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.dialog.VerticalAlertDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class MainNavigationClickListener implements View.OnClickListener {
   public final ProductDetail.AddToCartTask owner;
   public final VerticalAlertDialog dialog;

   public MainNavigationClickListener(ProductDetail.AddToCartTask owner,
                                      VerticalAlertDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.dismiss();

      Intent intent = new Intent(owner.detail, Main.class);
      // CLEAR_TOP finishes any activities stacked above an existing Main, so that instance is
      // reused rather than another being pushed.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      owner.detail.startActivity(intent);

      // The tab switch is posted 250 ms later on the Handler of the clicking thread, so it runs
      // after startActivity has been issued.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            APP.tabHost.setCurrentTab(2);
         }
      }, 250);
   }
}
