// Stand-in for the tree-list adapter library the app bundled (library not identified, so the package name is made up), not served.
package treelist;

import android.view.View;
import android.view.ViewGroup;

/** Draws one node's row. */
public interface NodeViewBinder {
    View getView(TreeNode node, ViewGroup parent);
}
