package unnamed;

import android.view.MenuItem;

/**
 * Two of appcompat's menu callbacks under one name: MediaRouteDescriptor is the presenter's (a panel
 * closed or opened), ToolbarMenuCallback and unnamed.Toolbar's menuBuilderCallback the menu builder's (its mode
 * changed, an item selected). Each leaves the other pair at the not-handled answer.
 */
public interface MenuCallback {
    default void onPanelClosed(MenuBuilder menu, boolean allMenusClosed) {
    }

    default boolean onPanelOpened(MenuBuilder menu) {
        return false;
    }

    default void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
    }

    default boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
        return false;
    }
}
