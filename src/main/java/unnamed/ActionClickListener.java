/*
 * Dispatches clicks for several screens from one OnClickListener. The constructor stores an action
 * code and three untyped objects. onClick switches on the code and casts those objects to the
 * types that branch expects, so a listener built with mismatched objects fails with a
 * ClassCastException or a null-check error when clicked. Action 0 records a watch-history entry
 * and opens PlayerActivity through a built URI; 1 and 2 handle list and grid taps; 3 and 4 act on
 * a chosen subtitle; any other code stores a subtitle language preference. The last three branches
 * close the dialog held in a DialogRef once they have acted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.MaterialToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.R;
import org.selvania.player.ui.DetailActivity;
import org.selvania.player.ui.MyListActivity;
import org.selvania.player.ui.PlayerActivity;
import org.selvania.player.ui.SettingsActivity;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 4 have their own cases, and every other value, negative
     * ones included, falls to the settings branch.
     */
    public final int action;
    public final Object extra;
    public final Object target;
    public final Object value;

    /**
     * Arguments arrive as target, value, extra, action, which differs from the field declaration
     * order, so callers must pass them in this order.
     */
    public ActionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.action = i;
        this.target = obj;
        this.value = obj2;
        this.extra = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object value = this.value;
        Object extra = this.extra;
        Object target = this.target;
        switch (action) {
            case 0:
                {
                    // Target is the detail screen, value the media type and extra the fallback
                    // title; each check throws if its object is null.
                    DetailActivity activity = (DetailActivity) target;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    String type = (String) value;
                    Intrinsics.checkNotNullParameter(type, "$type");
                    String title = (String) extra;
                    Intrinsics.checkNotNullParameter(title, "$title");
                    DetailResult details = activity.details;
                    // The history entry keys on the intent's "id" extra, which is 0 when absent,
                    // even when loaded details exist.
                    int id = activity.getIntent().getIntExtra("id", 0);
                    TmdbMovie titleItem;
                    String entryTitle;
                    // Title, poster and backdrop each prefer the loaded details and fall back to
                    // the launching intent, so a tap before details load still records an entry;
                    // the year falls back to an empty string instead.
                    if (details == null || (titleItem = details.item) == null || (entryTitle = titleItem.title) == null) {
                        entryTitle = title;
                    }
                    TmdbMovie posterItem;
                    String poster;
                    if (details == null || (posterItem = details.item) == null || (poster = posterItem.posterPath) == null) {
                        poster = activity.getIntent().getStringExtra("poster");
                    }
                    TmdbMovie backdropItem;
                    String backdrop;
                    if (details == null || (backdropItem = details.item) == null || (backdrop = backdropItem.backdropPath) == null) {
                        backdrop = activity.getIntent().getStringExtra("backdrop");
                    }
                    TmdbMovie yearItem;
                    String year;
                    if (details != null && (yearItem = details.item) != null) {
                        year = yearItem.getReleaseYear();
                    } else {
                        year = "";
                    }
                    // Copies into a new ArrayList so the removals and inserts below do not touch
                    // the list that load returned.
                    ArrayList history = new ArrayList(WatchHistory.load(activity));
                    Iterator iterator = history.iterator();
                    // Counts the entries passed, so on break it holds the index of the match;
                    // running out of entries sets it to -1.
                    int existingIndex = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            existingIndex = -1;
                            break;
                        }
                        HistoryEntry entry = (HistoryEntry) iterator.next();
                        if (entry.id == id) {
                            String entryType = entry.type;
                            // A same-id entry matches when the types are equal or either one is
                            // blank, so an untyped old entry is replaced rather than duplicated.
                            // For example, stored (42, "") matches a click on (42, "tv"), but (42,
                            // "movie") does not.
                            if (Intrinsics.areEqual(entryType, type) || BlankChecks.isNullOrBlank(entryType) || BlankChecks.isNullOrBlank(type)) {
                                break;
                            }
                        }
                        existingIndex++;
                    }
                    HistoryEntry newEntry = new HistoryEntry(id, type, entryTitle, poster, backdrop, year, System.currentTimeMillis());
                    // Removing the old entry and inserting at index 0 moves a rewatched title to
                    // the front instead of listing it twice.
                    if (existingIndex >= 0) {
                        history.remove(existingIndex);
                    }
                    history.add(0, newEntry);
                    // Only one entry was added, so dropping the last one caps the list: 200
                    // unmatched entries become 201, and then the oldest goes.
                    if (history.size() > 200) {
                        history.remove(history.size() - 1);
                    }
                    // Listeners are notified only after the save, so they follow the stored state.
                    WatchHistory.save(activity, history);
                    WatchHistory.notifyListeners();
                    // Builds the player URI. Title and image are percent-encoded with Uri.encode,
                    // and the other values are appended as they are.
                    StringBuilder builder = new StringBuilder("hdoaz://player?title=");
                    // The title prefers the loaded item's title over the one passed in.
                    if (details != null) {
                        TmdbMovie item = details.item;
                        if (item != null) {
                            String itemTitle = item.title;
                            if (itemTitle != null) {
                                title = itemTitle;
                            }
                        }
                    }
                    builder.append(Uri.encode(title));
                    // The year parameter is added only when the details carry an item; otherwise
                    // it is left out.
                    if (details != null) {
                        TmdbMovie item = details.item;
                        if (item != null) {
                            String releaseYear = item.getReleaseYear();
                            builder.append("&year=");
                            builder.append(releaseYear);
                        }
                    }
                    builder.append("&type=");
                    // Any type other than "tv" is sent as movie.
                    builder.append(type.equals("tv") ? "tv" : "movie");
                    if (details != null) {
                        String imdbId = details.imdbId;
                        if (imdbId != null) {
                            builder.append("&imdb_id=");
                            builder.append(imdbId);
                        }
                    }
                    builder.append("&tmdb_id=");
                    TmdbMovie idItem;
                    int tmdbId;
                    // The tmdb id prefers the loaded item's movieId and otherwise reads the
                    // intent's "id" extra again.
                    if (details != null && (idItem = details.item) != null) {
                        tmdbId = idItem.movieId;
                    } else {
                        tmdbId = activity.getIntent().getIntExtra("id", 0);
                    }
                    builder.append(tmdbId);
                    // Season and episode come from the activity's current fields and are appended
                    // only for tv.
                    if (type.equals("tv")) {
                        builder.append("&season=");
                        builder.append(activity.season);
                        builder.append("&episode=");
                        builder.append(activity.episode);
                    }
                    TmdbMovie imageItem;
                    String image;
                    // The image is tried in this order: the item's backdrop URL, then the intent's
                    // "backdrop" extra, then the item's poster URL. When none exists, the poster
                    // parameter is omitted.
                    if (details == null || (imageItem = details.item) == null || (image = imageItem.getBackdropUrl()) == null) {
                        image = activity.getIntent().getStringExtra("backdrop");
                        if (image == null) {
                            if (details != null) {
                                TmdbMovie fallbackItem = details.item;
                                if (fallbackItem != null) {
                                    image = fallbackItem.getPosterUrl();
                                } else {
                                    image = null;
                                }
                            } else {
                                image = null;
                            }
                        }
                    }
                    if (image != null) {
                        builder.append("&poster=");
                        builder.append(Uri.encode(image));
                    }
                    String uri = builder.toString();
                    Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.setData(Uri.parse(uri));
                    // The explicit PlayerActivity intent carries the URI as its data.
                    ActivityLauncher.start(activity, intent);
                    return;
                }
            case 1:
                {
                    // Target is the row holder, value the adapter and extra the tapped movie.
                    RowHolder holder = (RowHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "$h");
                    MovieListAdapter adapter = (MovieListAdapter) value;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    TmdbMovie item = (TmdbMovie) extra;
                    Intrinsics.checkNotNullParameter(item, "$m");
                    View itemView = holder.itemView;
                    Context context = itemView.getContext();
                    Intrinsics.checkNotNull(context);
                    // When no Activity can be reached from the view's context, the hint is skipped
                    // and the tap goes straight to the adapter callback.
                    Activity hostActivity = ActivityLauncher.findActivity(context);
                    if (hostActivity != null) {
                        // Reads the "selvania_prefs" file in mode 0, which is private to the app;
                        // the discovery flag counts as false when absent.
                        SharedPreferences sharedPreferences = context.getApplicationContext()
                                .getSharedPreferences("selvania_prefs", 0);
                        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                        // Show the long-press hint once; a shown hint consumes this click
                        if (!sharedPreferences.getBoolean("long_press_discovered", false)
                                && LongPressHelper.show(hostActivity, itemView, new WrappedCallback(adapter, 3, item), new DelayedAction(context, item, 1))) {
                            return;
                        }
                    }
                    ((Callback) adapter.callback).invoke(item);
                    return;
                }
            case 2:
                {
                    // Target is the grid holder, value the adapter and extra the My List screen.
                    MediaGridHolder holder = (MediaGridHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    MovieListAdapter adapter = (MovieListAdapter) value;
                    Intrinsics.checkNotNullParameter(adapter, "this$1");
                    MyListActivity activity = (MyListActivity) extra;
                    Intrinsics.checkNotNullParameter(activity, "this$2");
                    int position = holder.getBindingAdapterPosition();
                    // -1 means the holder has no bound adapter position, so the click is ignored
                    // rather than indexing items with -1.
                    if (position != -1) {
                        TmdbMovie item = (TmdbMovie) adapter.items.get(position);
                        if (activity.selectionMode) {
                            // The key joins id and media type, so 550 and "movie" give
                            // "550_movie", and a movie and a show that share an id are selected
                            // separately.
                            String key = item.movieId + "_" + item.mediaType;
                            Set selected = activity.selectedKeys;
                            if (selected.contains(key)) {
                                selected.remove(key);
                            } else {
                                selected.add(key);
                            }
                            // Rebinds only this cell so that its selected state redraws.
                            adapter.notifyItemRangeChanged(position, 1);
                            Toolbar toolbar = (MaterialToolbar) activity.findViewById(R.id.toolbar);
                            if (toolbar != null) {
                                // Shows the prompt when nothing is selected; otherwise it fills
                                // items_selected_fmt with the count, e.g. 3 after three taps.
                                toolbar.setTitle(selected.isEmpty() ? activity.getString(R.string.select_items_to_remove)
                                        : activity.getString(R.string.items_selected_fmt, Integer.valueOf(selected.size())));
                            }
                        } else {
                            // Outside selection mode, a tap goes to the activity's item handler
                            // instead of toggling.
                            activity.onItemClick.invoke(item);
                        }
                    }
                    return;
                }
            case 3:
                {
                    WeakReference instanceRef = PlayerActivity.instanceRef;
                    // Target is the pick callback, value the subtitle and extra the holder of the
                    // dialog that listed it.
                    Callback onPick = (Callback) target;
                    Intrinsics.checkNotNullParameter(onPick, "$onPick");
                    SubtitleTrack subtitle = (SubtitleTrack) value;
                    Intrinsics.checkNotNullParameter(subtitle, "$sub");
                    DialogRef dialogHolder = (DialogRef) extra;
                    Intrinsics.checkNotNullParameter(dialogHolder, "$dialog");
                    // The callback runs before the dismiss. The dialog is closed only if the
                    // holder already holds one.
                    onPick.invoke(subtitle);
                    AlertDialog dialog = (AlertDialog) dialogHolder.value;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 4:
                {
                    WeakReference instanceRef = PlayerActivity.instanceRef;
                    PlayerActivity activity = (PlayerActivity) target;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    SubtitleTrack subtitle = (SubtitleTrack) value;
                    Intrinsics.checkNotNullParameter(subtitle, "$sub");
                    DialogRef dialogHolder = (DialogRef) extra;
                    Intrinsics.checkNotNullParameter(dialogHolder, "$dialog");
                    String name = subtitle.label;
                    // The language is derived from the track label through languageFor, and the
                    // track is then added by URL with that label and language.
                    String language = PlayerActivity.languageFor(name);
                    activity.addExternalSubtitle(subtitle.url, name, language);
                    AlertDialog dialog = (AlertDialog) dialogHolder.value;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            default:
                {
                    // Target is the settings screen, value the chosen language as a String and
                    // extra the dialog holder.
                    SettingsActivity activity = (SettingsActivity) target;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    DialogRef dialogHolder = (DialogRef) extra;
                    Intrinsics.checkNotNullParameter(dialogHolder, "$dialog");
                    SharedPreferences sharedPreferences = activity.getApplicationContext()
                            .getSharedPreferences("selvania_prefs", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                    // apply writes to disk asynchronously but updates the in-memory preferences at
                    // once, so updateSummaries already sees the new language.
                    sharedPreferences.edit().putString("pref_subtitle_lang", (String) value).apply();
                    activity.updateSummaries();
                    AlertDialog dialog = (AlertDialog) dialogHolder.value;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
        }
    }
}
