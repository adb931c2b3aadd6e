/*
 * Shows a full-screen dialog with a phone number and two actions: cancel closes it, and call opens
 * the dialer with that number already filled in and then closes it. The constructor builds the
 * view and displays it, so creating the dialog is enough to show it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class CallDialog extends Dialog {

    public Context context;
    public TextView cancelText;
    public TextView callText;
    public TextView numberText;

    public CallDialog(Context context, final String number) {
        super(context, android.R.style.Theme_Black_NoTitleBar);

        this.context = context;

        // The window background is replaced with a dark color resource behind the layout.
        this.getWindow().setBackgroundDrawableResource(R.color.a_black14);
        this.setContentView(R.layout.a_my_call_dialog);

        this.cancelText = (TextView) this.findViewById(R.id.tv_cancel);
        this.cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.callText = (TextView) this.findViewById(R.id.tv_call);
        this.callText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, for example "tel:"
                // + "5551234". The user still places the call.
                context.startActivity(new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + number)
                ));

                dismiss();
            }
        });

        this.numberText = (TextView) this.findViewById(R.id.txt_no);
        this.numberText.setText(number);

        // The dialog is shown from inside the constructor, so callers do not need a separate
        // show() call.
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
