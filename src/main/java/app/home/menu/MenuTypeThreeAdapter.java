/*
 * Shows a list of Product records as RecyclerView rows, each with an image loaded from the
 * product's price field used as a URI and a label taken from its sku. At bind time each row gets a
 * MenuTypeThreeClickListener holding this adapter and that product, and a tap opens the Products
 * screen.
 */
package app.home.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import app.data.Product;

import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.R;

public class MenuTypeThreeAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes made by the caller to this list appear only after
     * the adapter is notified.
     */
    public ArrayList<Product> items;
    public Activity activity;

    public MenuTypeThreeAdapter(Activity activity, ArrayList<Product> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored.
        return new MenuTypeThreeViewHolder(ApiClient.inflate(parent, R.layout.c_item_menu_type3_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuTypeThreeViewHolder viewHolder = (MenuTypeThreeViewHolder) holder;
        final Product category = items.get(position);

        viewHolder.imageView.setImageURI(category.price);
        viewHolder.nameView.setText(category.sku);
        // A new listener is set on every bind, so a recycled row always opens the product now
        // shown in it, not the one it held before.
        viewHolder.rootView.setOnClickListener(new MenuTypeThreeClickListener(this, category));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MenuTypeThreeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView imageView;
        public LinearLayout rootView;

        public MenuTypeThreeViewHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            rootView = (LinearLayout) itemView.findViewById(R.id.lay_root);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img);
        }
    }
}
