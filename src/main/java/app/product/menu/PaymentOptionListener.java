/*
 * Selects a payment option in CartDetails: it records the tapped row in the fourth extraItems
 * Question, copies the option's id, type and provider into the cart, and starts PaymentMethodTask
 * behind the loading dialog.
 */
package app.product.menu;

import android.view.View;

import app.data.PaymentInfo;
import app.data.Question;

import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

public class PaymentOptionListener implements View.OnClickListener {
    public final CartDetails.ExtraRow3Adapter holder;
    public final int position;
    public final PaymentInfo paymentInfo;

    @Override
    public void onClick(View v) {
        // extraItems slot 3 holds the payment selection, and notifyDataSetChanged makes the
        // adapter redraw once startIndex changes.
        Question q = holder.cartDetails.extraItems.get(3);
        q.startIndex = position;
        holder.cartDetails.extraItems.set(3, q);
        holder.notifyDataSetChanged();
        holder.cartDetails.paymentMethodId = paymentInfo.paymentOptionId;
        holder.cartDetails.paymentType = paymentInfo.paymentType;
        holder.cartDetails.paymentProvider = paymentInfo.provider;
        holder.cartDetails.loadingDialog.show();
        holder.cartDetails.new PaymentMethodTask().execute();
    }

    public PaymentOptionListener(CartDetails.ExtraRow3Adapter holder, int position, PaymentInfo paymentInfo) {
        this.holder = holder;
        this.position = position;
        this.paymentInfo = paymentInfo;
    }
}
