/*
 * For one embed URL, builds a fresh WebView on the PlayerActivity and loads the URL, with WebView
 * settings and client chosen by mode. Each branch first null-checks its captured values, then
 * compares its requestId with the activity's current requestId, so a request that is no longer
 * current does nothing. A current request runs PlayerActivityTask with argument 3 and stores the
 * new WebView in activity.webView. It then attaches a client, plus a JavaScript bridge in mode 0
 * and the default branch, each receiving the requestId, the LinkFlag and the StreamSource. The two
 * constructors differ only in the order of the LinkFlag and StreamSource parameters.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.PlayerActivity;

public final class EmbedLoader implements Runnable {
    /**
     * Compared with activity.requestId when run executes; a mismatch ends run without creating a
     * WebView.
     */
    public final int requestId;
    public final PlayerActivity activity;
    public final String embedUrl;
    /**
     * Selects the branch in run: 0 and any value outside 0 to 4 use a JavaScript bridge with
     * PlayerWebViewClient; 1, 2 and 4 use SnifferWebViewClient with variant 1, 0 and 2; 3 uses
     * StreamWebViewClient.
     */
    public final int mode;
    /**
     * Passed unchanged to whichever client and bridge the chosen branch creates.
     */
    public final StreamSource sentinel;
    public final LinkFlag delivered;

    /**
     * Takes the LinkFlag before the StreamSource; the constructor at the end takes them in the
     * opposite order and stores the same six values.
     */
    public EmbedLoader(int i, PlayerActivity playerActivity, String str, LinkFlag linkFlag, StreamSource streamSource, int i2) {
        this.mode = i2;
        this.requestId = i;
        this.activity = playerActivity;
        this.embedUrl = str;
        this.delivered = linkFlag;
        this.sentinel = streamSource;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                // Intrinsics.checkNotNullParameter throws if a captured value is null, and these
                // checks run before the request check, so a null value fails even for a request
                // that is no longer current.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                // Only the most recent request may build the embed WebView.
                if (requestId != activity.requestId) {
                    break;
                } else {
                    // Runs before the new WebView is created and stored on the activity.
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    // Stored on the activity before it is configured or loaded, so the activity
                    // holds a reference to the WebView for this request.
                    activity.webView = webView;
                    // JavaScript, DOM storage and autoplay without a user gesture are enabled, so
                    // page scripts can start playback on their own.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    // Compatibility mode lets a secure page load some insecure content rather than
                    // blocking all of it.
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    // Sends a mobile Chrome user agent in place of the WebView default.
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    // Exposes VidCoreJsBridge to page scripts as VidCoreBridge; it is added before
                    // loadUrl because a WebView interface only becomes visible to scripts on the
                    // next page load.
                    webView.addJavascriptInterface(new VidCoreJsBridge(requestId, delivered, sentinel, activity), "VidCoreBridge");
                    webView.setWebViewClient(new PlayerWebViewClient(activity, requestId, sentinel, delivered, 0));
                    // loadUrl only starts the load; results arrive later through the client and
                    // bridge.
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
            // Same request check and setup, but with mixed content mode 0 (always allow),
            // automatic window opening, no JavaScript bridge, and SnifferWebViewClient with
            // variant 1.
            case 1: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                if (requestId != activity.requestId) {
                    break;
                } else {
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    activity.webView = webView;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMixedContentMode(0);
                    // Lets page scripts open new windows without a user gesture.
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    // Unlike PlayerWebViewClient, this client also receives the embed URL.
                    webView.setWebViewClient(new SnifferWebViewClient(requestId, activity, embedUrl, delivered, sentinel, 1));
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
            // Identical to mode 1 except that SnifferWebViewClient gets variant 0.
            case 2: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                if (requestId != activity.requestId) {
                    break;
                } else {
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    activity.webView = webView;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMixedContentMode(0);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new SnifferWebViewClient(requestId, activity, embedUrl, delivered, sentinel, 0));
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
            // Leaves mixed content and window opening at WebView defaults, adds no bridge, and
            // hands page events to StreamWebViewClient.
            case 3: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                if (requestId != activity.requestId) {
                    break;
                } else {
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    activity.webView = webView;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new StreamWebViewClient(requestId, delivered, sentinel, activity));
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
            // Identical to mode 1 except that SnifferWebViewClient gets variant 2.
            case 4: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                if (requestId != activity.requestId) {
                    break;
                } else {
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    activity.webView = webView;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMixedContentMode(0);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new SnifferWebViewClient(requestId, activity, embedUrl, delivered, sentinel, 2));
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
            // Reached for any mode other than 0 to 4; the only branch to enable the database API
            // and send a desktop Chrome user agent, with VidNestJsBridge and PlayerWebViewClient
            // variant 1.
            default: {
                int requestId = this.requestId;
                PlayerActivity activity = this.activity;
                WeakReference instanceRef = PlayerActivity.instanceRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String embedUrl = this.embedUrl;
                Intrinsics.checkNotNullParameter(embedUrl, "$embedUrl");
                LinkFlag delivered = this.delivered;
                Intrinsics.checkNotNullParameter(delivered, "$delivered");
                StreamSource sentinel = this.sentinel;
                Intrinsics.checkNotNullParameter(sentinel, "$sentinel");
                if (requestId != activity.requestId) {
                    break;
                } else {
                    new PlayerActivityTask(activity, 3).run();
                    WebView webView = new WebView(activity);
                    activity.webView = webView;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36");
                    webView.setWebChromeClient(new WebChromeClient());
                    // Registered as VidNestBridge before loadUrl so page scripts can reach it on
                    // the first load.
                    webView.addJavascriptInterface(new VidNestJsBridge(requestId, delivered, sentinel, activity), "VidNestBridge");
                    webView.setWebViewClient(new PlayerWebViewClient(activity, requestId, sentinel, delivered, 1));
                    webView.loadUrl(embedUrl);
                    return;
                }
            }
        }
    }

    /**
     * Same fields as the first constructor, with the StreamSource parameter ahead of the LinkFlag.
     */
    public EmbedLoader(int i, PlayerActivity playerActivity, String str, StreamSource streamSource, LinkFlag linkFlag, int i2) {
        this.mode = i2;
        this.requestId = i;
        this.activity = playerActivity;
        this.embedUrl = str;
        this.sentinel = streamSource;
        this.delivered = linkFlag;
    }
}
