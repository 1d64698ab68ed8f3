/*
 * Binds TmdbMovie entries to grid cells inflated from item_grid_movie, showing a title, an
 * optional rating and year badge, and a poster. Posters are looked up in a static bitmap cache
 * keyed by URL. On a miss, a PosterLoader coroutine starts in the host's lifecycle scope and its
 * Job is kept on the holder. That job is cancelled on the next bind and in onViewRecycled, so a
 * reused cell stops work for its old item.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import org.selvania.player.R;

public final class MovieGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every adapter instance; this class only reads it, with poster URLs as keys.
     */
    public static final ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
    public final List<TmdbMovie> items;
    public final Dispatcher listener;

    /**
     * The list is stored as given, not copied, so later changes to it show up through getItemCount
     * and binding.
     */
    public MovieGridAdapter(ArrayList arrayList, Dispatcher dispatcher) {
        Intrinsics.checkNotNullParameter(arrayList, "items");
        this.items = arrayList;
        this.listener = dispatcher;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        AdapterItem h = (AdapterItem) holder;
        TmdbMovie m = this.items.get(i);
        h.title.setText(m.title);
        View itemView = h.itemView;
        Context context = itemView.getContext();
        Intrinsics.checkNotNull(context);
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        // Defaults to showing meta when the preference is unset, and is read on each bind, so a
        // change takes effect as cells rebind.
        boolean showPosterMeta = sharedPreferences.getBoolean("show_poster_meta", true);
        TextView rating = h.rating;
        // The negated comparison also hides the rating when voteAverage is NaN, because NaN > 0 is
        // false; 0.0 hides it as well.
        if (!showPosterMeta || !(m.voteAverage > 0.0d)) {
            if (rating != null) {
                rating.setVisibility(8);
            }
        } else {
            if (rating != null) {
                Locale locale = Locale.US;
                // Locale.US keeps a dot as the decimal separator; for example 7.25 rounds half-up
                // to "7.3", giving "★ 7.3".
                String format = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(m.voteAverage)}, 1));
                rating.setText("★ ".concat(format));
            }
            if (rating != null) {
                rating.setVisibility(0);
            }
        }
        TextView year = h.year;
        if (!showPosterMeta || StringsKt.isBlank(m.getReleaseYear())) {
            if (year != null) {
                year.setVisibility(8);
            }
        } else {
            if (year != null) {
                year.setText(m.getReleaseYear());
            }
            if (year != null) {
                year.setVisibility(0);
            }
        }
        View badge = h.badge;
        if (badge != null) {
            // The badge is VISIBLE (0) only if the rating or the year ended up visible, otherwise
            // GONE (8), so a cell with no rating and a blank year shows no empty badge.
            badge.setVisibility((!(rating != null && rating.getVisibility() == 0) && !(year != null && year.getVisibility() == 0)) ? 8 : 0);
        }
        // Cancels the load left over from this holder's previous item before anything new starts.
        Job loadJob = h.job;
        if (loadJob != null) {
            loadJob.cancel(null);
        }
        ImageView poster = h.poster;
        // A recycled view may still be animating or faded, so its transform is reset and the
        // card_bg placeholder shown until a poster arrives.
        poster.animate().cancel();
        poster.setAlpha(1.0f);
        poster.setScaleX(1.0f);
        poster.setScaleY(1.0f);
        poster.setImageResource(R.drawable.card_bg);
        itemView.setOnClickListener(new LongPressClickListener(context, h, this, m, 0));
        AnimationBuilder.attach(itemView, new ItemLongClickListener(h, context, m, 0));
        String posterUrl = m.getPosterUrl();
        if (posterUrl != null) {
            // A cache hit sets the bitmap at once and starts no job.
            Bitmap bitmap = (Bitmap) bitmapCache.get(posterUrl);
            if (bitmap != null) {
                poster.setImageBitmap(bitmap);
            } else {
                // Load the poster in the host activity's lifecycle scope, if there is one
                poster.setTag(posterUrl);
                Context c2 = itemView.getContext();
                LifecycleOwner host = c2 instanceof LifecycleOwner ? (LifecycleOwner) c2 : null;
                // Without a LifecycleOwner context, no load starts, job becomes null and the
                // placeholder stays.
                h.job = host != null ? CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(host), null, new PosterLoader(posterUrl, h, null), 3) : null;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "p");
        // attachToRoot is false because RecyclerView attaches item views itself; parent only
        // supplies layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_movie, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new AdapterItem(inflate);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        AdapterItem h = (AdapterItem) holder;
        Intrinsics.checkNotNullParameter(h, "h");
        // The job field is not cleared here; cancelling the already-cancelled job again on the
        // next bind does nothing.
        Job loadJob = h.job;
        if (loadJob != null) {
            loadJob.cancel(null);
        }
        h.poster.animate().cancel();
    }
}
