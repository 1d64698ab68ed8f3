/*
 * Holds the views of one grid item for a RecyclerView and wires up its touch handling. The
 * constructor looks up the title, year, rating, poster and check views by id. It then attaches a
 * click listener and a long-click listener, and each gets this holder, the adapter and the
 * adapter's callback cast to MyListActivity.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

import org.selvania.player.R;
import org.selvania.player.ui.MyListActivity;

public final class MediaGridHolder extends RecyclerView.ViewHolder {
    /**
     * Not set by the constructor, so it stays null until other code assigns it.
     */
    public Job host;

    public final View itemView;
    public final TextView ratingView;
    public final FrameLayout checkContainer;
    public final TextView titleView;
    public final TextView yearView;
    public final ImageView checkIcon;
    public final ImageView posterView;

    public MediaGridHolder(MovieListAdapter movieListAdapter, View view) {
        super(view);
        this.itemView = view;
        View titleRef = view.findViewById(R.id.gridTitle);
        // Each lookup fails at once with a NullPointerException naming findViewById when the
        // layout lacks that id, instead of storing a null view.
        Intrinsics.checkNotNullExpressionValue(titleRef, "findViewById(...)");
        this.titleView = (TextView) titleRef;
        View yearRef = view.findViewById(R.id.gridYear);
        Intrinsics.checkNotNullExpressionValue(yearRef, "findViewById(...)");
        this.yearView = (TextView) yearRef;
        View ratingRef = view.findViewById(R.id.gridRating);
        Intrinsics.checkNotNullExpressionValue(ratingRef, "findViewById(...)");
        this.ratingView = (TextView) ratingRef;
        View posterRef = view.findViewById(R.id.gridPoster);
        Intrinsics.checkNotNullExpressionValue(posterRef, "findViewById(...)");
        this.posterView = (ImageView) posterRef;
        View checkContainerRef = view.findViewById(R.id.gridCheckContainer);
        Intrinsics.checkNotNullExpressionValue(checkContainerRef, "findViewById(...)");
        this.checkContainer = (FrameLayout) checkContainerRef;
        View checkIconRef = view.findViewById(R.id.gridCheckIcon);
        Intrinsics.checkNotNullExpressionValue(checkIconRef, "findViewById(...)");
        this.checkIcon = (ImageView) checkIconRef;

        // The adapter's callback must be a MyListActivity, or these casts throw ClassCastException
        // while the holder is being built.
        MyListActivity myListActivity = (MyListActivity) movieListAdapter.callback;
        view.setOnClickListener(new ActionClickListener(this, movieListAdapter, myListActivity, 2));
        AnimationBuilder.attach(view, new ItemLongClickListener(this, (MyListActivity) movieListAdapter.callback, movieListAdapter, 1));
    }
}
