/*
 * A tree node that keeps its children in two lists, leaf nodes and nested container nodes. It
 * finds a child of either kind by type code with a linear scan that returns the first match or
 * null. toString prints the type name followed by both lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class LayoutNode extends TypedNode {
    public final ArrayList containers;
    public final ArrayList leaves;
    public final long timestamp;

    /**
     * Passes 0 as the superclass's second argument, and both child lists start empty.
     */
    public LayoutNode(int i, long j) {
        super(i, 0);
        this.timestamp = j;
        this.leaves = new ArrayList();
        this.containers = new ArrayList();
    }

    /**
     * Returns the first leaf whose type equals i, so when two leaves share a type the later one is
     * never found.
     */
    public final LeafNode findLeaf(int i) {
        ArrayList arrayList = this.leaves;
        int size = arrayList.size();
        for (int i2 = 0; i2 < size; i2++) {
            LeafNode leaf = (LeafNode) arrayList.get(i2);
            if (leaf.type == i) {
                return leaf;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return TypedNode.typeToString(this.type) + " leaves: " + Arrays.toString(this.leaves.toArray()) + " containers: " + Arrays.toString(this.containers.toArray());
    }

    /**
     * Uses the same first-match scan as findLeaf but over direct containers only; it does not
     * search nested containers.
     */
    public final LayoutNode findContainer(int i) {
        ArrayList arrayList = this.containers;
        int size = arrayList.size();
        for (int i2 = 0; i2 < size; i2++) {
            LayoutNode layoutNode = (LayoutNode) arrayList.get(i2);
            if (layoutNode.type == i) {
                return layoutNode;
            }
        }
        return null;
    }
}
