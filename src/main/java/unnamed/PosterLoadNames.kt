package unnamed

import android.graphics.Bitmap
import android.widget.ImageView
import java.io.InputStream

// The names that the poster jobs with no caller yet (ImageLoadCoroutine, PosterImageLoader,
// BitmapLoadJob, PosterLoadCoroutine, loadMoreCoroutine) give the catalogue, the bitmap cache, the grid
// cell, the download and a home row's fields: each is the one the rest of the app uses.

typealias MovieRepository = TmdbRepository

typealias ImageHolder = MediaGridHolder

val MediaGridHolder.imageView: ImageView get() = posterView

val MediaGridHolder.u: ImageView get() = posterView

object ImageCache {
    fun isCached(url: String) = BitmapCache.isCached(url)
    fun cacheBitmap(url: String, bitmap: Bitmap) = BitmapCache.cacheBitmap(url, bitmap)
    fun decodeBitmap(stream: InputStream) = BitmapCache.decodeBitmap(stream)
}

object ThumbnailCache {
    @JvmField val bitmaps = BitmapCache.bitmapCache
}

fun loadBitmap(url: String) = downloadBitmap(url)

fun BitmapRequest(url: String) = downloadBitmap(url)

/** A row's loaded items. */
val ResultsHolder.e: MutableList<TmdbMovie> get() = items

/** Whether a row is loading (an empty page clears it, as RowLoader does). */
var ResultsHolder.f: Boolean
    get() = isLoading
    set(value) {
        isLoading = value
    }
