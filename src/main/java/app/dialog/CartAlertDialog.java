/*
 * Builds a full-screen, transparent-backed alert from the cart dialog layout with one description
 * text and two button areas. The caller attaches its own click handling to the exposed
 * negativeLayout and positiveLayout after construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class CartAlertDialog extends Dialog {
    public LinearLayout negativeLayout;

    public LinearLayout positiveLayout;

    public TextView descView;

    public CartAlertDialog(Context context, String str, boolean z) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        // Color 0 is fully transparent, so only the layout's own drawn shapes show over the dimmed
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.a_my_alert_cart_dialog);
        // One flag drives both back-button cancelling and cancelling by touching outside the
        // content.
        setCancelable(z);
        setCanceledOnTouchOutside(z);
        this.descView = (TextView) findViewById(R.id.tv_desc);
        this.descView.setText(str);
        this.negativeLayout = (LinearLayout) findViewById(R.id.lay_negative);
        this.positiveLayout = (LinearLayout) findViewById(R.id.lay_positive);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
