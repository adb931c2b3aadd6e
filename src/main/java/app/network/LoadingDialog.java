/*
 * Dialog that shows the a_loading layout in the TransparentProgressDialog style; the constructor
 * flag sets both back-button cancel and cancel on touch outside.
 */
package app.network;

import android.app.Dialog;
import android.content.Context;

import tr.brirovex.istanbul.farmasi.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.TransparentProgressDialog);
        setContentView(R.layout.a_loading);

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void show() {
        super.show();
    }

}
