/*
 * Opens the product list for a leaf category row. On a click it reads the category id from the
 * row's tree node and starts the Products activity from the home fragment, passing that id and an
 * empty category type as extras.
 */
package app.home.main;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

import app.data.Node;
import treelist.TreeNode;

import tr.brirovex.istanbul.farmasi.app.common.Products;

public class CategoryClickListener implements View.OnClickListener {
    public final CategoryRowBinder holder;

    public final TreeNode item;

    public CategoryClickListener(CategoryRowBinder holder2, TreeNode item2) {
        holder = holder2;
        item = item2;
    }

    @Override
    public void onClick(View view) {
        HomeFragment homeFragment = holder.fragment;
        // The node's payload must be a Node, or the cast throws ClassCastException.
        String categoryId = ((Node) item.data).nodeId;
        // Fails with NullPointerException before any activity starts if the binder holds no
        // fragment.
        Objects.requireNonNull(homeFragment);
        homeFragment.startActivity(new Intent(homeFragment.activity, Products.class)
                .putExtra("category_id", categoryId)
                .putExtra("category_type", ""));
    }
}
