/*
 * Handles a click in one of several dialogs, choosing the behaviour from a kind code fixed at
 * construction and casting the stored target to the type that behaviour needs. Most kinds store
 * the clicked item index as a new sort, filter or season choice, then update the owning screen;
 * the sort and filter kinds also dismiss the dialog. One kind runs an action taken from a list,
 * and the last clears the saved search queries. The creator must pair kind and target correctly,
 * because a mismatched target fails with a ClassCastException on click.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.R;
import org.selvania.player.ui.BrowseActivity;
import org.selvania.player.ui.CategoryActivity;
import org.selvania.player.ui.DetailActivity;
import org.selvania.player.ui.HistoryActivity;
import org.selvania.player.ui.MyListActivity;
import org.selvania.player.ui.SearchActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 5 each have a case, and any other value falls through to
     * the search-history branch.
     */
    public final int kind;

    /**
     * Receiver of the click; its runtime type must match the kind, for example a List of Function0
     * for kind 5.
     */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                BrowseActivity browseActivity = (BrowseActivity) target;
                Intrinsics.checkNotNullParameter(browseActivity, "this$0");
                browseActivity.showChangelogIfUpdated();
                return;
            case 1:
                CategoryActivity categoryActivity = (CategoryActivity) target;
                Intrinsics.checkNotNullParameter(categoryActivity, "this$0");
                // The clicked index is stored as the sort choice before refresh, so the reload
                // uses it. Scrolling to position 0 afterwards shows the top of the re-sorted list.
                categoryActivity.sortIndex = i;
                categoryActivity.refresh();
                RecyclerView recyclerView = categoryActivity.recyclerView;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
                recyclerView.scrollToPosition(0);
                dialogInterface.dismiss();
                return;
            case 2:
                DetailActivity detailActivity = (DetailActivity) target;
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // Items are zero-based while seasons start at 1, so index 1 selects season 2. The
                // episode is reset to 1, and the play label then reads the play string followed by
                // "  S2E1".
                detailActivity.season = i + 1;
                detailActivity.episode = 1;
                DetailBinding binding = detailActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.seasonText.setText(detailActivity.getString(R.string.season_fmt, Integer.valueOf(detailActivity.season)));
                DetailBinding binding2 = detailActivity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding2.episodeText.setText(detailActivity.getString(R.string.episode_fmt, 1));
                DetailBinding binding3 = detailActivity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(detailActivity.getString(R.string.btn_play));
                sb.append("  S");
                sb.append(detailActivity.season);
                sb.append("E");
                sb.append(detailActivity.episode);
                binding3.playButton.setText(sb.toString());
                // Stores the new season and episode under the intent's "id" extra, which falls
                // back to 0 when the extra is absent. This branch does not dismiss the dialog.
                WatchHistory.saveLastEpisode(detailActivity, detailActivity.getIntent().getIntExtra("id", 0), detailActivity.season, detailActivity.episode);
                return;
            case 3:
                HistoryActivity historyActivity = (HistoryActivity) target;
                Intrinsics.checkNotNullParameter(historyActivity, "this$0");
                // Same refresh-then-scroll sequence as the category case, except that the index
                // goes into the selected field.
                historyActivity.selected = i;
                historyActivity.refresh();
                RecyclerView recyclerView2 = historyActivity.rv;
                if (recyclerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
                recyclerView2.scrollToPosition(0);
                dialogInterface.dismiss();
                return;
            case 4:
                MyListActivity myListActivity = (MyListActivity) target;
                Intrinsics.checkNotNullParameter(myListActivity, "this$0");
                // Unlike the category and history cases, no scroll reset follows the refresh.
                myListActivity.sortIndex = i;
                myListActivity.refresh();
                dialogInterface.dismiss();
                return;
            case 5:
                // Runs the action at the clicked index; an index beyond the list size throws
                // IndexOutOfBoundsException. This branch does not dismiss the dialog itself.
                List list = (List) target;
                Intrinsics.checkNotNullParameter(list, "$actions");
                ((Function0) list.get(i)).invoke();
                return;
            default:
                SearchActivity searchActivity = (SearchActivity) target;
                Intrinsics.checkNotNullParameter(searchActivity, "this$0");
                // Removes only the "queries" key from the private search-history preferences, with
                // the write applied asynchronously. It then requests suggestions for an empty
                // query.
                searchActivity.getSharedPreferences("selvania_search_history", 0).edit().remove("queries").apply();
                searchActivity.showSuggestions("");
                return;
        }
    }
}
