// stand-in for library SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout 1.4.1), not served
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A row with a main view over a second view (its first child) that opening reveals. */
public class SwipeRevealLayout extends FrameLayout {
    private boolean opened;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() { return opened; }

    public void open(boolean animation) { show(true); }

    public void close(boolean animation) { show(false); }

    private void show(boolean open) {
        opened = open;
        if (getChildCount() > 0) getChildAt(0).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(false);
    }
}
