package app.home.main;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

import app.data.Node;

import tr.brirovex.istanbul.farmasi.app.common.Products;

public class CategoryClickListener implements View.OnClickListener {
    public final MenuListAdapter holder;

    public final h.g.a.a.b item;

    public CategoryClickListener(MenuListAdapter holder2, h.g.a.a.b item2) {
        holder = holder2;
        item = item2;
    }

    @Override
    public void onClick(View view) {
        HomeFragment homeFragment = holder.fragment;
        String categoryId = ((Node) item.a).nodeId;
        String link = HomeFragment.catalogUrl;
        Objects.requireNonNull(homeFragment);
        homeFragment.G0(new Intent(homeFragment.activity, Products.class)
                .putExtra("category_id", categoryId)
                .putExtra("category_type", ""));
    }
}
