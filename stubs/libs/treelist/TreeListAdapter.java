// Stand-in for the tree-list adapter library the app bundled (library not identified, so the package name is made up), not served.
package treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Lists the visible nodes of a tree given in depth-first order; refresh() after opening or closing a node. */
public class TreeListAdapter extends BaseAdapter {
    private final List<TreeNode> nodes;
    private final List<TreeNode> visible = new ArrayList<>();

    public TreeListAdapter(List<TreeNode> nodes) {
        this.nodes = nodes;
        collect();
    }

    private void collect() {
        visible.clear();
        for (TreeNode n : nodes) if (n.isVisible()) visible.add(n);
    }

    public void refresh() {
        collect();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = visible.get(position);
        return node.binder.getView(node, parent);
    }
}
