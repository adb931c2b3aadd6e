/*
 * Expands or collapses a branch row of the category tree. A click flips the node's expanded flag
 * and has the fragment's list adapter refresh, so the node's children appear or vanish.
 */
package app.home.main;

import android.view.View;

import treelist.TreeListAdapter;
import treelist.TreeNode;

public class ToggleClickListener implements View.OnClickListener {
    public final CategoryRowBinder holder;

    public final TreeNode item;

    public ToggleClickListener(CategoryRowBinder holder2, TreeNode item2) {
        holder = holder2;
        item = item2;
    }

    @Override
    public void onClick(View view) {
        // flip the node's expanded state, then refresh the list
        item.expanded ^= true;
        // The list's adapter must be a TreeListAdapter, or this cast throws.
        TreeListAdapter adapter = (TreeListAdapter) holder.fragment.categoryListView.getAdapter();
        adapter.refresh();
    }
}
