/*
 * Handles clicks with one listener whose behaviour depends on an integer kind. The listener casts
 * its two stored objects to the types that kind expects. It shows a season picker, opens the
 * force-update address, and leaves selection mode or goes back in the history and my-list screens.
 * It also checks the lock password, runs two callbacks in order, and opens a browse row's screen.
 * A wrong pairing of kind and objects only fails, with ClassCastException, when the click happens.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

import kotlin.text.StringsKt;
import org.selvania.player.R;
import org.selvania.player.ui.BrowseActivity;
import org.selvania.player.ui.CategoryActivity;
import org.selvania.player.ui.DetailActivity;
import org.selvania.player.ui.ForceUpdateActivity;
import org.selvania.player.ui.HistoryActivity;
import org.selvania.player.ui.LockActivity;
import org.selvania.player.ui.MyListActivity;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Values 0 to 5 have their own branches; every other value takes the default branch that opens
     * a browse row.
     */
    public final int kind;
    /**
     * The meaning of first and second depends on kind: for kind 1 first is the config and second
     * the activity, while for kind 3 first is the binding and second the LockActivity.
     */
    public final Object first;
    public final Object second;

    public ClickDispatcher(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View ignored) {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            // Builds one label per season numbered from 1 to seasonCount inclusive, so seasonCount
            // 3 gives three items formatted with 1, 2 and 3; a choice is handled by a
            // DialogClickHandler of kind 2 bound to the activity.
            case 0 -> {
                int seasons = ((DetailResult) second).seasonCount;

                DetailActivity activity = (DetailActivity) first;

                // A seasonCount of 0 or less makes the range empty, so the dialog shows its title
                // with no items.
                IntRange range = new IntRange(1, seasons);
                // This only sets the list's starting capacity; the list grows as labels are added.
                ArrayList<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                IntIterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    names.add(activity.getString(R.string.season_fmt, Integer.valueOf(iterator.nextInt())));
                }
                String[] array = names.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.season_title));
                DialogClickHandler listener = new DialogClickHandler(2, activity);
                builder.setItems((CharSequence[]) array, listener);
                builder.show();
            }
            case 1 -> {
                AppConfig config = (AppConfig) first;
                Intrinsics.checkNotNullParameter(config, "$config");
                ForceUpdateActivity activity = (ForceUpdateActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                String url = config.forceUpdateUrl;
                // A blank address, meaning empty or whitespace only, is replaced by a fixed
                // fallback address so the view intent always carries a URI.
                if (StringsKt.isBlank(url)) {
                    url = "https://player.example";
                }
                // The system picks the app that handles the VIEW intent; if none can,
                // startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            case 2 -> {
                HistoryActivity activity = (HistoryActivity) first;
                // In selection mode a click only leaves that mode. It restores the toolbar items
                // and title and redraws the list. Outside selection mode the click navigates back.
                if (activity.selectionMode) {
                    activity.selectionMode = false;
                    // The selection is cleared before the adapter refresh, so the redrawn rows
                    // show nothing selected.
                    activity.selectedIds.clear();

                    MaterialToolbar bar = (MaterialToolbar) second;
                    MenuItem select = bar.getMenu().findItem(R.id.action_select);
                    // findItem returns null when the menu lacks that item, so each visibility
                    // change is skipped rather than failing.
                    if (select != null) {
                        select.setVisible(true);
                    }
                    MenuItem filter = bar.getMenu().findItem(R.id.action_filter);
                    if (filter != null) {
                        filter.setVisible(true);
                    }
                    MenuItem all = bar.getMenu().findItem(R.id.action_select_all);
                    if (all != null) {
                        all.setVisible(false);
                    }
                    MenuItem delete = bar.getMenu().findItem(R.id.action_delete);
                    if (delete != null) {
                        delete.setVisible(false);
                    }

                    bar.setTitle(activity.getString(R.string.nav_history));

                    // rv is a late-initialised property. If it was never set, the else branch
                    // throws UninitializedPropertyAccessException naming it, rather than a plain
                    // NullPointerException.
                    RecyclerView rv = activity.rv;
                    if (rv != null) {
                        RecyclerView.Adapter<?> adapter = rv.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rv");
                        // This line is never reached after the call above; it only tells the
                        // compiler that the branch ends.
                        throw null;
                    }
                } else {
                    ActivityLauncher.navigateBack(activity);
                }
            }
            case 3 -> {
                ErrorHolder b = (ErrorHolder) first;
                Intrinsics.checkNotNullParameter(b, "$binding");
                LockActivity activity = (LockActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                String input = String.valueOf(((TextInputEditText) b.passwordInput).getText());
                // With a non-empty hash list, the input's SHA-256 must match one listed hex
                // string. With an empty list, the input is compared with a fixed Base64-encoded
                // string instead.
                List<String> hashes = AppConfigProvider.get(activity).lockPassHashes;

                boolean ok;
                if (!hashes.isEmpty()) {
                    MessageDigest digest;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        // SHA-256 is an algorithm every Java platform must provide, so this path
                        // is not expected to run.
                        throw sneakyThrow(e);
                    }
                    // Hashing UTF-8 bytes keeps the digest independent of the device's default
                    // charset.
                    byte[] bytes = input.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    byte[] hashBytes = digest.digest(bytes);
                    Intrinsics.checkNotNull(hashBytes);

                    StringBuilder h = new StringBuilder();
                    for (byte b1 : hashBytes) {
                        // %02x gives two lowercase hex digits per byte with a leading zero, so
                        // byte 0x0a becomes "0a" and byte -1 becomes "ff"; a 32-byte digest
                        // therefore becomes a 64-character string.
                        h.append(String.format("%02x", b1));
                    }
                    String hash = h.toString();
                    Intrinsics.checkNotNullExpressionValue(hash, "toString(...)");

                    // contains compares with equals, so case matters: listed hashes must be
                    // lowercase hex to match.
                    ok = hashes.contains(hash);
                } else {
                    byte[] bytes = Base64.decode("Qm94T25lRmFtaWx5T25lT0c0MDMh", Base64.DEFAULT);
                    Intrinsics.checkNotNullExpressionValue(bytes, "decode(...)");
                    ok = input.equals(new String(bytes, Charsets.UTF_8));
                }

                if (ok) {
                    AppConfig config = AppConfigProvider.get(activity);
                    // The current lockGeneration is stored under unlocked_generation in the
                    // app_lock preferences; apply() queues the disk write asynchronously.
                    activity.getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("unlocked_generation", config.lockGeneration)
                            .apply();
                    activity.startActivity(new Intent(activity, BrowseActivity.class));
                    // finish() removes the lock screen, so going back from the browse screen does
                    // not return to it.
                    activity.finish();
                } else {
                    // On failure the error text appears on the password field's layout and a short
                    // toast is shown as well.
                    String inlineErr = activity.getString(R.string.lock_error_invalid);
                    ((TextInputLayout) b.passwordLayout).setError(inlineErr);
                    Toast.makeText(activity, R.string.lock_toast_identify, Toast.LENGTH_SHORT).show();
                }
            }
            case 4 -> {
                MyListActivity activity = (MyListActivity) first;
                // Follows the same flow as kind 2 for the my-list screen, but clears selectedKeys,
                // restores the my-list title and refreshes the ViewPager2's adapter.
                if (activity.selectionMode) {
                    activity.selectionMode = false;
                    activity.selectedKeys.clear();

                    MaterialToolbar bar = (MaterialToolbar) second;
                    MenuItem select = bar.getMenu().findItem(R.id.action_select);
                    if (select != null) {
                        select.setVisible(true);
                    }
                    MenuItem filter = bar.getMenu().findItem(R.id.action_filter);
                    if (filter != null) {
                        filter.setVisible(true);
                    }
                    MenuItem all = bar.getMenu().findItem(R.id.action_select_all);
                    if (all != null) {
                        all.setVisible(false);
                    }
                    MenuItem delete = bar.getMenu().findItem(R.id.action_delete);
                    if (delete != null) {
                        delete.setVisible(false);
                    }

                    bar.setTitle(activity.getString(R.string.nav_mylist));

                    // viewPager is late-initialised, so an unset pager throws
                    // UninitializedPropertyAccessException naming it.
                    ViewPager2 vp = activity.viewPager;
                    if (vp != null) {
                        RecyclerView.Adapter<?> adapter = vp.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                        throw null;
                    }
                } else {
                    ActivityLauncher.navigateBack(activity);
                }
            }
            case 5 -> {
                Function0 onClick = (Function0) first;
                Intrinsics.checkNotNullParameter(onClick, "$onClick");
                Function0 refresh = (Function0) second;
                Intrinsics.checkNotNullParameter(refresh, "$refresh");

                // onClick runs before refresh, so refresh sees whatever onClick changed.
                onClick.invoke();
                refresh.invoke();
            }
            default -> {
                BrowseRowHolder holder = (BrowseRowHolder) first;
                Intrinsics.checkNotNullParameter(holder, "$h");
                ResultsHolder row = (ResultsHolder) second;
                Intrinsics.checkNotNullParameter(row, "$row");

                Context ctx = holder.view.getContext();

                // When no hosting Activity is found, the intent is started straight from the
                // view's context instead of through ActivityLauncher.
                Activity host = ActivityLauncher.findActivity(ctx);

                String kind = row.key;
                // areEqual is null-safe: key "mylist" opens MyListActivity, and any other key,
                // including null, opens CategoryActivity with kind, title and genre_id extras.
                if (Intrinsics.areEqual(kind, "mylist")) {
                    Intent i = new Intent(ctx, MyListActivity.class);
                    if (host != null) {
                        ActivityLauncher.start(host, i);
                    } else {
                        ctx.startActivity(i);
                    }
                } else {
                    Intent i = new Intent(ctx, CategoryActivity.class);
                    i.putExtra("kind", kind);
                    i.putExtra("title", row.title);
                    i.putExtra("genre_id", row.genreId);
                    if (host != null) {
                        ActivityLauncher.start(host, i);
                    } else {
                        ctx.startActivity(i);
                    }
                }
            }
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased at runtime, so the cast to T does nothing and the original checked
        // exception propagates. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
