/*
 * Handles a tap on a list item or dialog row, choosing between four behaviours by the kind code.
 * The four generic fields hold different types for each kind and are cast in each branch. Three
 * kinds share one pattern for a movie tile in a grid adapter, a list adapter or a presenter. Until
 * long press has been discovered, a hint may be shown on the tapped item, and if it is, the tap
 * ends there; otherwise the movie goes to the owner's listener. The remaining kind rebuilds the
 * player's playlist for a chosen action item, starts the action and closes its dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.common.collect.ImmutableList;
import kotlin.jvm.internal.Intrinsics;

public final class LongPressClickListener implements View.OnClickListener {
    /**
     * 0 is the grid adapter, 1 the playlist action, 2 the list adapter, and any other value the
     * presenter.
     */
    public final int kind;

    /**
     * Holds a Context for the movie kinds, which must not be null, and an ActivityHost for kind 1.
     */
    public final Object context;

    public final Object holder;

    public final Object owner;

    public final Object item;

    public LongPressClickListener(Object context, Object holder, Object owner, Object item, int kind) {
        this.kind = kind;
        this.context = context;
        this.holder = holder;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Object contextValue = this.context;
        Object itemValue = this.item;
        Object ownerValue = this.owner;
        Object holderValue = this.holder;
        switch (this.kind) {
            case 0:
                AdapterItem adapterItem = (AdapterItem) holderValue;
                Intrinsics.checkNotNullParameter(adapterItem, "$h");
                MovieGridAdapter movieGridAdapter = (MovieGridAdapter) ownerValue;
                Intrinsics.checkNotNullParameter(movieGridAdapter, "this$0");
                TmdbMovie tmdbMovie = (TmdbMovie) itemValue;
                Intrinsics.checkNotNullParameter(tmdbMovie, "$m");
                Context context = (Context) contextValue;
                // Fails immediately on a null context, since both the activity lookup and the
                // preferences need it.
                Intrinsics.checkNotNull(context);
                Activity activity = ActivityLauncher.findActivity(context);
                // When no Activity can be found from the context, or long press has already been
                // discovered, the hint is skipped and the tap dispatches normally.
                if (activity != null) {
                    SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                    if (!sharedPreferences.getBoolean("long_press_discovered", false)) {
                        View view2 = adapterItem.itemView;
                        Intrinsics.checkNotNullExpressionValue(view2, "itemView");
                        // A true result from the hint helper consumes the tap, so the movie is not
                        // dispatched.
                        if (LongPressHelper.show(activity, view2, new WrappedCallback(movieGridAdapter, 2, tmdbMovie), new DelayedAction(context, tmdbMovie, 0))) {
                            return;
                        }
                    }
                }
                movieGridAdapter.listener.dispatch(tmdbMovie);
                return;
            case 1:
                ActivityHost activityHost = (ActivityHost) contextValue;
                // Dereferences the host so that a null host fails here, before any change to the
                // player.
                activityHost.getClass();
                Holder holder = (Holder) holderValue;
                // When the holder does not report support for this code, the tap does nothing and
                // the dialog stays open.
                if (holder.supports(29)) {
                    MediaPlayer2 mediaPlayer = (MediaPlayer2) holder;
                    MediaItemBuilder playlist = mediaPlayer.getPlaylist();
                    playlist.getClass();
                    PlaylistBuilder playlistBuilder = new PlaylistBuilder(playlist);
                    ActionItem actionItem = (ActionItem) itemValue;
                    // Guava's copyOf makes an immutable snapshot of the item's ordinal data. That
                    // snapshot is wrapped with the listener, so later changes to the source
                    // collection do not reach it.
                    ImmutableList copy = ImmutableList.copyOf(actionItem.ordinal);
                    ItemListener listener = (ItemListener) ownerValue;
                    playlistBuilder.setListener(new ListenerWrapper(listener, copy));
                    playlistBuilder.add(actionItem.entry.source.kind, false);
                    // The new playlist replaces the old one before the action starts. The dialog
                    // is then dismissed through the host's dialog reference.
                    mediaPlayer.setPlaylist(playlistBuilder.build());
                    activityHost.startAction(actionItem.action);
                    activityHost.dialogRef.dialog.dismiss();
                }
                return;
            case 2:
                RowHolder rowHolder = (RowHolder) holderValue;
                Intrinsics.checkNotNullParameter(rowHolder, "$h");
                MovieListAdapter movieListAdapter = (MovieListAdapter) ownerValue;
                Intrinsics.checkNotNullParameter(movieListAdapter, "this$0");
                TmdbMovie tmdbMovie2 = (TmdbMovie) itemValue;
                Intrinsics.checkNotNullParameter(tmdbMovie2, "$m");
                Context context2 = (Context) contextValue;
                Intrinsics.checkNotNull(context2);
                Activity activity2 = ActivityLauncher.findActivity(context2);
                if (activity2 != null) {
                    SharedPreferences sharedPreferences2 = context2.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
                    if (!sharedPreferences2.getBoolean("long_press_discovered", false)) {
                        View view3 = rowHolder.itemView;
                        Intrinsics.checkNotNullExpressionValue(view3, "itemView");
                        // Same discovery check as the grid case, using the list adapter and its
                        // own callback codes.
                        if (LongPressHelper.show(activity2, view3, new WrappedCallback(movieListAdapter, 6, tmdbMovie2), new DelayedAction(context2, tmdbMovie2, 2))) {
                            return;
                        }
                    }
                }
                ((Dispatcher) movieListAdapter.callback).dispatch(tmdbMovie2);
                return;
            default:
                TileHolder tileHolder = (TileHolder) holderValue;
                Intrinsics.checkNotNullParameter(tileHolder, "$h");
                ListPresenter listPresenter = (ListPresenter) ownerValue;
                Intrinsics.checkNotNullParameter(listPresenter, "this$0");
                TmdbMovie tmdbMovie3 = (TmdbMovie) itemValue;
                Intrinsics.checkNotNullParameter(tmdbMovie3, "$m");
                Context context3 = (Context) contextValue;
                Intrinsics.checkNotNull(context3);
                Activity activity3 = ActivityLauncher.findActivity(context3);
                if (activity3 != null) {
                    SharedPreferences sharedPreferences3 = context3.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences3, "getSharedPreferences(...)");
                    if (!sharedPreferences3.getBoolean("long_press_discovered", false)) {
                        View view4 = tileHolder.itemView;
                        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
                        if (LongPressHelper.show(activity3, view4, new WrappedCallback(listPresenter, 7, tmdbMovie3), new DelayedAction(context3, tmdbMovie3, 3))) {
                            return;
                        }
                    }
                }
                // Dispatch happens only when no hint consumed the tap.
                listPresenter.listener.dispatch(tmdbMovie3);
                return;
        }
    }
}
