/*
 * Builds a two-button alert from the vertical layout, with an optional icon, a title and a content
 * text over a transparent background. Callers attach button behaviour through the exposed views
 * after construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class VerticalAlertDialog extends Dialog {
    public ImageView iconView;
    public TextView titleView;

    public TextView contentView;

    public TextView negativeView;

    public TextView positiveView;

    public VerticalAlertDialog(Context context, int i, String title, String content, String positiveText, String negativeText, boolean cancelable) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        // Color 0 is fully transparent, so only the layout's own shapes are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.a_my_vertical_alert_dialog);
        // The same flag governs the back button and touches outside the content.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        this.iconView = (ImageView) findViewById(R.id.img);
        // A nonzero value is taken as a drawable resource id; 0 hides the icon, and GONE removes
        // its space as well.
        if (i != 0) {
            this.iconView.setImageResource(i);
        } else {
            this.iconView.setVisibility(View.GONE);
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(title);
        this.contentView = (TextView) findViewById(R.id.content);
        this.contentView.setText(content);
        // Unlike SimpleAlertDialog, the parameters are named, and each text goes to its own button
        // in the order given.
        this.negativeView = (TextView) findViewById(R.id.negative);
        this.negativeView.setText(negativeText);
        this.positiveView = (TextView) findViewById(R.id.positive);
        this.positiveView.setText(positiveText);
        LinearLayout negativeLayout = (LinearLayout) findViewById(R.id.lay_negative);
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
