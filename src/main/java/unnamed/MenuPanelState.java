/*
 * Immutable record tying a menu to its presenter and the feature id it belongs to, all fixed at
 * construction.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public final class MenuPanelState {
  public final int featureId;
  public final MenuBuilder menu;
  public final MenuPresenter presenter;

  public MenuPanelState(MenuPresenter presenter, MenuBuilder menu, int featureId) {
    this.presenter = presenter;
    this.menu = menu;
    this.featureId = featureId;
  }
}
