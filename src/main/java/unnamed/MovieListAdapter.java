/*
 * Binds a list of TmdbMovie items into one of three card layouts, chosen once by which constructor
 * built the adapter. viewType 0 and 1 show poster rows with an optional rating and year, and
 * viewType 2 shows a grid with multi-select marks driven by the MyListActivity passed in. Each
 * bind resets the poster view, then either shows a bitmap from BitmapCache.bitmapCache or launches
 * a coroutine loader whose job is kept on the holder. The next bind and onViewRecycled cancel that
 * job and any running poster animation, so a holder reused for another item does not keep work
 * started for the old one. Click and long-press behaviour is handed to listener objects that
 * receive the holder and the movie.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScopeKt;

import org.selvania.player.R;
import org.selvania.player.ui.MyListActivity;

public final class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Layout mode fixed by the constructor: 0 and 1 use RowHolder with item_poster, and any other
     * value uses MediaGridHolder with item_grid_movie.
     */
    public final int viewType;
    /**
     * Backing rows; every position is cast to TmdbMovie on bind, so an element of another type
     * fails with ClassCastException.
     */
    public final List items;
    /**
     * Held as Object because its type depends on the mode; only mode 2 binding reads it, casting
     * it to MyListActivity for selection state.
     */
    public final Object callback;

    /**
     * Builds a mode 1 adapter; the dispatcher is stored, but mode 1 binding never reads callback.
     */
    public MovieListAdapter(ArrayList list, Dispatcher dispatcher) {
        super();
        this.viewType = 1;
        this.items = list;
        this.callback = dispatcher;
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        switch (this.viewType) {
            case 0:
                RowHolder h = (RowHolder) vh;
                TmdbMovie m = (TmdbMovie) this.items.get(i);
                String movie = m.title;
                // Cancels a poster load that may still be running for whatever this holder showed
                // before.
                if (h.job != null) {
                    h.job.cancel(null);
                }
                h.titleView.setText(movie);

                View view = h.itemView;
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                // Rating and year appear only if the show_poster_meta preference is on, which
                // defaults to true when it is unset.
                boolean metaOn = prefs.getBoolean("show_poster_meta", true);
                // 0 is View.VISIBLE and 8 is View.GONE; a vote average of 0 or below counts as no
                // rating.
                int i2 = (metaOn && m.voteAverage > 0.0d) ? 0 : 8;
                TextView textView = h.ratingView;
                textView.setVisibility(i2);
                int i3 = 8;
                if (textView.getVisibility() == 0) {
                    Object[] objArr = {Double.valueOf(m.voteAverage)};
                    // Locale.US keeps a dot as the decimal separator, so 7.46 becomes "7.5" and
                    // the label reads "★ 7.5".
                    String format = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr, objArr.length));
                    textView.setText("★ " + format);
                }
                int i4 = (metaOn && !BlankChecks.isNullOrBlank(m.getReleaseYear())) ? 0 : 8;
                TextView textView2 = h.yearView;
                textView2.setVisibility(i4);
                if (textView2.getVisibility() == 0) {
                    textView2.setText(m.getReleaseYear());
                }
                // The shared meta container is shown only if the rating or the year is visible, so
                // it never renders empty.
                if (textView.getVisibility() == 0 || textView2.getVisibility() == 0) {
                    i3 = 0;
                }
                View view2 = h.metaView;
                view2.setVisibility(i3);

                ImageView imageView = h.posterView;
                // Undoes any fade or scale left from an earlier animation on this recycled view
                // and shows the card_bg placeholder until a new image arrives.
                imageView.animate().cancel();
                imageView.setAlpha(1.0f);
                imageView.setScaleX(1.0f);
                imageView.setScaleY(1.0f);
                imageView.setImageResource(R.drawable.card_bg);

                view.setOnClickListener(new ActionClickListener(h, this, m, 1));

                AnimationBuilder.attach(view, new WrappedCallback(h, 4, m));

                String posterUrl = m.getPosterUrl();
                // A null poster URL leaves the placeholder in place.
                if (posterUrl != null) {
                    Bitmap cached = (Bitmap) BitmapCache.bitmapCache.get(posterUrl);
                    if (cached != null) {
                        imageView.setImageBitmap(cached);
                    } else {
                        // Tags the image view with the URL being requested, and keeps the launched
                        // job on the holder so the next bind or recycle can cancel it.
                        imageView.setTag(posterUrl);
                        h.job = CoroutineLauncher.launch(CoroutineScopeKt.MainScope(), null, new FadeInImageLoadJob(posterUrl, h, null), 3);
                    }
                }
                return;
            case 1:
                RowHolder h2 = (RowHolder) vh;
                TmdbMovie m2 = (TmdbMovie) this.items.get(i);
                String movie2 = m2.title;
                h2.titleView.setText(movie2);

                View view3 = h2.itemView;
                Context context2 = view3.getContext();
                Intrinsics.checkNotNull(context2);
                SharedPreferences prefs2 = context2.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(prefs2, "getSharedPreferences(...)");
                boolean metaOn2 = prefs2.getBoolean("show_poster_meta", true);
                int i5 = (metaOn2 && m2.voteAverage > 0.0d) ? 0 : 8;
                TextView textView3 = h2.ratingView;
                textView3.setVisibility(i5);
                if (textView3.getVisibility() == 0) {
                    Object[] objArr2 = {Double.valueOf(m2.voteAverage)};
                    String format2 = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr2, objArr2.length));
                    textView3.setText("★ " + format2);
                }
                int i6 = (metaOn2 && !BlankChecks.isNullOrBlank(m2.getReleaseYear())) ? 0 : 8;
                TextView textView4 = h2.yearView;
                textView4.setVisibility(i6);
                if (textView4.getVisibility() == 0) {
                    textView4.setText(m2.getReleaseYear());
                }
                int i7 = (textView3.getVisibility() == 0 || textView4.getVisibility() == 0) ? 0 : 8;
                View view4 = h2.metaView;
                view4.setVisibility(i7);

                // Here the old load is cancelled after the text is bound rather than first, but
                // still before any new load is launched.
                if (h2.job != null) {
                    h2.job.cancel(null);
                }
                ImageView iv2 = h2.posterView;
                iv2.animate().cancel();
                iv2.setAlpha(1.0f);
                iv2.setScaleX(1.0f);
                iv2.setScaleY(1.0f);
                iv2.setImageResource(R.drawable.card_bg);

                String posterUrl2 = m2.getPosterUrl();
                if (posterUrl2 != null) {
                    Bitmap cached2 = (Bitmap) BitmapCache.bitmapCache.get(posterUrl2);
                    if (cached2 != null) {
                        iv2.setImageBitmap(cached2);
                    } else {
                        iv2.setTag(posterUrl2);
                        // Hides the placeholder while the remote image loads; this bind does not
                        // restore the alpha itself.
                        iv2.setAlpha(0.0f);
                        h2.job = CoroutineLauncher.launch(CoroutineScopeKt.MainScope(), null, new PosterFadeLoader(h2, posterUrl2, this, null), 3);
                    }
                }

                view3.setOnClickListener(new LongPressClickListener(context2, h2, this, m2, 2));

                AnimationBuilder.attach(view3, new ItemLongClickListener(h2, context2, m2, 4));
                return;
            default:
                MediaGridHolder h3 = (MediaGridHolder) vh;
                TmdbMovie m3 = (TmdbMovie) this.items.get(i);
                String movie3 = m3.title;
                h3.titleView.setText(movie3);
                // Mode 2 shows year and rating without the preference check, and its rating has no
                // star prefix.
                String releaseYear = m3.getReleaseYear();
                h3.yearView.setText(releaseYear);

                double d = m3.voteAverage;
                TextView textView5 = h3.ratingView;
                if (d > 0.0d) {
                    String format3 = String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
                    textView5.setText(format3);
                    textView5.setVisibility(0);
                } else {
                    textView5.setVisibility(8);
                }
                // The selection key joins id and media type, e.g. id 42 with type movie gives
                // "42_movie", so the same id under different media types is tracked separately.
                String str = m3.movieId + "_" + m3.mediaType;
                Object obj = this.callback;
                // selectionMode and selectedKeys are read only at bind time, so after they change
                // the rows must be rebound for the marks to update.
                if (((MyListActivity) obj).selectionMode) {
                    h3.checkContainer.setVisibility(0);
                    if (((MyListActivity) obj).selectedKeys.contains(str)) {
                        h3.checkIcon.setImageResource(R.drawable.ic_check);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        // Shape 1 is GradientDrawable.OVAL; a selected item gets a check on a
                        // filled selvania_red circle at full opacity.
                        gradientDrawable.setShape(1);
                        gradientDrawable.setColor(ContextCompat.getColor(h3.itemView.getContext(), R.color.selvania_red));
                        h3.checkIcon.setBackground(gradientDrawable);
                        h3.itemView.setAlpha(1.0f);
                    } else {
                        h3.checkIcon.setImageDrawable(null);
                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                        gradientDrawable2.setShape(1);
                        // The stroke is 2 dp truncated to whole pixels (density 2.75 gives 5 px),
                        // and -1 is opaque white; unselected items are dimmed to 0.6.
                        gradientDrawable2.setStroke((int) (h3.itemView.getResources().getDisplayMetrics().density * 2), -1);
                        h3.checkIcon.setBackground(gradientDrawable2);
                        h3.itemView.setAlpha(0.6f);
                    }
                } else {
                    // Outside selection mode the check is hidden and any dimming left from an
                    // earlier bind is undone.
                    h3.checkContainer.setVisibility(8);
                    h3.itemView.setAlpha(1.0f);
                }

                if (h3.host != null) {
                    h3.host.cancel(null);
                }
                ImageView iv3 = h3.posterView;
                iv3.animate().cancel();
                iv3.setAlpha(1.0f);
                iv3.setScaleX(1.0f);
                iv3.setScaleY(1.0f);
                iv3.setImageResource(R.drawable.card_bg);

                String posterUrl3 = m3.getPosterUrl();
                if (posterUrl3 != null) {
                    Bitmap cached3 = (Bitmap) BitmapCache.bitmapCache.get(posterUrl3);
                    if (cached3 != null) {
                        iv3.setImageBitmap(cached3);
                    } else {
                        iv3.setTag(posterUrl3);
                        iv3.setAlpha(0.0f);
                        h3.host = CoroutineLauncher.launch(CoroutineScopeKt.MainScope(), null, new ImageLoadJob(h3, posterUrl3, null), 3);
                    }
                } else {
                    // Without a URL the grid clears the image entirely instead of keeping card_bg
                    // as the row modes do.
                    iv3.setImageDrawable(null);
                }
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                Intrinsics.checkNotNullParameter(viewGroup, "p");
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poster, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
                return new RowHolder(inflate);
            case 1:
                Intrinsics.checkNotNullParameter(viewGroup, "p");
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poster, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate2, "inflate(...)");
                return new RowHolder(inflate2);
            default:
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_movie, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
                // The grid holder receives this adapter as well as the view.
                return new MediaGridHolder(this, view);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder itemHolder) {
        switch (this.viewType) {
            case 0:
                RowHolder h = (RowHolder) itemHolder;
                Intrinsics.checkNotNullParameter(h, "h");
                if (h.job != null) {
                    h.job.cancel(null);
                }
                // Clearing the reference lets the next bind skip cancelling a job that is already
                // cancelled.
                h.job = null;
                h.posterView.animate().cancel();
                break;
            case 1:
                RowHolder h2 = (RowHolder) itemHolder;
                Intrinsics.checkNotNullParameter(h2, "h");
                if (h2.job != null) {
                    h2.job.cancel(null);
                }
                h2.posterView.animate().cancel();
                break;
            default:
                MediaGridHolder h3 = (MediaGridHolder) itemHolder;
                Intrinsics.checkNotNullParameter(h3, "holder");
                if (h3.host != null) {
                    h3.host.cancel(null);
                }
                h3.host = null;
                h3.posterView.animate().cancel();
                break;
        }
    }

    /**
     * Builds a mode 0 adapter; the callback is stored, but mode 0 binding never reads it.
     */
    public MovieListAdapter(List list, Callback callback) {
        super();
        this.viewType = 0;
        this.items = list;
        this.callback = callback;
    }

    /**
     * Builds the mode 2 grid adapter; the activity supplies the selection state on every bind.
     */
    public MovieListAdapter(MyListActivity activity, List list) {
        super();
        this.viewType = 2;
        this.callback = activity;
        this.items = list;
    }
}
