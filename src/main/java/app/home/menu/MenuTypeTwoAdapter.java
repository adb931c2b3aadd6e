/*
 * Supplies banner pages to an infinite-scrolling pager. Each page shows a banner image. Tapping it
 * opens the Products screen for that banner's category, with the category type fixed to "2". The
 * count is zero when the list is null, so an unset list yields no pages.
 */
package app.home.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.demono.adapter.InfinitePagerAdapter;

import java.util.List;

import app.data.HomeBanner;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.Products;

public class MenuTypeTwoAdapter extends InfinitePagerAdapter {
    public List<HomeBanner> items;
    public Activity activity;

    public MenuTypeTwoAdapter(Activity activity, List<HomeBanner> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is not reused. A null parent
        // means the layout is not attached here.
        view = LayoutInflater.from(activity).inflate(R.layout.c_item_menu_type2_row, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.img);
        draweeView.setImageURI(items.get(position).imageUrl);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built, and items is read again at tap time
                // to fetch that banner's category id.
                activity.startActivity(
                        new Intent(activity, Products.class)
                                .putExtra("category_id", items.get(position).categoryId)
                                .putExtra("category_type", "2"));
            }
        });
        return view;
    }
}
