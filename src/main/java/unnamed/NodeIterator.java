/*
 * Walks a NodeList forward through each Node's next link, starting at the list's head, and stays
 * usable when notified as a NodeCursor that a node was removed. atStart marks the position before
 * the first node, and current is the node last returned; next yields null once the end is passed.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeCursor implements Iterator {
    public boolean atStart;
    public Node current;
    public final NodeList head;

    public NodeIterator(NodeList nodeList) {
        this.head = nodeList;
        this.atStart = true;
    }

    @Override // unnamed.NodeCursor
    public void onNodeRemoved(Node node) {
        // Stepping back to the removed node's predecessor lets the following next() resume after
        // it; with no predecessor the iterator returns to its start state.
        if (node == this.current) {
            Node previous = this.current.previous;
            this.current = previous;
            this.atStart = previous == null;
        }
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        if (this.atStart) {
            return this.head.head != null;
        }
        Node node = this.current;
        return (node == null || node.next == null) ? false : true;
    }

    @Override // java.util.Iterator
    public Object next() {
        if (this.atStart) {
            this.atStart = false;
            this.current = this.head.head;
        } else {
            Node node = this.current;
            this.current = node != null ? node.next : null;
        }
        return this.current;
    }
}
