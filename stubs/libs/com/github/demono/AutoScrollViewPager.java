// Stand-in for library AutoScrollViewPager (com.github.demoNo:AutoScrollViewPager), not served.
package com.github.demono;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A ViewPager that, once started, moves to the next page (wrapping round) every few seconds. */
public class AutoScrollViewPager extends ViewPager {
    private static final int SLIDE_INTERVAL = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scrolling;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!scrolling || adapter == null || adapter.getCount() == 0) return;
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            handler.postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        scrolling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, SLIDE_INTERVAL);
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
