/*
 * Confirmation handler for dialog buttons that deletes stored entries and then refreshes the
 * screen, with kind choosing the mode. Kind 0 removes every selected key from a HistoryActivity's
 * watch history. Kind 1 removes one movie's history entry from a list row. Any other kind removes
 * selected keys from either the extra list or the main list of a MyListActivity, picked by the
 * current pager page. Each bulk mode edits a copy of the stored list, removes at most one entry
 * per key, and saves and notifies only if something was removed. It then leaves selection mode and
 * restores the toolbar.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.selvania.player.R;
import org.selvania.player.ui.HistoryActivity;
import org.selvania.player.ui.MyListActivity;

public final class RemoveSelectedListener implements DialogInterface.OnClickListener {
    /**
     * Holds the menu item to hide for the bulk kinds and the TmdbMovie for kind 1; owner likewise
     * holds either the toolbar or the row holder.
     */
    public final Object payload;
    public final int kind;
    public final Object owner;
    public final BaseActivity activity;

    /**
     * For kind 0 the activity must be a HistoryActivity, and for any kind other than 0 or 1 it
     * must be a MyListActivity, because onClick casts it.
     */
    public RemoveSelectedListener(BaseActivity activity, MaterialToolbar toolbar, MenuItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.owner = toolbar;
        this.payload = item;
    }

    /**
     * Single-row history removal; kind is fixed to 1.
     */
    public RemoveSelectedListener(HistoryItemHolder holder, TmdbMovie movie, HistoryActivity activity) {
        this.kind = 1;
        this.owner = holder;
        this.payload = movie;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is not read, so every branch acts the same for any button this
        // listener is attached to.
        switch (this.kind) {
            case 0: {
                HistoryActivity historyActivity = (HistoryActivity) this.activity;
                Object toolbarRef = this.owner;
                Object menuItemRef = this.payload;
                Intrinsics.checkNotNullParameter(historyActivity, "this$0");
                LinkedHashSet selectedItems = historyActivity.selectedIds;
                Intrinsics.checkNotNullParameter(selectedItems, "items");
                // A fresh ArrayList is edited, so entries can be removed by index before the whole
                // list is saved.
                ArrayList entries = new ArrayList(WatchHistory.load(historyActivity));
                boolean changed = false;
                Iterator iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    // Selection keys have the form "id_type".
                    List parts = StringsKt.split((String) iterator.next(), new String[]{"_"}, false, 2);
                    Integer parsedId = StringsKt.toIntOrNull((String) parts.get(0));
                    // Keys whose first part is not an integer are skipped.
                    if (parsedId != null) {
                        int intValue = parsedId;
                        // Without an underscore the type is "", which counts as blank and so
                        // matches any entry with the same id. For example, the key "42" removes
                        // the first entry whose id is 42, whatever its type.
                        String type = (String) (1 <= CollectionsKt.getLastIndex(parts) ? parts.get(1) : "");
                        Iterator entryIterator = entries.iterator();
                        int matchIndex = 0;
                        // Linear search for the first matching entry; matchIndex ends at -1 when
                        // nothing matches.
                        while (true) {
                            if (!entryIterator.hasNext()) {
                                matchIndex = -1;
                                break;
                            }
                            HistoryEntry entry = (HistoryEntry) entryIterator.next();
                            if (entry.id == intValue) {
                                String entryType = entry.type;
                                // A blank type on either side matches any type.
                                if (Intrinsics.areEqual(entryType, type) || BlankChecks.isNullOrBlank(entryType) || BlankChecks.isNullOrBlank(type)) {
                                    break;
                                }
                            }
                            matchIndex++;
                        }
                        if (matchIndex >= 0) {
                            // Only the first match is removed for each key, so a later entry with
                            // the same id and type stays in the list.
                            entries.remove(matchIndex);
                            changed = true;
                        }
                    }
                }
                // Nothing is saved or broadcast when no key matched.
                if (changed) {
                    WatchHistory.save(historyActivity, entries);
                    WatchHistory.notifyListeners();
                }
                // Selection mode is left and the selection is cleared even when nothing was
                // removed.
                historyActivity.selectionMode = false;
                selectedItems.clear();
                MaterialToolbar materialToolbar = (MaterialToolbar) toolbarRef;
                // Each menu item may be absent from the toolbar menu, so every lookup is
                // null-checked. Select and filter are shown again, and select_all is hidden.
                MenuItem findItem = materialToolbar.getMenu().findItem(R.id.action_select);
                if (findItem != null) {
                    findItem.setVisible(true);
                }
                MenuItem findItem2 = materialToolbar.getMenu().findItem(R.id.action_filter);
                if (findItem2 != null) {
                    findItem2.setVisible(true);
                }
                MenuItem findItem3 = materialToolbar.getMenu().findItem(R.id.action_select_all);
                if (findItem3 != null) {
                    findItem3.setVisible(false);
                }
                ((MenuItem) menuItemRef).setVisible(false);
                materialToolbar.setTitle(historyActivity.getString(R.string.nav_history));
                // refreshList runs last, after the stored list and the selection have been
                // updated.
                historyActivity.refreshList();
                return;
            }
            case 1: {
                HistoryItemHolder holder = (HistoryItemHolder) this.owner;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                TmdbMovie tmdbMovie = (TmdbMovie) this.payload;
                Intrinsics.checkNotNullParameter(tmdbMovie, "$m");
                HistoryActivity historyActivity = (HistoryActivity) this.activity;
                Intrinsics.checkNotNullParameter(historyActivity, "this$1");
                // The row view's context, not the activity, is used for loading and saving.
                Context context = holder.root.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                String mediaType = tmdbMovie.mediaType;
                // Throws if the movie has no media type.
                Intrinsics.checkNotNullParameter(mediaType, "type");
                ArrayList entries = new ArrayList(WatchHistory.load(context));
                Iterator entryIterator = entries.iterator();
                int matchIndex = 0;
                while (true) {
                    if (!entryIterator.hasNext()) {
                        matchIndex = -1;
                        break;
                    }
                    HistoryEntry entry = (HistoryEntry) entryIterator.next();
                    // Same rule as the bulk path: the ids must be equal, and the types must be
                    // equal or either one blank.
                    if (entry.id == tmdbMovie.movieId) {
                        String entryType = entry.type;
                        if (Intrinsics.areEqual(entryType, mediaType) || BlankChecks.isNullOrBlank(entryType) || BlankChecks.isNullOrBlank(mediaType)) {
                            break;
                        }
                    }
                    matchIndex++;
                }
                if (matchIndex >= 0) {
                    entries.remove(matchIndex);
                    WatchHistory.save(context, entries);
                    WatchHistory.notifyListeners();
                }
                // The list is refreshed whether or not an entry was removed.
                historyActivity.refreshList();
                return;
            }
            default: {
                MyListActivity myListActivity = (MyListActivity) this.activity;
                Object toolbarRef = this.owner;
                Object menuItemRef = this.payload;
                Intrinsics.checkNotNullParameter(myListActivity, "this$0");
                // Throws if the pager has not been set up yet.
                ViewPager2 pager = myListActivity.viewPager;
                if (pager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                    throw null;
                }
                int currentItem = pager.getCurrentItem();
                LinkedHashSet selectedItems = myListActivity.selectedKeys;
                // Page 1 edits the extra list; every other page edits the main list.
                if (currentItem == 1) {
                    Intrinsics.checkNotNullParameter(selectedItems, "items");
                    ArrayList entries = new ArrayList(ExtraListStore.load(myListActivity));
                    boolean changed = false;
                    Iterator iterator = selectedItems.iterator();
                    while (iterator.hasNext()) {
                        List parts = StringsKt.split((String) iterator.next(), new String[]{"_"}, false, 2);
                        Integer parsedId = StringsKt.toIntOrNull((String) parts.get(0));
                        if (parsedId != null) {
                            int intValue = parsedId;
                            String type = (String) (1 <= CollectionsKt.getLastIndex(parts) ? parts.get(1) : "");
                            Iterator entryIterator = entries.iterator();
                            int matchIndex = 0;
                            while (true) {
                                if (!entryIterator.hasNext()) {
                                    matchIndex = -1;
                                    break;
                                }
                                ListEntry entry = (ListEntry) entryIterator.next();
                                if (entry.id == intValue) {
                                    String entryType = entry.mediaType;
                                    // Same matching rule as the history path, applied to the
                                    // entry's media type.
                                    if (Intrinsics.areEqual(entryType, type) || BlankChecks.isNullOrBlank(entryType) || BlankChecks.isNullOrBlank(type)) {
                                        break;
                                    }
                                }
                                matchIndex++;
                            }
                            if (matchIndex >= 0) {
                                entries.remove(matchIndex);
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        ExtraListStore.save(myListActivity, entries);
                        // Listeners are invoked from a copy, so a listener that registers or
                        // unregisters during the call does not disturb the iteration.
                        Iterator listenerIterator = new ArrayList(ExtraListStore.listeners).iterator();
                        while (listenerIterator.hasNext()) {
                            ((Function0) listenerIterator.next()).invoke();
                        }
                    }
                } else {
                    Intrinsics.checkNotNullParameter(selectedItems, "items");
                    ArrayList entries = new ArrayList(MyListStore.load(myListActivity));
                    boolean changed = false;
                    Iterator iterator = selectedItems.iterator();
                    while (iterator.hasNext()) {
                        List parts = StringsKt.split((String) iterator.next(), new String[]{"_"}, false, 2);
                        Integer parsedId = StringsKt.toIntOrNull((String) parts.get(0));
                        if (parsedId != null) {
                            int intValue = parsedId;
                            String type = (String) (1 <= CollectionsKt.getLastIndex(parts) ? parts.get(1) : "");
                            Iterator entryIterator = entries.iterator();
                            int matchIndex = 0;
                            while (true) {
                                if (!entryIterator.hasNext()) {
                                    matchIndex = -1;
                                    break;
                                }
                                ListEntry entry = (ListEntry) entryIterator.next();
                                // Matching here is delegated to MyListStore.matches with the entry
                                // id, the parsed id, the entry type and the parsed type.
                                if (MyListStore.matches(entry.id, intValue, entry.mediaType, type)) {
                                    break;
                                }
                                matchIndex++;
                            }
                            if (matchIndex >= 0) {
                                entries.remove(matchIndex);
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        MyListStore.save(myListActivity, entries);
                        MyListStore.notifyListeners();
                    }
                }
                // As in kind 0, this leaves selection mode, resets the toolbar items and title,
                // and refreshes, whichever list was edited.
                myListActivity.selectionMode = false;
                selectedItems.clear();
                MaterialToolbar materialToolbar = (MaterialToolbar) toolbarRef;
                MenuItem findItem = materialToolbar.getMenu().findItem(R.id.action_select);
                if (findItem != null) {
                    findItem.setVisible(true);
                }
                MenuItem findItem2 = materialToolbar.getMenu().findItem(R.id.action_filter);
                if (findItem2 != null) {
                    findItem2.setVisible(true);
                }
                MenuItem findItem3 = materialToolbar.getMenu().findItem(R.id.action_select_all);
                if (findItem3 != null) {
                    findItem3.setVisible(false);
                }
                ((MenuItem) menuItemRef).setVisible(false);
                materialToolbar.setTitle(myListActivity.getString(R.string.nav_mylist));
                myListActivity.refreshList();
                return;
            }
        }
    }
}
