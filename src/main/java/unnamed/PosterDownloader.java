/*
 * Coroutine body that downloads an image from a URL and stores the decoded bitmap in BitmapCache,
 * unless that URL is already cached. invoke builds a fresh instance through create for each call
 * and runs it straight away. invokeSuspend does the blocking network read without suspending, and
 * it returns Unit whether or not the download worked.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class PosterDownloader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public Object scope;

    public PosterDownloader(String url, Continuation continuation) {
        super(2, continuation);
        this.url = url;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((PosterDownloader) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scopeValue, Continuation continuation) {
        PosterDownloader posterDownloader = new PosterDownloader(url, continuation);
        posterDownloader.scope = scopeValue;
        return posterDownloader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String imageUrl = url;
        // A URL that is already cached returns at once, with no network access.
        if (!BitmapCache.isCached(imageUrl)) {
            // Any failure while downloading or decoding becomes a failure result.
            try {
                URLConnection connection = new URL(imageUrl).openConnection();
                // Each limit is 5000 ms. A slower connect or read throws and is turned into a
                // failure result below.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream inputStream = connection.getInputStream();
                Object decoded;
                try {
                    Intrinsics.checkNotNull(inputStream);
                    decoded = BitmapCache.decodeBitmap(inputStream);
                } catch (Throwable error) {
                    try {
                        throw error;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(inputStream, error);
                        throw rethrown;
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
                result = decoded;
            } catch (Throwable failure) {
                result = ResultKt.createFailure(failure);
            }
            // A failure result or a null decode leaves the cache untouched. The error itself is
            // dropped without logging or a retry.
            Bitmap bitmap = (Bitmap) (result instanceof Result.Failure ? null : result);
            if (bitmap != null) {
                BitmapCache.cacheBitmap(imageUrl, bitmap);
            }
        }
        return Unit.INSTANCE;
    }
}
