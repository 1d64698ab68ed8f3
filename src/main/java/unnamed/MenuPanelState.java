package unnamed;

/**
 * Immutable bundle of presenter, menu and feature id for one panel.
 */
public final class MenuPanelState {
  public final int featureId;
  public final MenuBuilder menu;
  public final PanelPresenter presenter;

  public MenuPanelState(PanelPresenter presenter, MenuBuilder menu, int featureId) {
    this.presenter = presenter;
    this.menu = menu;
    this.featureId = featureId;
  }
}
