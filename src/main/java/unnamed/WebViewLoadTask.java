/*
 * Runnable that starts loading a stream for one request on a PlayerActivity, with the branch
 * picked by mode. The first constructor always gives mode 0, while the second takes the mode from
 * its caller. Both branches work from the same request data: requestId, the delivered flag, the
 * sentinel StreamSource, the origin URL and the activity. The WebView branch shares that data with
 * both its JsBridge and its StreamWebViewClient, so whichever one reacts sees the same request.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.PlayerActivity;

// Mode 0 builds a WebView and loads the embed URL; any other mode hands the URL to PlayerActivity.
public final class WebViewLoadTask implements Runnable {
    public final int mode;
    public final int requestId;
    public final PlayerActivity activity;
    public final String originUrl;
    public final String embedUrl;
    public final LinkFlag delivered;
    public final StreamSource sentinel;

    public WebViewLoadTask(int requestId, LinkFlag delivered, StreamSource sentinel, String originUrl, String embedUrl, PlayerActivity activity) {
        this.mode = 0;
        this.requestId = requestId;
        this.activity = activity;
        this.originUrl = originUrl;
        this.embedUrl = embedUrl;
        this.delivered = delivered;
        this.sentinel = sentinel;
    }

    /**
     * embedUrl gets a fixed user-agent string here, not a URL; the non-zero branch of run only
     * null-checks it as $ua.
     */
    public WebViewLoadTask(int requestId, PlayerActivity activity, String originUrl, LinkFlag delivered, StreamSource sentinel, int mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.activity = activity;
        this.originUrl = originUrl;
        this.embedUrl = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
        this.delivered = delivered;
        this.sentinel = sentinel;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                String originUrl = this.originUrl;
                String embedUrl = this.embedUrl;
                LinkFlag delivered = this.delivered;
                StreamSource sentinel = this.sentinel;
                WeakReference instanceRef = PlayerActivity.instanceRef;

                // These null checks throw on any null captured value before the request check
                // below is reached.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(originUrl, "$originUrl");
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");

                // Stale tasks stop here: if the activity's requestId has moved on, e.g. this task
                // holds 5 while the activity holds 6, no WebView is built or loaded.
                if (requestId != activity.requestId) return;

                new PlayerActivityTask(activity, 3).run();
                WebView wv = new WebView(activity);
                // The new WebView is stored on the activity before it is configured or loaded.
                activity.webView = wv;
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setDomStorageEnabled(true);
                wv.getSettings().setDatabaseEnabled(true);
                wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // Compatibility mode lets an HTTPS page load some HTTP subresources.
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                // A desktop browser user agent, unlike the mobile string the second constructor
                // stores.
                wv.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36");
                wv.setWebChromeClient(new WebChromeClient());

                // Page scripts reach this object under the name VidNestBridge; it and the client
                // below receive identical request data.
                wv.addJavascriptInterface(new JsBridge(requestId, delivered, sentinel, originUrl, activity), "VidNestBridge");
                wv.setWebViewClient(new StreamWebViewClient(requestId, delivered, sentinel, originUrl, activity));
                // The Referer is the origin with a trailing slash appended, so an origin X is sent
                // as X/.
                NamedValue[] headers = new NamedValue[] {new NamedValue("Referer", originUrl.concat("/"))};
                // Sized through MapUtils.mapCapacity for the single header; LinkedHashMap keeps
                // insertion order.
                LinkedHashMap<String, String> headerMap = new LinkedHashMap<>(MapUtils.mapCapacity(1));
                MapUtils.putAll(headerMap, headers);
                wv.loadUrl(embedUrl, headerMap);
                return;
            }
            case 1:
            // Mode 1 and every other non-zero value share this branch, which hands the request to
            // addVidCoreStream instead of building a WebView.
            default: {
                String url = this.originUrl;
                Intrinsics.checkNotNullParameter(url, "$url");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                Intrinsics.checkNotNullParameter(this.embedUrl, "$ua");
                PlayerActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                PlayerActivity.addVidCoreStream(this.requestId, delivered, sentinel, url, activity);
                return;
            }
        }
    }
}
