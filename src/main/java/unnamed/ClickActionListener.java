/*
 * Forwards a view click to one of two callbacks on the owner AdapterCallback and passes the stored
 * SelectionState to it. Mode 0 invokes primary, and any other mode invokes secondary.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ClickActionListener implements View.OnClickListener {

    public final int mode;
    public final AdapterCallback owner;
    public final SelectionState target;

    public ClickActionListener(AdapterCallback owner, SelectionState target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        // Any nonzero mode takes the secondary path, not only 1. The null checks throw before
        // either callback runs.
        if (mode == 0) {
            Intrinsics.checkNotNullParameter(this.owner, "this$0");
            SelectionState s = this.target;
            Intrinsics.checkNotNullParameter((Object) s, "$s");
            this.owner.primary.invoke(s);
        } else {
            Intrinsics.checkNotNullParameter(this.owner, "this$0");
            SelectionState s = this.target;
            Intrinsics.checkNotNullParameter((Object) s, "$s");
            ((Function1) this.owner.secondary).invoke(s);
        }
    }
}
