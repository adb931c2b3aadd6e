// Stand-in for library SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), not served.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Two children: the secondary view (first) under the main view (last); opening slides the main view aside to show it. */
public class SwipeRevealLayout extends FrameLayout {
    private boolean opened;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        opened = true;
        slide(-secondary().getWidth(), animation);
    }

    public void close(boolean animation) {
        opened = false;
        slide(0, animation);
    }

    private View secondary() {
        return getChildAt(0);
    }

    private void slide(float x, boolean animation) {
        View main = getChildAt(getChildCount() - 1);
        if (animation) main.animate().translationX(x);
        else main.setTranslationX(x);
    }
}
