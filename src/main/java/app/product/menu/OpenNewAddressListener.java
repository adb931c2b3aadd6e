/*
 * Starts the NewAddress screen from an address row in CartDetails, passing a localized add-address
 * title and the row's address type.
 */
package app.product.menu;

import android.content.Intent;
import android.view.View;

import app.data.AddressInfo;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;
import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class OpenNewAddressListener implements View.OnClickListener {
    public final CartDetails.AddressRowAdapter holder;
    public final AddressInfo addressInfo;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.cartDetails.activity, NewAddress.class);
        intent.putExtra("title", holder.cartDetails.getString(R.string.s_add_address)).putExtra("address_type", addressInfo.addressType);
        // Unlike the address pickers, this uses startActivity rather than startActivityForResult,
        // so CartDetails gets no result callback from the new screen.
        holder.cartDetails.startActivity(intent);
    }

    public OpenNewAddressListener(CartDetails.AddressRowAdapter holder, AddressInfo addressInfo) {
        this.holder = holder;
        this.addressInfo = addressInfo;
    }
}
