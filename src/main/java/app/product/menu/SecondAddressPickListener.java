/*
 * Opens AddressList for a result from a selectable row in CartDetails, with a localized
 * select-address title and the row's address type.
 */
package app.product.menu;

import android.content.Intent;
import android.view.View;

import app.data.AddressInfo;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.AddressList;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

public class SecondAddressPickListener implements View.OnClickListener {
    public final CartDetails.SelectableRowAdapter holder;
    public final int position;
    public final AddressInfo addressInfo;

    @Override
    public void onClick(View v) {
        // Stores the row position in selectIndex and uses requestCodeSelect, keeping this flow
        // apart from AddressPickListener, which writes addressIndex and uses requestCodeAddress,
        // so the two results can be told apart.
        holder.cartDetails.selectIndex = position;
        holder.cartDetails.startActivityForResult(new Intent(holder.cartDetails.activity, AddressList.class).putExtra("title", holder.cartDetails.getString(R.string.s_select_address)).putExtra("address_type", addressInfo.addressType), holder.cartDetails.requestCodeSelect);
    }

    public SecondAddressPickListener(CartDetails.SelectableRowAdapter holder, int position, AddressInfo addressInfo) {
        this.holder = holder;
        this.position = position;
        this.addressInfo = addressInfo;
    }
}
