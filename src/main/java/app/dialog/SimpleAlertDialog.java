/*
 * Builds a two-button alert with an optional icon, a title and a content text, over a transparent
 * full-screen window. The two constructors do the same work, except the second picks a dark layout
 * when its last flag is true. Callers wire button behaviour through the exposed views after
 * construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class SimpleAlertDialog extends Dialog {
    public ImageView iconView;

    public TextView titleView;

    public TextView contentView;

    public TextView negativeView;

    public TextView positiveView;

    public SimpleAlertDialog(Context context, int i, String str, String str2, String str3, String str4, boolean z) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.a_my_alert_dialog);
        setCancelable(z);
        setCanceledOnTouchOutside(z);
        this.iconView = (ImageView) findViewById(R.id.img);
        // 0 means no icon, and GONE also frees the icon's space; any other value is used as a
        // drawable resource id.
        if (i == 0) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setImageResource(i);
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(str);
        this.contentView = (TextView) findViewById(R.id.content);
        this.contentView.setText(str2);
        this.negativeView = (TextView) findViewById(R.id.negative);
        // Texts are crossed over by position: str3 labels the positive button and str4 the
        // negative one, so callers pass title, content, positive, negative.
        this.negativeView.setText(str4);
        this.positiveView = (TextView) findViewById(R.id.positive);
        this.positiveView.setText(str3);
    }

    /**
     * z sets cancelability and z2 picks the layout. Both layouts must provide every id looked up
     * below, or findViewById returns null and the following setText throws.
     */
    public SimpleAlertDialog(Context context, int i, String str, String str2, String str3, String str4, boolean z, boolean z2) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // true selects the dark layout and false the same light layout as the first constructor.
        setContentView(z2 ? R.layout.a_my_alert_dark_dialog : R.layout.a_my_alert_dialog);
        setCancelable(z);
        setCanceledOnTouchOutside(z);
        this.iconView = (ImageView) findViewById(R.id.img);
        if (i == 0) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setImageResource(i);
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(str);
        this.contentView = (TextView) findViewById(R.id.content);
        this.contentView.setText(str2);
        this.negativeView = (TextView) findViewById(R.id.negative);
        this.negativeView.setText(str4);
        this.positiveView = (TextView) findViewById(R.id.positive);
        this.positiveView.setText(str3);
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
