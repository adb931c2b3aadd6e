package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

// Shows a start-up message (title[-]text[-]link[-]action); the caller gives okButton its action.
public class MessageDialog extends Dialog {
    public TextView titleView;
    public TextView contentView;
    public View okButton;

    public MessageDialog(Activity activity, String messageData) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.a_my_message_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        String[] parts = messageData.split("\\[-\\]");
        titleView = findViewById(R.id.title);
        titleView.setText(parts.length > 0 ? parts[0] : "");
        contentView = findViewById(R.id.content);
        contentView.setText(parts.length > 1 ? parts[1] : "");
        okButton = findViewById(R.id.positive);
    }
}
