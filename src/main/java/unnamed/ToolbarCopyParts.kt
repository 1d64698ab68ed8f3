package unnamed

import android.content.Context
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuProvider
import java.util.concurrent.CopyOnWriteArrayList
import androidx.appcompat.widget.ToolbarCopyBridge as Bridge

// The names ToolbarMenuCallback (a copy of the callback appcompat's Toolbar gives its menu) reads,
// each a view of the real Toolbar's internals through ToolbarCopyBridge.

/** A Toolbar that shows its menu internals under the copy's names. */
open class Toolbar(context: Context) : androidx.appcompat.widget.Toolbar(context) {
    /** The action menu view. */
    @JvmField val menuView = ActionMenuRef(this)
    /** The menu host: the menu providers added to the toolbar. */
    @JvmField val menuHostHelper = MenuHostRef(this)
    /** The menu builder callback set with setMenuCallbacks (not handling anything while none is set). */
    @JvmField val menuBuilderCallback: MenuCallback = SetMenuCallback(this)
}

class ActionMenuRef(toolbar: androidx.appcompat.widget.Toolbar) {
    /** The action menu's presenter. */
    @JvmField val presenter = ActionMenuPresenterRef(toolbar)
}

class ActionMenuPresenterRef(private val toolbar: androidx.appcompat.widget.Toolbar) {
    /** Whether the overflow menu shows. */
    fun isOverflowMenuShowing() = toolbar.isOverflowMenuShowing
}

class MenuHostRef(toolbar: androidx.appcompat.widget.Toolbar) {
    /** The toolbar's menu providers as they are when iterated (iteration only). */
    @JvmField val menuProviders: CopyOnWriteArrayList<ActionEntry> = object : CopyOnWriteArrayList<ActionEntry>() {
        override fun iterator(): MutableIterator<ActionEntry> =
            Bridge.menuProviders(toolbar).map { ActionEntry(MenuProviderItem(it, toolbar)) }.toMutableList().iterator()
    }
}

/** A menu provider of the toolbar; dismiss() lets it prepare the toolbar's menu, as Toolbar does when its menu mode changes. */
class MenuProviderItem(private val provider: MenuProvider, private val toolbar: androidx.appcompat.widget.Toolbar) {
    fun dismiss() = provider.onPrepareMenu(toolbar.menu)
}

private class SetMenuCallback(private val toolbar: androidx.appcompat.widget.Toolbar) : MenuCallback {
    override fun onMenuModeChange(menu: MenuBuilder) {
        Bridge.menuBuilderCallback(toolbar)?.onMenuModeChange(menu)
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem) =
        Bridge.menuBuilderCallback(toolbar)?.onMenuItemSelected(menu, item) == true
}
