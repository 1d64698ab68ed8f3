/*
 * Watches a player WebView in one of two modes and feeds stream URLs and failures back to
 * PlayerActivity. After a page loads it runs a script that wraps fetch and XMLHttpRequest, polls
 * video elements and reports stream-like URLs to a page bridge object. Separately,
 * shouldInterceptRequest checks every request URL on the Java side. Main-frame load errors and
 * renderer loss post a RenderErrorTask to the UI thread. Each task and activity call is built from
 * the activity and index given to the constructor, with the sniffer and listener where needed.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.text.StringsKt;
import org.selvania.player.ui.PlayerActivity;

public final class PlayerWebViewClient extends WebViewClient {
   // 0 handles VidCore embeds, any other value VidNest embeds
   public final int mode;
   public final PlayerActivity activity;
   public final int index;
   public final StreamSource listener;
   public final LinkFlag sniffer;

   public PlayerWebViewClient(PlayerActivity activity, int index, StreamSource listener, LinkFlag sniffer, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.index = index;
      this.listener = listener;
      this.sniffer = sniffer;
   }

   // Injects a script that reports stream URLs to the page bridge and tries to start playback
   @Override
   public void onPageFinished(WebView view, String url) {
      // In mode 0 the script runs only when the finished URL contains vidcore.net, matched
      // case-sensitively anywhere in the string. Any other mode injects it on every finished page.
      switch (this.mode) {
         case 0:
            if (StringsKt.contains(url, "vidcore.net", false)) {
               // The window.__vcPatch flag stops a second run on the same page from wrapping fetch
               // and open twice. A URL is reported only if it starts with http and contains .m3u8
               // or .mp4. The 800 ms video poll reports the same src again on each pass, so
               // VidCoreBridge receives repeats. tryPlay runs at 1, 3, 5 and 8 seconds. It calls
               // play on the first video and clicks the first non-video element matching the
               // selectors in listed order, with plain button as the last fallback.
               view.evaluateJavascript("(function(){\n    if(window.__vcPatch)return;window.__vcPatch=true;\n    function chk(u){if(u&&u.startsWith(\"http\")&&(u.includes(\".m3u8\")||u.includes(\".mp4\")))\n        try{VidCoreBridge.report(u);}catch(e){}}\n    var _f=window.fetch;window.fetch=function(i,o){chk(typeof i===\"string\"?i:i&&i.url);return _f?_f.apply(this,arguments):new Promise(function(){});};\n    var _xo=XMLHttpRequest.prototype.open;XMLHttpRequest.prototype.open=function(m,u){chk(String(u));return _xo.apply(this,arguments);};\n    setInterval(function(){document.querySelectorAll(\"video\").forEach(function(v){chk(v.src);});},800);\n    var sels=[\"video\",\".play-button\",\"#play-button\",\"button[aria-label*=\\\"play\\\" i]\",\".vjs-big-play-button\",\"button\"];\n    function tryPlay(){\n        var v=document.querySelector(\"video\");\n        if(v){try{v.play();}catch(e){}}\n        for(var i=0;i<sels.length;i++){\n            var el=document.querySelector(sels[i]);\n            if(el&&el.tagName!==\"VIDEO\"){el.click();break;}\n        }\n    }\n    [1000, 3000, 5000, 8000].forEach(function(t){setTimeout(tryPlay,t);});\n})();", null);
            }
            return;
         default:
            // Works like the mode 0 script under its own window.__vnPatch flag, and also counts
            // /hls/ URLs as streams. The 600 ms poll reports every non-blob video src and every
            // source src without the isStream test, again on each pass. Defining window.Artplayer
            // as a property wraps whatever the page assigns in a Proxy. Its construct trap reports
            // cfg.url before building the player, and reads of window.Artplayer return that proxy.
            // tryPlay runs once right away and then at 0.5, 1.5, 3 and 5 seconds.
            view.evaluateJavascript("(function(){\n    if(window.__vnPatch)return; window.__vnPatch=true;\n    function isStream(u){\n        if(!u||typeof u!==\"string\"||!u.startsWith(\"http\"))return false;\n        return u.includes(\".m3u8\")||u.includes(\".mp4\")\n            ||u.includes(\"/hls/\")||u.includes(\"master.m3u8\")\n            ||u.includes(\"playlist.m3u8\");\n    }\n    function rpt(u){ try{VidNestBridge.report(u);}catch(e){} }\n    var _f=window.fetch;\n    window.fetch=function(i,o){\n        var u=typeof i===\"string\"?i:(i&&i.url)||\"\";\n        if(isStream(u))rpt(u);\n        return _f?_f.apply(this,arguments):new Promise(function(){});\n    };\n    var _xo=XMLHttpRequest.prototype.open;\n    XMLHttpRequest.prototype.open=function(m,u){\n        if(isStream(u))rpt(u);\n        return _xo.apply(this,arguments);\n    };\n    setInterval(function(){\n        document.querySelectorAll(\"video\").forEach(function(v){\n            if(v.src&&!v.src.startsWith(\"blob:\"))rpt(v.src);\n            v.querySelectorAll(\"source\").forEach(function(s){if(s.src)rpt(s.src);});\n        });\n    },600);\n    Object.defineProperty(window,\"Artplayer\",{\n        set:function(A){\n            window._Artplayer=new Proxy(A,{construct:function(T,args,N){\n                var cfg=args[0];\n                if(cfg&&cfg.url)rpt(cfg.url);\n                return Reflect.construct(T,args,N);\n            }});\n        },get:function(){return window._Artplayer;}\n    });\n    var sels=[\"video\",\".play-btn\",\"#play\",\"[class*=play]\",\n        \"button[aria-label*=play i]\",\".art-icon-play\",\n        \".jw-icon-playback\",\".vjs-big-play-button\",\"button\"];\n    function tryPlay(){\n        var v=document.querySelector(\"video\");\n        if(v){try{v.play();}catch(e){}}\n        for(var i=0;i<sels.length;i++){\n            var el=document.querySelector(sels[i]);\n            if(el&&el.tagName!==\"VIDEO\"){el.click();break;}\n        }\n    }\n    tryPlay();\n    [500,1500,3000,5000].forEach(function(t){setTimeout(tryPlay,t);});\n})();", null);
            return;
      }
   }

   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      // Only main-frame failures are reported, and errors on subresources such as images or
      // scripts post no task.
      switch (this.mode) {
         case 0:
            if (request.isForMainFrame()) {
               CharSequence desc = error.getDescription();
               int code = error.getErrorCode();
               Uri url = request.getUrl();
               Log.w("PlayerActivity", "VidCore load error: " + desc + " (code: " + code + ") for " + url);
               // The final argument differs by mode and callback: 5 and 10 for load errors here, 6
               // and 11 for a lost renderer below.
               this.activity.runOnUiThread(new RenderErrorTask(this.index, this.activity, 5));
            }
            return;
         default:
            if (request.isForMainFrame()) {
               CharSequence desc = error.getDescription();
               int code = error.getErrorCode();
               Uri url = request.getUrl();
               Log.w("PlayerActivity", "VidNest load error: " + desc + " (code: " + code + ") for " + url);
               this.activity.runOnUiThread(new RenderErrorTask(this.index, this.activity, 10));
            }
            return;
      }
   }

   @Override
   public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Both modes return true after posting their task, which tells WebView the loss is handled
      // so the app process keeps running. The affected WebView can no longer be used.
      switch (this.mode) {
         case 0:
            this.activity.runOnUiThread(new RenderErrorTask(this.index, this.activity, 6));
            return true;
         default:
            this.activity.runOnUiThread(new RenderErrorTask(this.index, this.activity, 11));
            return true;
      }
   }

   @Override
   public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // WebView calls this off the UI thread for every request. Mode 0 therefore moves to the UI
      // thread with runOnUiThread, while the other mode calls addVidNestStream directly on the
      // calling thread. Returning null lets WebView load the resource normally, so this only
      // observes traffic.
      switch (this.mode) {
         case 0: {
            String url = request.getUrl().toString();
            // Cookies are captured for every request URL, before and apart from the stream test.
            PlayerActivity.captureSetCookieFromResponse(this.activity, url, this.listener);
            // Substring tests are case-sensitive and cover the whole URL including its query, so
            // both a path ending in a.mp4?t=1 and a query such as next=x.m3u8 count as streams.
            if (StringsKt.contains(url, ".m3u8", false) || StringsKt.contains(url, ".mp4", false) || StringsKt.contains(url, "/hls/", false)) {
               this.activity.runOnUiThread(new WebViewLoadTask(this.index, this.activity, url, this.sniffer, this.listener, 2));
            }

            return null;
         }
         default: {
            String url = request.getUrl().toString();
            PlayerActivity.captureSetCookieFromResponse(this.activity, url, this.listener);
            if (StringsKt.contains(url, ".m3u8", false) || StringsKt.contains(url, ".mp4", false) || StringsKt.contains(url, "/hls/", false)
                  || StringsKt.contains(url, "master.m3u8", false) || StringsKt.contains(url, "playlist.m3u8", false)) {
               PlayerActivity.addVidNestStream(this.index, this.sniffer, this.listener, url, this.activity);
            }

            return null;
         }
      }
   }
}
