/*
 * Opens the AddressList screen for a result when an address row in CartDetails is tapped, passing
 * a localized select-address title and the row's address type.
 */
package app.product.menu;

import android.content.Intent;
import android.view.View;

import app.data.AddressInfo;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.AddressList;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

public class AddressPickListener implements View.OnClickListener {
    public final CartDetails.AddressRowAdapter holder;
    public final int position;
    public final AddressInfo addressInfo;

    @Override
    public void onClick(View v) {
        // Stores the tapped row's position in addressIndex before launching, so the position is
        // available to CartDetails when the result for requestCodeAddress comes back.
        holder.cartDetails.addressIndex = position;
        holder.cartDetails.startActivityForResult(new Intent(holder.cartDetails.activity, AddressList.class).putExtra("title", holder.cartDetails.getString(R.string.s_select_address)).putExtra("address_type", addressInfo.addressType), holder.cartDetails.requestCodeAddress);
    }

    public AddressPickListener(CartDetails.AddressRowAdapter holder, int position, AddressInfo addressInfo) {
        this.holder = holder;
        this.position = position;
        this.addressInfo = addressInfo;
    }
}
