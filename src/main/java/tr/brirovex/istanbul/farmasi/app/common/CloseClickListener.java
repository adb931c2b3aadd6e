package tr.brirovex.istanbul.farmasi.app.common;

import android.app.Activity;
import android.view.View;

// Closes the screen it is set on (the header's back button of CartDetails and ProductDetail).
public class CloseClickListener implements View.OnClickListener {

    public final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
