/*
 * Forwards a view's accessibility callbacks to a platform View.AccessibilityDelegate, converting
 * compat node types to platform ones where needed. Most methods pass their arguments straight
 * through. performAccessibilityAction is the exception and resolves an action in three stages:
 * custom actions stored in a view tag, then the platform delegate, then a click on a clickable
 * span held in another view tag. Each instance owns a bridge adapter that the constructor builds
 * around it.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import org.selvania.player.R;

/**
 * Wraps a platform accessibility delegate and forwards calls to it.
 */
public class AccessibilityDelegateCompat {

    /**
     * Plain platform delegate shared by every instance made with the no-argument constructor, so
     * those instances get the platform's default behaviour.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE =
            new View.AccessibilityDelegate();

    /** Platform delegate that calls are forwarded to. */
    public final View.AccessibilityDelegate delegate;

    /**
     * Adapter created once per instance, around this object, when the constructor runs.
     */
    public final AccessibilityDelegateAdapter bridge;

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        // Runs after delegate is assigned, so the adapter is never handed an object whose delegate
        // is still unset.
        bridge = new AccessibilityDelegateAdapter(this);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProvider provider = delegate.getAccessibilityNodeProvider(host);
        // A missing platform provider yields null rather than a wrapper around null.
        return provider != null ? new AccessibilityNodeProviderCompat(provider) : null;
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The platform delegate takes the raw AccessibilityNodeInfo, so the compat wrapper is
        // unwrapped first.
        AccessibilityNodeInfo unwrapped = info.unwrap();
        delegate.onInitializeAccessibilityNodeInfo(host, unwrapped);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Custom actions come from a view tag; a view without that tag acts as if it had an empty
        // list, so control goes straight to the delegate.
        List<ActionCompat> actions = (List<ActionCompat>) host.getTag(R.id.tag_accessibility_actions);
        if (actions == null) {
            actions = Collections.emptyList();
        }

        boolean actionWasSuccessful = false;
        // Only the first action with a matching id is considered.
        for (int i = 0; i < actions.size(); ++i) {
            ActionCompat action_i = actions.get(i);
            if (action_i.getId() == action) {
                CommandCompat command = action_i.command;
                if (command != null) {
                    Class<?> argumentClass = action_i.argumentClass;
                    CommandArguments arguments = null;
                    if (argumentClass != null) {
                        try {
                            // The argument class needs a no-argument constructor; the request's
                            // Bundle is attached to the new instance.
                            arguments = (CommandArguments) argumentClass.getDeclaredConstructor().newInstance();
                            arguments.bundle = args;
                        } catch (Exception e) {
                            String className = argumentClass.getName();
                            // If instantiation or the cast fails, the error is only logged and the
                            // command still runs, with null arguments.
                            Log.e("A11yActionCompat", "Failed to execute command with argument class ViewCommandArgument: " + className, e);
                        }
                    }
                    actionWasSuccessful = command.perform(host, arguments);
                }
                // The loop stops at the first id match even when that action has no command,
                // leaving actionWasSuccessful false so the delegate gets the action.
                break;
            }
        }

        if (!actionWasSuccessful) {
            actionWasSuccessful = delegate.performAccessibilityAction(host, action, args);
        }

        // Last resort for the clickable-span action: the span id comes from the arguments and the
        // span from a tag of weak references, so a span that was collected or never registered
        // does nothing.
        if (!actionWasSuccessful && action == R.id.accessibility_action_clickable_span && args != null) {
            int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray<WeakReference<ClickableSpan>> spans = (SparseArray<WeakReference<ClickableSpan>>) host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                WeakReference<ClickableSpan> ref = spans.get(spanId);
                if (ref != null) {
                    ClickableSpan span = ref.get();
                    if (span != null) {
                        // The span is clicked only if it is still among the ClickableSpans of the
                        // host's current text, so a span left in the tag after the text changed is
                        // ignored.
                        CharSequence text = host.createAccessibilityNodeInfo().getText();
                        ClickableSpan[] allSpans = null;
                        if (text instanceof Spanned) {
                            allSpans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                        }
                        var all_spans = allSpans;
                        if (all_spans != null) {
                            for (int i=0; i<all_spans.length; ++i) {
                                ClickableSpan candidateSpan = all_spans[i];
                                if (span.equals(candidateSpan)) {
                                    span.onClick(host);
                                    actionWasSuccessful = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return actionWasSuccessful;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        delegate.sendAccessibilityEventUnchecked(host, event);
    }
}
