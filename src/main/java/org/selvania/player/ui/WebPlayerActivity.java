/*
 * Opens a full-screen WebView for one title, building a list of named embed-page URLs from the
 * tmdb_id, imdb_id, season and episode intent extras. A negative season picks movie URLs and any
 * other value picks episode URLs; each source is kept only when the id it needs is non-empty. The
 * source names fill a spinner in the same order as the list, and the first URL is loaded at once.
 * WebView pause, resume and destroy follow the activity lifecycle, and back presses go through a
 * BackPressCallback registered on the dispatcher.
 */
package org.selvania.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.R;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.BackPressCallback;
import unnamed.ChromeClient;
import unnamed.Commands;
import unnamed.NamedValue;
import unnamed.SpinnerSelectListener;
import unnamed.WebClient;

public final class WebPlayerActivity extends BaseActivity {

    /**
     * An empty string means the extra was missing, which drops every source built from that id.
     */
    public String tmdbId = "";
    public String imdbId = "";
    /**
     * -1 for season means no season was given and selects the movie branch in onCreate.
     */
    public int season = -1;
    public int episode = -1;

    public WebView webView;
    public Spinner sourceSpinner;
    public FrameLayout fullscreenContainer;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Starts as an empty immutable list and is replaced in onCreate by NamedValue entries whose
     * order matches the spinner's positions.
     */
    public List sources = Collections.emptyList();

    public ChromeClient chromeClient;

    @Override
    public final void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        // The base context passes through AppSettings.wrapLocale before attaching, so every
        // resource lookup of this activity goes through the returned context.
        super.attachBaseContext(AppSettings.wrapLocale(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 128 is FLAG_KEEP_SCREEN_ON, which stops the display from sleeping while this window is
        // shown.
        getWindow().addFlags(128);
        setContentView(R.layout.activity_web_player);
        String stringExtra = getIntent().getStringExtra("tmdb_id");
        String fallback = "";
        // A missing extra becomes "", so the length checks below never see null.
        stringExtra = (stringExtra == null) ? fallback : stringExtra;
        this.tmdbId = stringExtra;
        stringExtra = getIntent().getStringExtra("imdb_id");
        this.imdbId = (stringExtra != null) ? stringExtra : fallback;
        this.season = getIntent().getIntExtra("season", -1);
        this.episode = getIntent().getIntExtra("episode", -1);

        View view = findViewById(R.id.wp_webview);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.webView = (WebView) view;
        view = findViewById(R.id.wp_source_spinner);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.sourceSpinner = (Spinner) view;
        view = findViewById(R.id.wp_fullscreen_container);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.fullscreenContainer = (FrameLayout) view;
        Object obtainSources;
        // Any season of 0 or more takes the episode branch; episode is not checked, so a missing
        // episode appears as -1 in the URLs.
        if (season < 0) {
            NamedValue autoEmbed;
            String value;
            String label;
            // Two sources use the tmdb id and three use the imdb id, so a tmdb id alone yields two
            // entries and an imdb id alone yields three.
            if (tmdbId.length() > 0) {
                value = tmdbId;
                label = "AutoEmbed";
                autoEmbed = new NamedValue(label, Commands.concat("https://autoembed.co/movie/tmdb/", value));
            } else {
                autoEmbed = null;
            }
            NamedValue twoEmbed;
            if (imdbId.length() > 0) {
                value = imdbId;
                label = "2Embed";
                twoEmbed = new NamedValue(label, Commands.concat("https://www.2embed.stream/embed/movie/", value));
            } else {
                twoEmbed = null;
            }
            NamedValue vidLink;
            if (tmdbId.length() > 0) {
                value = tmdbId;
                label = "VidLink";
                vidLink = new NamedValue(label, Commands.concat3("https://vidlink.pro/movie/", value, "?autoplay=true"));
            } else {
                vidLink = null;
            }
            NamedValue multiEmbed;
            if (imdbId.length() > 0) {
                value = imdbId;
                label = "MultiEmbed";
                multiEmbed = new NamedValue(label, Commands.concat("https://multiembed.mov/directstream.php?video_id=", value));
            } else {
                multiEmbed = null;
            }
            NamedValue embedSu;
            if (imdbId.length() > 0) {
                value = imdbId;
                label = "Embed.su";
                embedSu = new NamedValue(label, Commands.concat("https://embed.su/embed/movie/", value));
            } else {
                embedSu = null;
            }
            // listOfNotNull drops the skipped sources but keeps the order, so with both ids empty
            // the list is empty.
            obtainSources = CollectionsKt.listOfNotNull(new NamedValue[]{autoEmbed, twoEmbed, vidLink, multiEmbed, embedSu});
        } else {
            NamedValue autoEmbed;
            String url;
            String label;
            if (tmdbId.length() > 0) {
                // With tmdb id 1399, season 1 and episode 2 the path ends in 1399-1-2.
                url = "https://autoembed.co/tv/tmdb/" + tmdbId + "-" + season + "-" + episode;
                label = "AutoEmbed";
                autoEmbed = new NamedValue(label, url);
            } else {
                autoEmbed = null;
            }
            NamedValue twoEmbed;
            if (imdbId.length() > 0) {
                url = "https://www.2embed.stream/embed/tv/" + imdbId + "/" + season + "/" + episode;
                label = "2Embed";
                twoEmbed = new NamedValue(label, url);
            } else {
                twoEmbed = null;
            }
            NamedValue vidLink;
            if (tmdbId.length() > 0) {
                url = "https://vidlink.pro/tv/" + tmdbId + "/" + season + "/" + episode + "?autoplay=true";
                label = "VidLink";
                vidLink = new NamedValue(label, url);
            } else {
                vidLink = null;
            }
            NamedValue multiEmbed;
            if (imdbId.length() > 0) {
                // This source takes season and episode as the s and e query parameters instead of
                // path segments.
                url = "https://multiembed.mov/directstream.php?video_id=" + imdbId + "&s=" + season + "&e=" + episode;
                label = "MultiEmbed";
                multiEmbed = new NamedValue(label, url);
            } else {
                multiEmbed = null;
            }
            NamedValue embedSu;
            if (imdbId.length() > 0) {
                url = "https://embed.su/embed/tv/" + imdbId + "/" + season + "/" + episode;
                label = "Embed.su";
                embedSu = new NamedValue(label, url);
            } else {
                embedSu = null;
            }
            // Same order as the movie branch, so a given source keeps its spinner position
            // whatever the title type.
            obtainSources = CollectionsKt.listOfNotNull(new NamedValue[]{autoEmbed, twoEmbed, vidLink, multiEmbed, embedSu});
        }
        this.sources = (List) obtainSources;

        // Built in the same order as sources, so spinner position i names sources.get(i); the
        // initial capacity matches the source count.
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(sources, 10));
        Iterator iterator = sources.iterator();

        while (iterator.hasNext()) {
            NamedValue source = (NamedValue) iterator.next();
            names.add((String) source.name);
        }

        Spinner spinner = sourceSpinner;
        // These null checks throw if a field is read before assignment; findViewById results were
        // already checked above, so they pass here.
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }

        // The dropdown-item layout is used both for the closed spinner and for its open list.
        ArrayAdapter adapter = new ArrayAdapter((Context) this, android.R.layout.simple_spinner_dropdown_item, (List) names);
        spinner.setAdapter(adapter);
        spinner = sourceSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }

        // The listener receives this activity and the selector 1; what it does on selection lies
        // in SpinnerSelectListener.
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(1, this));
        WebView currentWebView = webView;
        if (currentWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        WebSettings settings = currentWebView.getSettings();
        // Scripts, DOM storage and the database API are enabled for the loaded pages, and zoom is
        // turned off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(false);
        // Lets media on the page start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 0 is MIXED_CONTENT_ALWAYS_ALLOW, so http resources load inside https pages.
        settings.setMixedContentMode(0);
        // A fixed mobile Chrome user agent replaces the WebView default, so pages get the string
        // of a regular mobile browser.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
        currentWebView = webView;
        if (currentWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        currentWebView.setLayerType(2, null);
        ChromeClient client = new ChromeClient(this);
        // The chrome client is kept in a field as well as set on the WebView, so other code in
        // this class can reach the same instance.
        chromeClient = client;
        currentWebView = webView;
        if (currentWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        currentWebView.setWebChromeClient(client);
        currentWebView = webView;
        if (currentWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        currentWebView.setWebViewClient(new WebClient());
        // With no sources nothing is loaded and the WebView stays blank.
        if (!sources.isEmpty()) {
            currentWebView = webView;
            if (currentWebView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }

            // Loads position 0, the spinner's initial selection, so the list and the page agree on
            // start.
            currentWebView.loadUrl((String) ((NamedValue) sources.get(0)).value);
        }

        // Passing this activity as owner ties the callback to its lifecycle, so it is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 11));
    }

    @Override
    public final void onDestroy() {
        WebView view = webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        // destroy frees the WebView's resources; after this it must not be touched.
        view.destroy();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        WebView view = webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        // WebView.onPause makes a best-effort pause of work such as animations; it is undone in
        // onResume.
        view.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        WebView view = webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        view.onResume();
    }

}
