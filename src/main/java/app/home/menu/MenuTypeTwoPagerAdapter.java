/*
 * A plain ViewPager version of the banner pages. instantiateItem inflates a banner row, loads its
 * image, and wires a tap that opens Products with the banner's category id and type "2". It then
 * adds the view to the container and returns that same view as the page key. isViewFromObject
 * therefore matches by identity, and destroyItem removes the view again.
 */
package app.home.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.data.HomeBanner;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.Products;

public class MenuTypeTwoPagerAdapter extends PagerAdapter {
    public List<HomeBanner> items;
    public Activity activity;

    public MenuTypeTwoPagerAdapter(Activity activity, List<HomeBanner> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // items must be non-null here, because there is no null check as in MenuTypeTwoAdapter.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the row layout's root to be a LinearLayout, or removal throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.c_item_menu_type2_row, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.img);
        draweeView.setImageURI(items.get(position).imageUrl);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(
                        new Intent(activity, Products.class)
                                .putExtra("category_id", items.get(position).categoryId)
                                .putExtra("category_type", "2"));
            }
        });
        // The page must be added to the container before it is returned, since the pager only
        // displays views the adapter has attached.
        container.addView(view);
        return view;
    }
}
