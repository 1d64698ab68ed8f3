/*
 * Checks many small project helpers with Robolectric, one behaviour per test, against real
 * framework objects built from the application context. The helpers cover theme colours, text
 * direction, view tags and accessibility actions, input filters, node iteration, disposal, saved
 * state, notifications, back callbacks, control layout, offset dimensions, RecyclerView updates
 * and toolbar menus. Several tests set package-visible fields by hand, such as cursor, head,
 * callbacks or rows, to reach the state they need without running the full widget. sized and
 * controls build the laid-out views and the ControlsLayout with no-op hooks that the layout tests
 * share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ViewCopiesTest {
    /**
     * The Robolectric application; each test wraps it in a theme where the theme matters.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void themeUtilsReadColoursAndTellAnAppCompatTheme() {
        Context themed = new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light);
        int accent = ContextCompat.getColor(themed, androidx.appcompat.R.color.accent_material_light);
        // In Theme.AppCompat.Light, colorAccent resolves to accent_material_light, so
        // getThemeColor must return that same colour.
        assertEquals(accent, ThemeUtils.getThemeColor(themed, androidx.appcompat.R.attr.colorAccent));
        int disabled = ThemeUtils.getDisabledColor(themed, androidx.appcompat.R.attr.colorAccent);
        // The disabled colour keeps the accent's RGB bits (masked with 0xFFFFFF) and only lowers
        // alpha below the fully opaque 255.
        assertEquals(accent & 0xFFFFFF, disabled & 0xFFFFFF);
        assertTrue(Color.alpha(disabled) < 255);

        // The log is cleared so only these calls are counted. An AppCompat theme must log nothing
        // under the tag ThemeUtils, and a plain Material theme exactly one entry.
        ShadowLog.clear();
        ThemeUtils.checkAppCompatTheme(new View(themed), themed);
        assertTrue(ShadowLog.getLogsForTag("ThemeUtils").isEmpty());
        Context plain = new ContextThemeWrapper(app, android.R.style.Theme_Material);
        ThemeUtils.checkAppCompatTheme(new View(plain), plain);
        assertEquals(1, ShadowLog.getLogsForTag("ThemeUtils").size());
    }

    @Test
    public void textDirectionStrategyLaysOutInTheViewsDirection() {
        // The subclass pins the view's heuristic to LTR, whatever its text, so an LTR result can
        // only come from the view.
        TextView view = new TextView(app) {
            @Override public TextDirectionHeuristic getTextDirectionHeuristic() { return TextDirectionHeuristics.LTR; }
        };
        String hebrew = "\u05e9\u05dc\u05d5\u05dd";
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(hebrew, 0, hebrew.length(), new TextPaint(), 200);
        new TextDirectionStrategy().applyTextDirection(builder, view);
        // Without the view's own (LTR) heuristic, the first strong letter would make it RTL.
        assertEquals(Layout.DIR_LEFT_TO_RIGHT, builder.build().getParagraphDirection(0));
    }

    /**
     * Builds a ViewTagIterator whose value is the view's content description. createTag reads it
     * through the platform, writeTag sets it, and shouldWriteTag skips a value equal to the old
     * one. cursor is the tag key, backingMap the value type, and minSdk the level from which the
     * platform accessor is used, as the test below shows.
     */
    private static ViewTagIterator tagProperty(int key, int minSdk) {
        ViewTagIterator property = new ViewTagIterator(0) {
            @Override public boolean shouldWriteTag(Object old, Object value) { return !value.equals(old); }
            @Override public Object createTag(View view) { return view.getContentDescription(); }
            @Override public void writeTag(View view, Object tag) { view.setContentDescription((CharSequence) tag); }
        };
        property.cursor = key;
        property.backingMap = CharSequence.class;
        property.minSdk = minSdk;
        return property;
    }

    @Test
    public void viewTagIteratorKeepsTheValueInATagBelowItsLevel() {
        View view = new View(app);
        // Level 1000 is above any SDK the test runs on, so the value is kept in the view tag
        // tag_accessibility_pane_title.
        ViewTagIterator property = tagProperty(org.selvania.player.R.id.tag_accessibility_pane_title, 1000);
        property.setTagValue(view, "Pane");
        assertEquals("Pane", property.getTagValue(view));
        // Setting the value through the tag also installs AccessibilityDelegateAdapter as the
        // view's delegate.
        assertTrue(view.getAccessibilityDelegate() instanceof AccessibilityDelegateAdapter);
        // A tag of the wrong type reads back as null instead of failing: here an Integer, where
        // backingMap is CharSequence.
        view.setTag(org.selvania.player.R.id.tag_accessibility_pane_title, 42);
        assertNull(property.getTagValue(view));
        // From its level on, the platform accessor is used.
        ViewTagIterator platform = tagProperty(org.selvania.player.R.id.tag_accessibility_pane_title, 1);
        // At level 1 the platform path is taken, so the content description itself is changed.
        platform.setTagValue(view, "Described");
        assertEquals("Described", view.getContentDescription());
    }

    /**
     * The arguments class handed to ActionCompat. The command receives an instance of it whose
     * bundle is the Bundle given to performAccessibilityAction.
     */
    public static class Arguments extends CommandArguments {
    }

    @Test
    public void accessibilityActionsFromTheTagRunTheirCommandWithTheActionsArguments() {
        View view = new View(app);
        List<CommandArguments> handed = new ArrayList<>();
        // The delegate finds actions in the tag_accessibility_actions tag; id 7 matches the action
        // performed below.
        view.setTag(org.selvania.player.R.id.tag_accessibility_actions,
                Collections.singletonList(new ActionCompat(7, (v, arguments) -> handed.add(arguments), Arguments.class)));
        AccessibilityDelegateCompat compat = new AccessibilityDelegateCompat();
        Bundle args = new Bundle();
        // true means a tagged action with that id ran, and its command got the very Bundle passed
        // in, as assertSame checks below.
        assertTrue(compat.performAccessibilityAction(view, 7, args));
        assertEquals(1, handed.size());
        assertSame(args, handed.get(0).bundle);
    }

    @Test
    public void textViewFilterHelperAddsItsFilterOnceAndDropsItWhenOff() {
        TextViewFilterHelper helper = new TextViewFilterHelper(new TextView(app));
        InputFilter other = new InputFilter.LengthFilter(5);
        // While on, the helper appends its filter, so one other filter gives two. A second pass
        // over an array that already holds it returns the same array instance.
        InputFilter[] on = helper.updateFilters(new InputFilter[]{other});
        assertEquals(2, on.length);
        assertSame(on, helper.updateFilters(on));
        // Switching it off removes only the helper's filter and leaves the LengthFilter in place.
        helper.enabled = false;
        InputFilter[] off = helper.updateFilters(on);
        assertEquals(1, off.length);
        assertSame(other, off[0]);
    }

    @Test
    public void nodeIteratorGoesOnAfterTheCurrentNodeIsRemoved() {
        Node a = new Node(), b = new Node(), c = new Node();
        // Three nodes linked a, b, c in both directions by hand, with a as the list head.
        a.next = b; b.previous = a; b.next = c; c.previous = b;
        NodeList list = new NodeList();
        list.head = a;
        NodeIterator it = new NodeIterator(list);
        assertSame(a, it.next());
        assertSame(b, it.next());
        // b is unlinked by hand before onNodeRemoved, as if removed while the iterator stood on
        // it. next must then go on to c instead of ending at the detached b.
        a.next = c; c.previous = a;
        it.onNodeRemoved(b);
        assertSame(c, it.next());
        assertTrue(!it.hasNext());
    }

    @Test
    public void disposerRunsItsHandleOnceAndALateOneAtOnce() {
        Disposer disposer = new Disposer();
        AtomicInteger calls = new AtomicInteger();
        disposer.setHandle(calls::incrementAndGet);
        // The second dispose must not run the handle again, so the count stays 1.
        disposer.dispose();
        disposer.dispose();
        assertEquals(1, calls.get());
        // A handle set after disposal runs at once, bringing the count to 2.
        disposer.setHandle(calls::incrementAndGet);
        assertEquals(2, calls.get());
    }

    @Test
    public void savedPageStateComesBackFromAParcel() {
        SavedPageState state = new SavedPageState(androidx.customview.view.AbsSavedState.EMPTY_STATE);
        state.position = 3;
        state.enabled = true;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        SavedPageState back = SavedPageState.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.position);
        assertTrue(back.enabled);
    }

    @Test
    public void notificationBuilderCarriesItsTextAndFlags() {
        // "playback" is the channel id that the built notification must carry.
        NotificationBuilder builder = new NotificationBuilder(app, "playback");
        builder.contentTitle = "Title";
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        Notification notification = builder.build();
        assertEquals("playback", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // limitText cuts a 6000-character text down to 5120 characters, which is 5 × 1024.
        assertEquals(5120, NotificationBuilder.limitText("x".repeat(6000)).length());
    }

    @Test
    public void cancellingABackCallbackTakesItOffTheDispatcher() {
        BackDispatcher dispatcher = new BackDispatcher();
        BackCallback callback = new BackCallback();
        AtomicInteger changed = new AtomicInteger();
        callback.enabledChangedListener = () -> { changed.incrementAndGet(); return Unit.INSTANCE; };
        BackCallbackCancellable cancellable = new BackCallbackCancellable(dispatcher, callback);
        // The callback is wired up by hand: registered in the dispatcher, made active, and linked
        // to the cancellable.
        dispatcher.callbacks.add(callback);
        dispatcher.activeCallback = callback;
        callback.cancellables.add(cancellable);
        // cancel must undo all of this. The callback leaves both lists, activeCallback is cleared,
        // and enabledChangedListener is invoked once and left null.
        cancellable.cancel();
        assertTrue(dispatcher.callbacks.isEmpty() && callback.cancellables.isEmpty());
        assertNull(dispatcher.activeCallback);
        assertNull(callback.enabledChangedListener);
        assertEquals(1, changed.get());
    }

    /**
     * Adds the view to parent when one is given. It then lays the view out at width × height, so
     * getWidth and getHeight report those sizes without a measure pass.
     */
    private View sized(ViewGroup parent, int width, int height) {
        View view = new View(app);
        if (parent != null) parent.addView(view);
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * The hide and state hooks are no-ops and no view counts as hideable, so the tests only see
     * the layout decisions.
     */
    private ControlsLayout controls(View root) {
        return new ControlsLayout(root) {
            @Override public void hideBars() {}
            @Override public boolean isHideable(View view) { return false; }
            @Override public void scheduleHide(View view, long delayMs) {}
            @Override public void setState(int state) {}
        };
    }

    @Test
    public void controlsGoCompactWhenTheyDoNotFit() {
        FrameLayout root = new FrameLayout(app);
        ControlsLayout controls = controls(root);
        controls.centerControls = sized(null, 100, 50);
        controls.bottomBar = sized(null, 300, 40);
        // The listener is called directly with the new and old bounds. At 300 wide, the 100-wide
        // centre controls and 300-wide bottom bar must not trigger compact mode.
        root.layout(0, 0, 300, 200);
        LayoutChangeHandler handler = new LayoutChangeHandler(2, controls);
        handler.onLayoutChange(root, 0, 0, 300, 200, 0, 0, 300, 200);
        assertTrue(!controls.compactMode);
        // At 80 wide, narrower than both views, compactMode must turn on.
        root.layout(0, 0, 80, 200);
        handler.onLayoutChange(root, 0, 0, 80, 200, 0, 0, 300, 200);
        assertTrue(controls.compactMode);
    }

    @Test
    public void controlsThatOverflowMoveTheirLeadingButtonsToTheOverflowRow() {
        ControlsLayout controls = controls(sized(null, 300, 100));
        LinearLayout primary = new LinearLayout(app), overflow = new LinearLayout(app);
        controls.primaryRow = primary;
        controls.overflowRow = overflow;
        // The primary row gets five buttons 60, 70, 100, 150 and 10 wide, inside a 300-wide root;
        // the more button sits in the overflow row.
        View a = sized(primary, 60, 10), b = sized(primary, 70, 10), c = sized(primary, 100, 10);
        sized(primary, 150, 10);
        sized(primary, 10, 10);
        View more = sized(overflow, 40, 10);
        controls.moreButton = more;
        // Runs the overflow pass at once. The leading buttons a and b must move, in order, to the
        // front of the overflow row, c must lead the primary row, and the more button must be
        // visible.
        new LayoutRunnable(controls, 2).run();
        // 380 + 40 for the more button exceed 300; taking 60 and 70 leaves 290.
        assertEquals(3, primary.getChildCount());
        assertSame(c, primary.getChildAt(0));
        assertSame(a, overflow.getChildAt(0));
        assertSame(b, overflow.getChildAt(1));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void offsetDimensionAddsNestedOffsetsAndNeverGoesBelowZero() {
        Dimension ten = bounds -> 10f;
        // Nested offsets add up: 10 − 3 − 4 = 3. The outer one keeps the innermost dimension, so
        // inner is ten itself.
        OffsetDimension nested = new OffsetDimension(-4f, new OffsetDimension(-3f, ten));
        assertSame(ten, nested.inner);
        assertEquals(3f, nested.resolve(new RectF()), 0f);
        // 10 − 20 would be −10, so the result is held at 0.
        assertEquals(0f, new OffsetDimension(-20f, ten).resolve(new RectF()), 0f);
        // A single −6 offset must not equal the combined −7.
        assertNotEquals(nested, new OffsetDimension(-6f, ten));
    }

    @Test
    public void updateDispatcherMarksAndShiftsTheRealHoldersAndCache() {
        RecyclerView list = new RecyclerView(app);
        // With no item animator, the next layout applies the updates without running animations.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(app));
        // Counts binds per adapter position, to tell which rows were bound again.
        int[] binds = new int[10];
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<TileHolder>() {
            @Override public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                return new TileHolder(row);
            }
            @Override public void onBindViewHolder(TileHolder holder, int position) { binds[position]++; }
            @Override public int getItemCount() { return 10; }
        });
        // A fixed 100 × 50 measure and layout; at 10 px per row, five rows fill the height.
        Runnable layout = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 100, 50);
        };
        layout.run();
        list.scrollBy(0, 20);
        // Rows 2 to 6 are shown; 0 and 1 went to the recycler's cache.
        assertEquals(2, list.recycler.mCachedViews.size());
        RecyclerViewUpdateDispatcher dispatcher = new RecyclerViewUpdateDispatcher(list);

        // Rows 1 and 2 changed: the cached 1 leaves the cache, the shown 2 is bound again.
        dispatcher.markPositionsRemoved(1, 2);
        assertEquals(1, list.recycler.mCachedViews.size());
        list.requestLayout();
        layout.run();
        // Row 2 was bound once at the first layout and again after being marked. Row 3, untouched,
        // was bound only once.
        assertEquals(2, binds[2]);
        assertEquals(1, binds[3]);

        // Two rows inserted at 0: shown and cached holders move by two.
        androidx.recyclerview.widget.RecyclerView.ViewHolder first = list.getChildViewHolder(list.getChildAt(0));
        dispatcher.offsetPositionsForInsert(0, 2);
        // first stood at position 2, so inserting two rows at 0 moves it to 4.
        assertEquals(4, first.getAbsoluteAdapterPosition());
        // The holder left in the cache, for row 0, now reports position 2.
        assertEquals(2, list.recycler.mCachedViews.get(0).holder.getAbsoluteAdapterPosition());
        // Position 4 finds the shown holder. Position 2 gives null although the cached holder is
        // there, so only shown holders are searched.
        assertSame(first, dispatcher.findViewHolderAtPosition(4).holder);
        assertNull(dispatcher.findViewHolderAtPosition(2));
    }

    @Test
    public void toolbarMenuCallbackPreparesTheProvidersAndPassesOnToTheSetCallback() {
        Toolbar toolbar = new Toolbar(new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light));
        androidx.appcompat.view.menu.MenuBuilder menu = (androidx.appcompat.view.menu.MenuBuilder) toolbar.getMenu();
        List<Object> seen = new ArrayList<>();
        toolbar.addMenuProvider(new MenuProvider() {
            @Override public void onCreateMenu(Menu m, MenuInflater inflater) {}
            @Override public void onPrepareMenu(Menu m) { seen.add(m); }
            @Override public boolean onMenuItemSelected(MenuItem item) { return false; }
        });
        toolbar.setMenuCallbacks(null, new androidx.appcompat.view.menu.MenuBuilder.Callback() {
            @Override public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder m, MenuItem item) { return seen.add(item); }
            @Override public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder m) { seen.add("mode"); }
        });
        ToolbarMenuCallback callback = new ToolbarMenuCallback(toolbar);
        // The provider prepares the menu first, then the call goes on to the callback set by
        // setMenuCallbacks, giving [menu, "mode"] in seen.
        callback.onMenuModeChange(menu);
        assertEquals(Arrays.asList(menu, "mode"), seen);
        MenuItem item = menu.add("Item");
        // Selection is passed to the set callback, whose list add returns true. The item becomes
        // the third entry in seen.
        assertTrue(callback.onMenuItemSelected(menu, item));
        assertSame(item, seen.get(2));
    }
}
