package unnamed;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Detaches a back callback from its dispatcher when cancelled. */
public final class BackCallbackCancellable implements CancelHandle {

    public final BackDispatcher dispatcher;
    public final BackCallback onBackPressedCallback;

    public BackCallbackCancellable(BackDispatcher dispatcher, BackCallback onBackPressedCallback) {
        Intrinsics.checkNotNullParameter(onBackPressedCallback, "onBackPressedCallback");
        this.dispatcher = dispatcher;
        this.onBackPressedCallback = onBackPressedCallback;
    }

    @Override
    public final void cancel() {
        BackDispatcher dispatcher = this.dispatcher;
        ArrayDeque callbacks = dispatcher.callbacks;
        BackCallback callback = this.onBackPressedCallback;
        callbacks.remove(callback);
        if (Intrinsics.areEqual(dispatcher.activeCallback, callback)) {
            dispatcher.activeCallback = null;
        }
        callback.cancellables.remove(this);
        Function0 enabledChangedListener = callback.enabledChangedListener;
        if (enabledChangedListener != null) {
            enabledChangedListener.invoke();
        }
        callback.enabledChangedListener = null;
    }
}
