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
      V0 presenter = toolbar.m.F;
      boolean overflowHidden;
      if (presenter != null && presenter.l()) {
         overflowHidden = false;
      } else {
         overflowHidden = true;
      }

      if (overflowHidden) {
         // Copy-on-write iteration tolerates entries changing during dismiss.
         for (ActionEntry entry : (CopyOnWriteArrayList<ActionEntry>) toolbar.S.o) {
            entry.item.dismiss();
         }
      }

      MenuCallback callback = toolbar.d0;
      if (callback != null) {
         callback.onMenuModeChange(menu);
      }

   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      MenuCallback callback = this.toolbar.d0;
      boolean handled;
      if (callback != null && callback.onMenuItemSelected(menu, item)) {
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
