// Stand-in for the tree-list adapter library the app bundled (obfuscated h.g.a.a, library not identified), not served.
package treelist;

import android.view.View;
import android.view.ViewGroup;

/** Draws one node's row. */
public interface NodeViewBinder {
    View getView(TreeNode node, ViewGroup parent);
}
