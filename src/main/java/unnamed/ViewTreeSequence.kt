package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// The view itself, followed by all views below it
fun ViewTreeSequence(v: View): Sequence<View> = sequence {
    yield(v)
    // A view that is not a group yields only itself.
    if (v is ViewGroup) {
        yieldAll(v.descendants)
    }
}
