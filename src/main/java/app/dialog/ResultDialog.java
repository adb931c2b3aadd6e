/*
 * Shows a full-screen message dialog with a success or error icon, and displays itself as soon as
 * it is constructed, so callers need not call show().
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import tr.brirovex.istanbul.farmasi.R;

public class ResultDialog extends Dialog {

    public AppCompatActivity activity;

    public ResultDialog(AppCompatActivity activity, boolean isSuccess, String message) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.a_my_result_dialog);

        TextView text = (TextView) findViewById(R.id.description);
        text.setText(message);
        ImageView img = (ImageView) findViewById(R.id.img);
        // The flag picks both the icon and its tint; MULTIPLY blends the color with the icon's
        // pixels rather than replacing them.
        if (isSuccess) {
            img.setImageResource(R.drawable.icon_success);
            img.setColorFilter(ContextCompat.getColor(activity, R.color.a_success11), PorterDuff.Mode.MULTIPLY);
        } else {
            img.setImageResource(R.drawable.icon_exclamation);
            img.setColorFilter(ContextCompat.getColor(activity, R.color.a_error11), PorterDuff.Mode.MULTIPLY);
        }


        AppCompatTextView tvClose = (AppCompatTextView) findViewById(R.id.tvClose);
        // Close goes through onCloseClick, which calls super.dismiss() directly rather than the
        // overriding dismiss().
        tvClose.setOnClickListener(this::onCloseClick);
        // super.show() is the last step, after the content and listener are set, so the dialog
        // appears fully built.
        super.show();
    }

    public void onCloseClick(View view) {
        super.dismiss();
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
