/*
 * Clicking a variant row stores that row's token as the detail's variantCode and sets variantKey.
 * It then shows the loading dialog and runs a new VariantDetailsTask.
 */
package app.product.menu;

import android.view.View;

import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class CountrySelectClickListener implements View.OnClickListener {
   public final ProductDetail.VariantAdapter holder;
   public final int position;

   public CountrySelectClickListener(ProductDetail.VariantAdapter holder, int position) {
      this.holder = holder;
      this.position = position;
   }
   @Override
   public void onClick(View v) {
      holder.detail.variantCode = holder.items.get(position).tokenValue;
      // Index 16 exists only when productParts has at least 17 entries; otherwise the key is "0".
      holder.detail.variantKey = holder.detail.productParts.length > 16 ?
         holder.detail.productParts[16] : "0";

      holder.detail.loadingDialog.show();
      holder.detail.new VariantDetailsTask().execute();
   }
}
