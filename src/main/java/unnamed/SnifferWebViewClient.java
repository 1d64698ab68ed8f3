package unnamed;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.selvania.player.ui.PlayerActivity;

/**
 * Watches the requests of an embedded player page and hands caught media streams to the player.
 * {@link #kind} selects the source: 0 Cineby, 1 VidKing, otherwise Videasy.
 */
public final class SnifferWebViewClient extends WebViewClient {

    public final int kind;
    public final PlayerActivity activity;
    public final int sessionId;
    public final StreamSource streamInfo;
    public final String pageUrl;
    public final String userAgent;
    public final LinkFlag handler;

    public SnifferWebViewClient(
            int sessionId,
            PlayerActivity activity,
            String pageUrl,
            LinkFlag handler,
            StreamSource streamInfo,
            int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.sessionId = sessionId;
        this.streamInfo = streamInfo;
        this.pageUrl = pageUrl;
        this.userAgent =
                "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) "
                        + "Chrome/120.0.0.0 Mobile Safari/537.36";
        this.handler = handler;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Auto-click the play button
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                view.evaluateJavascript("(function() {\n    var selectors = [\n        '.play-button', '#play-button',\n        '[class*=\"play-btn\"]', '[class*=\"PlayButton\"]',\n        '[class*=\"play_button\"]', '[id*=\"play\"]',\n        '.jw-icon-playback', '.vjs-big-play-button',\n        'button[aria-label*=\"play\" i]', 'button[aria-label*=\"Play\" i]',\n        'button'\n    ];\n    function tryPlay() {\n        var v = document.querySelector('video');\n        if (v) { try { v.play(); } catch(e) {} }\n        for (var i = 0; i < selectors.length; i++) {\n            var el = document.querySelector(selectors[i]);\n            if (el && el.tagName !== 'VIDEO') {\n                try { el.click(); } catch(e) {}\n                break;\n            }\n        }\n    }\n    [500, 1500, 3000, 5000, 8000].forEach(function(t) {\n        setTimeout(tryPlay, t);\n    });\n})();",
                        null);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                view.evaluateJavascript("(function() {\n    var selectors = [\n        '.play-button', '#play-button',\n        '[class*=\"play-btn\"]', '[class*=\"PlayButton\"]',\n        '[class*=\"play_button\"]', '[id*=\"play\"]',\n        '.jw-icon-playback', '.vjs-big-play-button',\n        'button[aria-label*=\"play\" i]', 'button[aria-label*=\"Play\" i]',\n        'button'\n    ];\n    function tryPlay() {\n        var v = document.querySelector('video');\n        if (v) { try { v.play(); } catch(e) {} }\n        for (var i = 0; i < selectors.length; i++) {\n            var el = document.querySelector(selectors[i]);\n            if (el && el.tagName !== 'VIDEO') {\n                try { el.click(); } catch(e) {}\n                break;\n            }\n        }\n    }\n    [500, 1500, 3000, 5000, 8000].forEach(function(t) {\n        setTimeout(tryPlay, t);\n    });\n})();",
                        null);
                return;
            default:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                if (StringsKt.contains(url, "videasy", false)) {
                    view.evaluateJavascript("(function() {\n    var selectors = [\n        '.play-button', '#play-button',\n        '[class*=\"play-btn\"]', '[class*=\"PlayButton\"]',\n        '[class*=\"play_button\"]', '[id*=\"play\"]',\n        '.jw-icon-playback', '.vjs-big-play-button',\n        'button[aria-label*=\"play\" i]', 'button[aria-label*=\"Play\" i]',\n        'button'\n    ];\n    function tryPlay() {\n        var v = document.querySelector('video');\n        if (v) { try { v.play(); } catch(e) {} }\n        for (var i = 0; i < selectors.length; i++) {\n            var el = document.querySelector(selectors[i]);\n            if (el && el.tagName !== 'VIDEO') {\n                try { el.click(); } catch(e) {}\n                break;\n            }\n        }\n    }\n    [500, 1500, 3000, 5000].forEach(function(t) {\n        setTimeout(tryPlay, t);\n    });\n})();",
                            null);
                }
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                Intrinsics.checkNotNullParameter(error, "error");
                if (request.isForMainFrame()) {
                    CharSequence description = error.getDescription();
                    int errorCode = error.getErrorCode();
                    Uri url = request.getUrl();
                    Log.w("PlayerActivity",
                            "Cineby load error: " + description + " (code: " + errorCode + ") for " + url);
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                Intrinsics.checkNotNullParameter(error, "error");
                if (request.isForMainFrame()) {
                    CharSequence description = error.getDescription();
                    int errorCode = error.getErrorCode();
                    Uri url = request.getUrl();
                    Log.w("PlayerActivity",
                            "VidKing load error: " + description + " (code: " + errorCode + ") for " + url);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                Intrinsics.checkNotNullParameter(error, "error");
                if (request.isForMainFrame()) {
                    CharSequence description = error.getDescription();
                    int errorCode = error.getErrorCode();
                    Uri url = request.getUrl();
                    Log.w("PlayerActivity",
                            "Videasy load error: " + description + " (code: " + errorCode + ") for " + url);
                    int sessionId = this.sessionId;
                    PlayerActivity activity = this.activity;
                    activity.runOnUiThread(new EmbedFailureTask(sessionId, activity, 12));
                }
                return;
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (kind) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(detail, "detail");
                    int sessionId = this.sessionId;
                    PlayerActivity activity = this.activity;
                    activity.runOnUiThread(new EmbedFailureTask(sessionId, activity, 2));
                    return true;
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(detail, "detail");
                    int sessionId = this.sessionId;
                    PlayerActivity activity = this.activity;
                    activity.runOnUiThread(new EmbedFailureTask(sessionId, activity, 7));
                    return true;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(detail, "detail");
                    Log.w("PlayerActivity", "WebView render process gone (crashed=" + detail.didCrash() + ")");
                    int sessionId = this.sessionId;
                    PlayerActivity activity = this.activity;
                    activity.runOnUiThread(new EmbedFailureTask(sessionId, activity, 13));
                    return true;
                }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 0:
                {
                    String pageUrl = this.pageUrl;
                    String empty = "";
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(request, "request");
                    String url = request.getUrl().toString();
                    Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    PlayerActivity.captureSetCookieFromResponse(this.activity, url, this.streamInfo);
                    if ((StringsKt.contains(url, ".m3u8", false) || StringsKt.contains(url, "/hls/", false)
                            || StringsKt.contains(url, "/playlist", false) || StringsKt.contains(url, ".mp4", false)
                            || StringsKt.contains(url, ".mkv", false) || StringsKt.contains(url, "/stream", false))
                            && !StringsKt.contains(url, "vidlink.pro", false)) {
                        Log.d("PlayerActivity", "Sniffer caught Cineby: ".concat(StringsKt.take(url, 60)));
                        String streamHost = "";
                        try {
                            streamHost = new URI(url).getHost();
                        } catch (Exception ignored) {}
                        String pageHost = "";
                        try {
                            pageHost = new URI(pageUrl).getHost();
                        } catch (Exception ignored) {}
                        Intrinsics.checkNotNull(pageHost);
                        if (!BlankChecks.isNullOrBlank(pageHost)) {
                            streamHost = pageHost;
                        }
                        String rawPageCookie = CookieManager.getInstance().getCookie(pageUrl);
                        String pageCookie = rawPageCookie == null ? "" : rawPageCookie;
                        String streamCookie = CookieManager.getInstance().getCookie(url);
                        Iterable cookies = ArraysKt.asList(
                                new String[]{pageCookie, streamCookie != null ? streamCookie : empty});
                        ArrayList nonBlankCookies = new ArrayList<>();
                        for (Object cookie : cookies) {
                            if (!BlankChecks.isNullOrBlank((String) cookie)) {
                                nonBlankCookies.add(cookie);
                            }
                        }
                        String cookieHeader = CollectionsKt.joinToString(nonBlankCookies, "; ", "", "", -1, "...", null);
                        String streamType = !StringsKt.contains(url, ".mp4", false)
                                && !StringsKt.contains(url, ".mkv", false) ? "Hls" : "Mp4";
                        MutableMapBuilder headers = new MutableMapBuilder(8);
                        Intrinsics.checkNotNull(streamHost);
                        if (!BlankChecks.isNullOrBlank(streamHost)) {
                            headers.put("Referer", "https://" + streamHost + "/");
                            headers.put("Origin", "https://".concat(streamHost));
                        }
                        headers.put("User-Agent", userAgent);
                        if (!BlankChecks.isNullOrBlank(cookieHeader)) {
                            headers.put("Cookie", cookieHeader);
                        }
                        MutableMapBuilder streamHeaders = MapUtils.build(headers);
                        StreamSource info = new StreamSource("Cineby", url, streamType, streamHeaders, 36);
                        LinkFlag handler = this.handler;
                        StreamSource streamInfo = this.streamInfo;
                        int sessionId = this.sessionId;
                        PlayerActivity activity = this.activity;
                        activity.runOnUiThread(new StreamDeliveryTask(sessionId, activity, handler, info, streamInfo, 1));
                    }
                    return null;
                }
            case 1:
                {
                    String pageUrl = this.pageUrl;
                    String empty = "";
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(request, "request");
                    String url = request.getUrl().toString();
                    Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    PlayerActivity.captureSetCookieFromResponse(this.activity, url, this.streamInfo);
                    if ((StringsKt.contains(url, ".m3u8", false) || StringsKt.contains(url, "/hls/", false)
                            || StringsKt.contains(url, "/playlist", false) || StringsKt.contains(url, ".mp4", false)
                            || StringsKt.contains(url, ".mkv", false) || StringsKt.contains(url, "/stream", false))
                            && !StringsKt.contains(url, "vidlink.pro", false)) {
                        Log.d("PlayerActivity", "Sniffer caught VidKing: ".concat(StringsKt.take(url, 60)));
                        String streamHost = "";
                        try {
                            streamHost = new URI(url).getHost();
                        } catch (Exception ignored) {}
                        String pageHost = "";
                        try {
                            pageHost = new URI(pageUrl).getHost();
                        } catch (Exception ignored) {}
                        Intrinsics.checkNotNull(pageHost);
                        if (!BlankChecks.isNullOrBlank(pageHost)) {
                            streamHost = pageHost;
                        }
                        String rawPageCookie = CookieManager.getInstance().getCookie(pageUrl);
                        String pageCookie = rawPageCookie == null ? "" : rawPageCookie;
                        String streamCookie = CookieManager.getInstance().getCookie(url);
                        Iterable cookies = ArraysKt.asList(
                                new String[]{pageCookie, streamCookie != null ? streamCookie : empty});
                        ArrayList nonBlankCookies = new ArrayList<>();
                        for (Object cookie : cookies) {
                            if (!BlankChecks.isNullOrBlank((String) cookie)) {
                                nonBlankCookies.add(cookie);
                            }
                        }
                        String cookieHeader = CollectionsKt.joinToString(nonBlankCookies, "; ", "", "", -1, "...", null);
                        String streamType = !StringsKt.contains(url, ".mp4", false)
                                && !StringsKt.contains(url, ".mkv", false) ? "Hls" : "Mp4";
                        MutableMapBuilder headers = new MutableMapBuilder(8);
                        Intrinsics.checkNotNull(streamHost);
                        if (!BlankChecks.isNullOrBlank(streamHost)) {
                            headers.put("Referer", "https://" + streamHost + "/");
                            headers.put("Origin", "https://".concat(streamHost));
                        }
                        headers.put("User-Agent", userAgent);
                        if (!BlankChecks.isNullOrBlank(cookieHeader)) {
                            headers.put("Cookie", cookieHeader);
                        }
                        MutableMapBuilder streamHeaders = MapUtils.build(headers);
                        StreamSource info = new StreamSource("VidKing", url, streamType, streamHeaders, 36);
                        LinkFlag handler = this.handler;
                        StreamSource streamInfo = this.streamInfo;
                        int sessionId = this.sessionId;
                        PlayerActivity activity = this.activity;
                        activity.runOnUiThread(new StreamDeliveryTask(sessionId, activity, handler, info, streamInfo, 2));
                    }
                    return null;
                }
            default:
                {
                    String pageUrl = this.pageUrl;
                    String empty = "";
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(request, "request");
                    String url = request.getUrl().toString();
                    Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                    PlayerActivity.captureSetCookieFromResponse(this.activity, url, this.streamInfo);
                    if ((StringsKt.contains(url, ".m3u8", false) || StringsKt.contains(url, "/hls/", false)
                            || StringsKt.contains(url, "/playlist", false) || StringsKt.contains(url, ".mp4", false)
                            || StringsKt.contains(url, ".mkv", false) || StringsKt.contains(url, "/stream", false))
                            && !StringsKt.contains(url, "vidlink.pro", false)) {
                        Log.d("PlayerActivity", "Sniffer caught Videasy: ".concat(StringsKt.take(url, 60)));
                        String streamHost = "";
                        try {
                            streamHost = new URI(url).getHost();
                        } catch (Exception ignored) {}
                        String pageHost = "";
                        try {
                            pageHost = new URI(pageUrl).getHost();
                        } catch (Exception ignored) {}
                        Intrinsics.checkNotNull(pageHost);
                        if (!BlankChecks.isNullOrBlank(pageHost)) {
                            streamHost = pageHost;
                        }
                        String rawPageCookie = CookieManager.getInstance().getCookie(pageUrl);
                        String pageCookie = rawPageCookie == null ? "" : rawPageCookie;
                        String streamCookie = CookieManager.getInstance().getCookie(url);
                        Iterable cookies = ArraysKt.asList(
                                new String[]{pageCookie, streamCookie != null ? streamCookie : empty});
                        ArrayList nonBlankCookies = new ArrayList<>();
                        for (Object cookie : cookies) {
                            if (!BlankChecks.isNullOrBlank((String) cookie)) {
                                nonBlankCookies.add(cookie);
                            }
                        }
                        String cookieHeader = CollectionsKt.joinToString(nonBlankCookies, "; ", "", "", -1, "...", null);
                        String streamType = !StringsKt.contains(url, ".mp4", false)
                                && !StringsKt.contains(url, ".mkv", false) ? "Hls" : "Mp4";
                        MutableMapBuilder headers = new MutableMapBuilder(8);
                        Intrinsics.checkNotNull(streamHost);
                        if (!BlankChecks.isNullOrBlank(streamHost)) {
                            headers.put("Referer", "https://" + streamHost + "/");
                            headers.put("Origin", "https://".concat(streamHost));
                        }
                        headers.put("User-Agent", userAgent);
                        if (!BlankChecks.isNullOrBlank(cookieHeader)) {
                            headers.put("Cookie", cookieHeader);
                        }
                        MutableMapBuilder streamHeaders = MapUtils.build(headers);
                        StreamSource info = new StreamSource("Videasy", url, streamType, streamHeaders, 36);
                        LinkFlag handler = this.handler;
                        StreamSource streamInfo = this.streamInfo;
                        int sessionId = this.sessionId;
                        PlayerActivity activity = this.activity;
                        activity.runOnUiThread(new StreamDeliveryTask(sessionId, activity, handler, info, streamInfo, 4));
                    }
                    return null;
                }
        }
    }
}
