/*
 * Relays menu-builder callbacks from a Toolbar to the toolbar's own menuBuilderCallback, if one is
 * set. On a menu mode change it first dismisses the item of every menu provider entry, unless the
 * overflow menu is showing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarMenuCallback implements MenuBuilder.Callback, MenuCallback {
   public final Toolbar toolbar;

   public ToolbarMenuCallback(Toolbar toolbar) {
      this.toolbar = toolbar;
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
      Toolbar toolbar = this.toolbar;
      ActionMenuPresenterRef presenter = toolbar.menuView.presenter;
      boolean overflowHidden;
      // A missing presenter counts as the overflow not showing, so dismissal still runs.
      if (presenter != null && presenter.isOverflowMenuShowing()) {
         overflowHidden = false;
      } else {
         overflowHidden = true;
      }

      if (overflowHidden) {
         // Iterating a CopyOnWriteArrayList works on a snapshot, so providers added or removed
         // meanwhile cause no ConcurrentModificationException.
         for (ActionEntry entry : (CopyOnWriteArrayList<ActionEntry>) toolbar.menuHostHelper.menuProviders) {
            entry.item.dismiss();
         }
      }

      MenuCallback callback = toolbar.menuBuilderCallback;
      if (callback != null) {
         callback.onMenuModeChange(menu);
      }

   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      MenuCallback callback = this.toolbar.menuBuilderCallback;
      boolean handled;
      // Without a callback, or when the callback declines, the item is reported as unhandled by
      // returning false.
      if (callback != null && callback.onMenuItemSelected(menu, item)) {
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
