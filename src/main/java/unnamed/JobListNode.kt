/*
 * Detaches a handler node from its job, where the job's state is either this node alone or a
 * holder with a list of nodes. dispose rereads the state in a loop. If this node is the whole
 * state, it swaps the state to EMPTY_STATE by compare-and-set. If the state carries a list, it
 * unlinks the node by pointing its next link at a removal marker.
 */
package unnamed

abstract class JobListNode : ListNode(), PendingState, Disposable, ListHolder {
    override val isActive: Boolean get() = true
    override val list: AlwaysReadyState? get() = null
    lateinit var job: CoroutineJob
    override fun dispose() {
        val job = this.job
        while (true) {
            val state = job.state
            if (state !is JobListNode) {
                // The job keeps its handlers in a list: unlink this node from it
                if (state is ListHolder && state.list != null) {
                    while (true) {
                        val next = this.next
                        if (next is RemovedMarker) return
                        // If next is already a marker, the node was removed earlier; if next
                        // points back to this node, there is no link to cut.
                        if (next === this) return
                        next as ListNode
                        // The successor's marker is created once and stored on it, so later
                        // removals reuse the same object.
                        var removed = ListNode.removedMarkerUpdater.get(next) as RemovedMarker?
                        if (removed == null) {
                            removed = RemovedMarker(next)
                            ListNode.removedMarkerUpdater.set(next, removed)
                        }
                        // Retries while next is unchanged; if another thread changed it, the outer
                        // loop rereads next and starts again.
                        do {
                            if (ListNode.nextUpdater.compareAndSet(this, next, removed)) {
                                next.correctPrev()
                                return
                            }
                        } while (ListNode.nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // If some other single node is the state, this node is not attached, so there is
            // nothing to undo.
            if (state !== this) return
            // This node is the job's only handler: reset the state to empty
            do {
                if (CoroutineJob.stateUpdater.compareAndSet(job, state, EMPTY_STATE)) return
            } while (CoroutineJob.stateUpdater.get(job) === state)
        }
    }
    override fun toString(): String = "${javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(this))}[job@${Integer.toHexString(System.identityHashCode(job))}]"
}
