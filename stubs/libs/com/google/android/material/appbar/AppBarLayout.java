// Stand-in for library Material Components' AppBarLayout (com.google.android.material), not served in a form this aapt compiles.
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

/** Only what SmartRefreshLayout links against (its DesignUtil); the app has no app bar of this kind. */
public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
