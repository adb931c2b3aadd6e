/*
 * Handles the country picker closing. When a country was chosen, it clears the saved user, stores
 * the chosen country (and any sub-choice) in preferences as JSON, calls Main.restart() and
 * finishes the product detail screen.
 */
package app.product.menu;

import android.content.DialogInterface;

import com.google.gson.Gson;

import app.dialog.CountryDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class CountryDismissListener implements DialogInterface.OnDismissListener {
   public final ProductDetail.CountryListTask owner;
   public final CountryDialog dialog;

   public CountryDismissListener(ProductDetail.CountryListTask owner, CountryDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      // A negative index means the dialog closed without a choice, so nothing is changed.
      if (dialog.selectedIndex > -1) {
         APP.currentUser = null;
         APP.prefsEditor.putString("USER", null);

         APP.country = owner.detail.countries.get(dialog.selectedIndex);
         // A sub-index of -1 keeps the country's existing currentIndex.
         if (dialog.selectedSubIndex > -1) APP.country.currentIndex = dialog.selectedSubIndex;

         String cCountry = new Gson().toJson(APP.country);
         APP.prefsEditor.putString("COUNTRY", cCountry);
         APP.prefsEditor.commit();

         Main.restart();

         owner.detail.finish();
      }
   }
}
