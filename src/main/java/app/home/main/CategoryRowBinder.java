/*
 * Builds the view for each node of a category tree list. Each binder instance carries one depth
 * level and a leaf flag, so a row's indent and click behaviour come from the binder rather than
 * from the node. Leaf rows get a listener that opens products, and branch rows get one that
 * toggles expansion. Both listeners reach the hosting fragment through this binder.
 */
package app.home.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.Node;
import treelist.NodeViewBinder;
import treelist.TreeNode;

import tr.brirovex.istanbul.farmasi.R;

// Draws one row of the right panel's category tree: indented by its level; a leaf opens its products, a branch opens or closes.
public class CategoryRowBinder implements NodeViewBinder {
    public final boolean leaf;
    public final LayoutInflater inflater;
    public final int level;
    public final HomeFragment fragment;

    public CategoryRowBinder(HomeFragment fragment, LayoutInflater inflater, int level, boolean leaf) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.level = level;
        this.leaf = leaf;
    }

    @Override
    public View getView(TreeNode node, ViewGroup parent) {
        // Passing false returns the inflated row without attaching it to parent, which keeps the
        // parent's layout params.
        View row = inflater.inflate(R.layout.c_item_right_menu_category, parent, false);
        TextView name = row.findViewById(R.id.tv_name);
        name.setText(((Node) node.data).nodeName);
        // 16 dp converted to pixels, so at density 2.0 this gives 32 px.
        int indent = (int) (16 * row.getResources().getDisplayMetrics().density);
        // Level 0 already gets one indent, so level 2 at density 2.0 gets 32 * 3 = 96 px of left
        // padding; the other sides keep the layout's values.
        row.setPadding(indent * (level + 1), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        row.setOnClickListener(leaf ? new CategoryClickListener(this, node) : new ToggleClickListener(this, node));
        return row;
    }
}
