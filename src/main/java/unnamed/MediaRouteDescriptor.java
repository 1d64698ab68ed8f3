/*
 * Holds one object in data whose role depends on the constructor or method used, with valid as a
 * flag whose meaning follows that role. Type 2 wraps a SparseBooleanArray that addRouteId fills
 * until build freezes it into a FlagList. Type 3 holds a route list read from a Bundle, and type 4
 * holds a TextMatcher whose fallback answer is the flag. When data is an ActionBarHost, the menu
 * callbacks forward panel open and close events to its window callback. Each method casts data to
 * the type it expects, so calling it in the wrong role throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.appcompat.widget.ActionMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Multi-purpose holder; {@code type} selects which role {@code data} plays. */
public final class MediaRouteDescriptor implements MenuCallback {
  public int type;
  public Object data;
  public boolean valid;

  public MediaRouteDescriptor(TextMatcher textMatcher, boolean d) {
    this(4, textMatcher);
    this.valid = d;
  }

  public MediaRouteDescriptor(int type, Object data) {
    this.type = type;
    this.data = data;
  }

  /**
   * Only type 2 gets a data object here, an empty SparseBooleanArray; any other value leaves data
   * null.
   */
  public MediaRouteDescriptor(int capacity) {
    this.type = capacity;
    switch (capacity) {
      case 2:
        this.data = new SparseBooleanArray();
        break;
      default:
        break;
    }
  }

  /**
   * Empty input shares Collections.emptyList. Otherwise the list is copied before it is wrapped,
   * so later changes to arrayList do not show through.
   */
  public MediaRouteDescriptor(ArrayList arrayList, boolean d) {
    this.type = 3;
    if (arrayList.isEmpty()) {
      this.data = Collections.emptyList();
    } else {
      this.data = Collections.unmodifiableList(new ArrayList(arrayList));
    }
    this.valid = d;
  }

  public MediaRouteDescriptor(Object obj, boolean d, int capacity) {
    this.type = capacity;
    this.data = obj;
    this.valid = d;
  }

  /**
   * Each entry of the routes list becomes a Listener, and null entries stay null in place. A
   * missing list gives no routes, the dynamic-group flag defaults to false, and a null bundle
   * returns null.
   */
  public static MediaRouteDescriptor fromBundle(Bundle bundle) {
    if (bundle == null) {
      return null;
    }
    ArrayList arrayList = new ArrayList();
    ArrayList parcelableArrayList = bundle.getParcelableArrayList("routes");
    if (parcelableArrayList != null) {
      for (int i = 0; i < parcelableArrayList.size(); i++) {
        Bundle bundle2 = (Bundle) parcelableArrayList.get(i);
        arrayList.add(bundle2 != null ? new Listener(bundle2) : null);
      }
    }
    return new MediaRouteDescriptor(arrayList, bundle.getBoolean("supportsDynamicGroupRoute", false));
  }

  /**
   * The state check fails once build has set valid, so ids can only be added before the FlagList
   * exists. append is cheapest when ids arrive in ascending order.
   */
  public final void addRouteId(int routeId) {
    Assertions.checkState(!this.valid);
    ((SparseBooleanArray) this.data).append(routeId, true);
  }

  @Override
  public final void onPanelClosed(MenuBuilder mainMenuBuilder, boolean allMenusClosed) {
    // valid guards against re-entry: if closing the panel calls back into this method, the nested
    // call returns at once. The flag is cleared again after the close has been forwarded.
    if (this.valid) {
      return;
    }
    this.valid = true;
    ActionBarHost host = (ActionBarHost) this.data;
    ActionMenuView menuView = host.decorToolbar.toolbar.mMenuView;
    if (menuView != null) {
      OverflowMenuPresenter presenter = new OverflowMenuPresenter(menuView);
      if (presenter != null) {
        // The overflow menu and any action-button popup still showing are closed before the close
        // is reported with feature id 108.
        presenter.hideOverflowMenu();
        SubmenuPopup popup = presenter.actionButtonPopup;
        if (popup != null && popup.isShowing()) {
          popup.window.dismiss();
        }
      }
    }
    host.windowCallback.onPanelClosed(108, mainMenuBuilder);
    this.valid = false;
  }

  /**
   * A second call fails the state check, so one builder yields at most one FlagList, built from
   * the collected array.
   */
  public final FlagList build() {
    Assertions.checkState(!this.valid);
    this.valid = true;
    return new FlagList((SparseBooleanArray) this.data);
  }

  public final boolean isBuilt() {
    return this.valid;
  }

  /**
   * A null sequence, a negative start or a start past the end throws IllegalArgumentException,
   * while a start equal to the length is allowed. A match result of 0 returns true and 1 returns
   * false. Any other result, like a null matcher, falls back to the flag; for example, a result of
   * 2 with valid true returns true.
   */
  public final boolean isTextMatch(CharSequence charSequence, int i) {
    if (charSequence != null && i >= 0 && charSequence.length() - i >= 0) {
      TextMatcher textMatcher = (TextMatcher) this.data;
      if (textMatcher == null) {
        return isBuilt();
      }
      int a = textMatcher.match(charSequence, i);
      if (a != 0) {
        return a != 1 ? isBuilt() : false;
      }
      return true;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Forwards the open event with feature id 108 and always reports the panel as handled.
   */
  @Override
  public final boolean onPanelOpened(MenuBuilder mainMenuBuilder) {
    ActionBarHost host = (ActionBarHost) this.data;
    host.windowCallback.onMenuOpened(108, mainMenuBuilder);
    return true;
  }

  @Override
  public final String toString() {
    // Only type 3 gets custom text. isValid is true only when every route is non-null and valid,
    // so an empty list prints true.
    switch (this.type) {
      case 3:
        StringBuilder sb = new StringBuilder("MediaRouteProviderDescriptor{ routes=");
        List list = (List) this.data;
        sb.append(Arrays.toString(list.toArray()));
        sb.append(", isValid=");
        boolean z = true;
        int size = list.size();
        int i = 0;
        while (i < size) {
          Listener listener = (Listener) list.get(i);
          if (listener != null && listener.isValid()) {
            i++;
          } else {
            z = false;
            break;
          }
        }
        sb.append(z);
        sb.append(" }");
        return sb.toString();
      default:
        return super.toString();
    }
  }
}
