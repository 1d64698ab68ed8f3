package unnamed

import kotlinx.coroutines.withContext

private class PosterLoader(private val key: String, private val holder: MovieGridAdapter.PosterHolder) {
    suspend fun load() {
        val bmp = withContext(ImageCache.executor) { fetchPosterBitmap(key) }
        if (bmp != null) {
            // Cached even if the holder was rebound; shown only while the view's tag still equals
            // key.
            PosterCache.bitmapCache.put(key, bmp)
            if (holder.posterView.tag == key) {
                holder.posterView.setImageBitmap(bmp)
                holder.posterView.alpha = 1f
            }
        }
    }
}
