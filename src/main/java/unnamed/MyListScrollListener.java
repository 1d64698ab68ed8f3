/*
 * Forwards every scroll event to MyListActivity.onListScrolled, passing the owner's recycler view
 * and header. The recycler view and the deltas given to the callback are not passed on.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.MyListActivity;

public final class MyListScrollListener extends RecyclerView.OnScrollListener {
    public final MyListActivity activity;
    public final MyListOwner owner;

    public MyListScrollListener(MyListActivity myListActivity, MyListOwner myListOwner) {
        this.activity = myListActivity;
        this.owner = myListOwner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A null recyclerView throws here, before the activity is called.
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        MyListOwner myListOwner = this.owner;
        MyListActivity.onListScrolled(this.activity, myListOwner.recyclerView, myListOwner.header);
    }
}
