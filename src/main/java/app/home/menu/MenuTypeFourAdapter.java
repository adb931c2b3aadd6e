/*
 * Binds product rows that show an image, a name and a price, and opens the product detail screen
 * through ProductDetailClickListener when a row is tapped. Prices arrive as strings. Each is
 * parsed to a double, formatted by APP.formatPrice and followed by the currency. A string that
 * does not parse leaves its price view blank instead of throwing. When the discounted price starts
 * with "0.00", only the regular price is shown. Otherwise the discounted price is shown, with the
 * regular price struck through beside it.
 */
package app.home.menu;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import app.data.HomeProduct;

import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class MenuTypeFourAdapter extends RecyclerView.Adapter {
    public ArrayList<HomeProduct> items;
    public Activity activity;

    public MenuTypeFourAdapter(Activity activity, ArrayList<HomeProduct> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuTypeFourViewHolder(ApiClient.inflate(parent, R.layout.c_item_menu_type4_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuTypeFourViewHolder viewHolder = (MenuTypeFourViewHolder) holder;
        final HomeProduct product = items.get(position);

        viewHolder.nameView.setText(product.name);
        viewHolder.imageView.setImageURI(product.imageUrl);
        // A fresh listener is created on every bind and captures this row's product, so a recycled
        // row opens the product it currently shows.
        viewHolder.rootView.setOnClickListener(new ProductDetailClickListener(this, product));
        // a "0.00" discounted price means there is no discount: show only the regular price
        if (product.newPrice.startsWith("0.00")) {
            try {
                double newPrice = Double.parseDouble(product.price);
                viewHolder.newPriceView.setText(APP.formatPrice(newPrice) + product.currency);
            } catch (java.lang.NumberFormatException e) {
                viewHolder.newPriceView.setText("");
            }
            // GONE rather than INVISIBLE, so the hidden view also gives up its space in the row.
            viewHolder.oldPriceView.setVisibility(View.GONE);
        } else {
            // This must be reset on each bind, because a recycled holder may have hidden the view
            // for a product that had no discount.
            viewHolder.oldPriceView.setVisibility(View.VISIBLE);
            try {
                double newPrice = Double.parseDouble(product.newPrice);
                viewHolder.newPriceView.setText(APP.formatPrice(newPrice) + product.currency);
            } catch (java.lang.NumberFormatException e) {
                viewHolder.newPriceView.setText("");
            }
            try {
                double oldPrice = Double.parseDouble(product.price);
                viewHolder.oldPriceView.setText(APP.formatPrice(oldPrice) + product.currency);
            } catch (java.lang.NumberFormatException e) {
                viewHolder.oldPriceView.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MenuTypeFourViewHolder extends RecyclerView.ViewHolder {
        public TextView newPriceView;
        public TextView oldPriceView;
        public TextView nameView;
        public SimpleDraweeView imageView;
        public LinearLayout rootView;

        public MenuTypeFourViewHolder(final View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            newPriceView = (TextView) itemView.findViewById(R.id.tv_new_price);
            oldPriceView = (TextView) itemView.findViewById(R.id.tv_price);
            // The strike-through flag is OR'ed into the existing paint flags once per holder, so
            // every later bind draws the old price crossed out without setting it again.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            rootView = (LinearLayout) itemView.findViewById(R.id.lay_root);
        }
    }
}
