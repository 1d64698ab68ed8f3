package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The library copies' bridge to Toolbar's package-private members (unnamed.Toolbar, for
 * ToolbarMenuCallback, a copy of the callback Toolbar gives its menu). The app's classes and the
 * library's load in one class loader, so these calls reach the real internals; the menu host's
 * private provider list is reached by reflection.
 */
public final class ToolbarCopyBridge {
    private ToolbarCopyBridge() {
    }

    public static MenuBuilder.Callback menuBuilderCallback(Toolbar toolbar) {
        return toolbar.mMenuBuilderCallback;
    }

    @SuppressWarnings("unchecked")
    public static List<MenuProvider> menuProviders(Toolbar toolbar) {
        try {
            Field field = MenuHostHelper.class.getDeclaredField("mMenuProviders");
            field.setAccessible(true);
            return (List<MenuProvider>) field.get(toolbar.mMenuHostHelper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
