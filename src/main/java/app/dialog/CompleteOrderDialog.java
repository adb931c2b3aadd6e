/*
 * Shows a full-screen dialog whose title, four text lines and close-button label all come from one
 * string split on the literal separator [#]; tapping the button dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class CompleteOrderDialog extends Dialog {
    public TextView titleView,line1View,line2View,line3View,line4View,doneButton;

    public CompleteOrderDialog(Context context, String data) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawableResource(R.color.a_black12);

        setContentView(R.layout.a_my_complete_order_dialog);

         // Pieces are assigned by position: title, lines one to four, then the button label.
         // String.split drops trailing empty pieces, so "Thanks[#]Paid[#][#]" yields two pieces
         // and the remaining views show empty text.
         String[] array= data.split("\\[#\\]");

        titleView = (TextView) findViewById(R.id.tv_title);
        line1View = (TextView) findViewById(R.id.tv1);
        line2View = (TextView) findViewById(R.id.tv2);
        line3View = (TextView) findViewById(R.id.tv3);
        line4View = (TextView) findViewById(R.id.tv4);
        doneButton = (TextView) findViewById(R.id.tv_done);

        // Each length check gives a missing piece an empty string instead of an out-of-range
        // index.
        titleView.setText(array.length>0?array[0]:"");

        line1View.setText(array.length>1?array[1]:"");
        line2View.setText(array.length>2?array[2]:"");
        line3View.setText(array.length>3?array[3]:"");
        line4View.setText(array.length>4?array[4]:"");
        doneButton.setText(array.length>5?array[5]:"");



        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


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
