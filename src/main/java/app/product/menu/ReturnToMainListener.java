/*
 * Returns to the Main activity when a dialog owned by SendOrderTask is dismissed.
 */
package app.product.menu;

import android.content.DialogInterface;
import android.content.Intent;

import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

public class ReturnToMainListener implements DialogInterface.OnDismissListener {
    public final CartDetails.SendOrderTask holder;

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent i = new Intent(holder.cartDetails.activity, Main.class);
        // CLEAR_TOP finishes any activities above an existing Main in the task rather than
        // stacking a new Main on top, and it is combined here with NEW_TASK and BROUGHT_TO_FRONT.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        holder.cartDetails.startActivity(i);
    }

    public ReturnToMainListener(CartDetails.SendOrderTask holder) {
        this.holder = holder;
    }
}
