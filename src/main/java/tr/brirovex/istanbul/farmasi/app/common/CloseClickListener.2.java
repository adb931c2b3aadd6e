package tr.brirovex.istanbul.farmasi.app.common;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final ProductDetail detail;

    public CloseClickListener(ProductDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        detail.finish();
    }
}
