// Stand-in for library AutoScrollViewPager (com.github.demoNo:AutoScrollViewPager), not served.
package com.github.demono.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** A pager adapter whose pages are the views getItemView builds, one per item. */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    public abstract int getItemCount();

    public abstract View getItemView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getItemView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
