/*
 * Process-wide store of decoded bitmaps keyed by URL, plus an eight-thread coroutine dispatcher
 * for background work. Decoding and caching are separate calls, so a caller decodes first and then
 * stores the result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public abstract class BitmapCache {
   /**
    * Default sizing counts entries, so at most 200 bitmaps are kept whatever their size, and the
    * least recently used is evicted first.
    */
   public static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(200);
   public static final ExecutorCoroutineDispatcher executor;

   static {
      ExecutorService service = Executors.newFixedThreadPool(8);
      Intrinsics.checkNotNullExpressionValue(service, "newFixedThreadPool(...)");
      executor = ExecutorsKt.from(service);
   }

   public static final Bitmap decodeBitmap(InputStream stream) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // RGB_565 takes 2 bytes per pixel and drops alpha.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      return BitmapFactory.decodeStream(stream, null, options);
   }

   public static void cacheBitmap(String url, Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(url, "url");
      bitmapCache.put(url, bitmap);
   }

   public static final boolean isCached(String url) {
      Intrinsics.checkNotNullParameter(url, "url");
      // A lookup also marks the entry as recently used.
      return bitmapCache.get(url) != null;
   }
}
