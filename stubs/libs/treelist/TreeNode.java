// Stand-in for the tree-list adapter library the app bundled (library not identified, so the package name is made up), not served.
package treelist;

/** One node of the tree: its data, its parent (null at the top), the binder that draws it and whether it is open. */
public class TreeNode {
    public final Object data;
    public final TreeNode parent;
    public final NodeViewBinder binder;
    public boolean expanded;

    public TreeNode(Object data, TreeNode parent, NodeViewBinder binder) {
        this.data = data;
        this.parent = parent;
        this.binder = binder;
    }

    /** Shown when every node above it is open. */
    public boolean isVisible() {
        for (TreeNode p = parent; p != null; p = p.parent) if (!p.expanded) return false;
        return true;
    }
}
