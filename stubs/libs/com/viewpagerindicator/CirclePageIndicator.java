// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator, not served for androidx by any registry).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** One circle per page of a ViewPager, the current page's filled; follows the pager's page changes. */
public class CirclePageIndicator extends View {
    private final Paint page = new Paint(Paint.ANTI_ALIAS_FLAG), current = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final ViewPager.OnPageChangeListener follow = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };
    private ViewPager pager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        radius = 3 * dp;
        page.setStyle(Paint.Style.STROKE);
        page.setStrokeWidth(dp);
        page.setColor(0xFFDDDDDD);
        current.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        if (pager != null) pager.removeOnPageChangeListener(follow);
        pager = view;
        pager.addOnPageChangeListener(follow);
        requestLayout();
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getPaddingLeft() + getPaddingRight() + (int) ((3 * count() - 1) * radius) + 1;
        int h = getPaddingTop() + getPaddingBottom() + (int) (2 * radius) + 1;
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float step = 3 * radius;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (n - 1) * step) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < n; i++) canvas.drawCircle(x + i * step, y, radius, i == pager.getCurrentItem() ? current : page);
    }
}
