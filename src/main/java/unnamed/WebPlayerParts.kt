package unnamed

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.AdapterView
import org.selvania.player.ui.WebPlayerActivity

/**
 * A label with its value: a web source (name, embed URL) or a settings option (name, value). Two
 * are equal when both parts are, as the player's (season, episode) keys are compared.
 */
class NamedValue(@JvmField val name: Any?, @JvmField val value: Any?) {
    override fun equals(other: Any?) = other is NamedValue && other.name == name && other.value == value

    override fun hashCode() = 31 * name.hashCode() + value.hashCode()
}

/** Kind 1: the web player's source picker loads the picked source. */
class SpinnerSelectListener(private val kind: Int, private val target: Any) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val activity = target as WebPlayerActivity
        activity.webView.loadUrl((activity.sources[position] as NamedValue).value as String)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}

/** Full-screen video of the web player: the page's video view goes into the full-screen container. */
class ChromeClient(private val activity: WebPlayerActivity) : WebChromeClient() {
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (activity.customView != null) {
            callback.onCustomViewHidden()
            return
        }
        activity.customView = view
        activity.customViewCallback = callback
        activity.fullscreenContainer.addView(view)
        activity.fullscreenContainer.visibility = View.VISIBLE
    }

    override fun onHideCustomView() {
        activity.fullscreenContainer.removeView(activity.customView)
        activity.fullscreenContainer.visibility = View.GONE
        activity.customView = null
        activity.customViewCallback?.onCustomViewHidden()
        activity.customViewCallback = null
    }
}

/** Keeps the embed pages' own navigation inside the web player. */
class WebClient : WebViewClient()
