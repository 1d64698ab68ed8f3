/*
 * Pending back stack operation that, when committed, asks its manager to pop state up to the
 * stored index with flags fixed at 1, unless a negative index first lets the primary navigation's
 * child manager pop.
 */
package unnamed;

import java.util.ArrayList;

public final class CommitGuard implements PendingOperation {
    public final int flags;
    public final int index;
    public final BackStackManager manager;

    public CommitGuard(BackStackManager manager, int index) {
        this.manager = manager;
        this.index = index;
        this.flags = 1;
    }

    @Override
    public final boolean canCommit(ArrayList records, ArrayList isRecordPop) {
        BackStackManager manager = this.manager;
        NavigationHost primaryNavigation = manager.primaryNavigation;
        // A pending child pop of the primary navigation takes precedence.
        if (primaryNavigation != null && this.index < 0 && primaryNavigation.getChildManager().popImmediate(-1, 0)) {
            return false;
        }
        // The boolean result, and anything written into records and isRecordPop, comes from
        // popState.
        return manager.popState(records, isRecordPop, this.index, this.flags);
    }
}
