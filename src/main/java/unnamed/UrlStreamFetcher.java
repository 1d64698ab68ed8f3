/*
 * Downloads the stored URL and decodes the stream with BitmapCache.decodeBitmap as a Kotlin
 * suspend lambda body. It returns the decoded object, or null on any failure inside the download.
 * invoke builds a fresh copy with create, which records the first argument in scope, then runs
 * invokeSuspend. Once the stream is open, it is closed on success and on failure.
 */
package unnamed;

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

public final class UrlStreamFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String url;
    public Object scope;

    public UrlStreamFetcher(String url, Continuation completion) {
        super(2, completion);
        this.url = url;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        return ((UrlStreamFetcher) create(o, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        UrlStreamFetcher fetcher = new UrlStreamFetcher(url, completion);
        fetcher.scope = obj;
        return fetcher;
    }

    @Override
    public final Object invokeSuspend(Object i) {
        ResultKt.throwOnFailure(i);
        Object outcome;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            // Connecting and reading each give up after 5000 ms, so a stalled server ends in the
            // failure path instead of blocking indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream input = conn.getInputStream();
            Object bitmap;
            try {
                Intrinsics.checkNotNull(input);
                bitmap = BitmapCache.decodeBitmap(input);
            } catch (Throwable t) {
                try {
                    throw t;
                } catch (Throwable t2) {
                    CloseableKt.closeFinally(input, t);
                    throw t2;
                }
            }
            CloseableKt.closeFinally(input, null);
            outcome = bitmap;
        } catch (Throwable t) {
            // Any throwable, including a malformed URL, a timeout or a decode error, becomes a
            // failure value instead of propagating to the caller.
            outcome = ResultKt.createFailure(t);
        }
        // A failed download or decode yields null
        return !(outcome instanceof Result.Failure) ? outcome : null;
    }
}
