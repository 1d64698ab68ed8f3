/*
 * Turns an extra text-processing layer on a TextView on or off. When enabled, it wraps the view's
 * transformation method in WrappingTransformationMethod and appends its own TextViewInputFilter.
 * When disabled, it unwraps the transformation and strips every TextViewInputFilter. setEnabled
 * stores the flag and reapplies both steps, while the constructor only records the view and leaves
 * it untouched.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class TextViewFilterHelper extends TextViewHelper {
    public boolean enabled;
    public final TextViewInputFilter inputFilter;
    public final TextView textView;

    public TextViewFilterHelper(TextView textView) {
        this.textView = textView;
        // Starts enabled, though nothing is installed on the view until setEnabled or
        // updateTransformation(true) runs, or a caller applies updateFilters.
        this.enabled = true;
        this.inputFilter = new TextViewInputFilter(textView);
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void updateTransformation(boolean always) {
        // With false nothing happens; only true reapplies the current wrapping state.
        if (always) {
            TextView textView = this.textView;
            textView.setTransformationMethod(wrapTransformation(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformation(textView.getTransformationMethod()));
        textView.setFilters(updateFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformation(TransformationMethod original) {
        if (!this.enabled) {
            // Unwrapping returns the method that was wrapped; anything else, including null,
            // passes through as it is.
            return original instanceof WrappingTransformationMethod
                    ? ((WrappingTransformationMethod) original).original
                    : original;
        }
        // Password transformations are returned unchanged rather than wrapped, and an already
        // wrapped method is not wrapped a second time.
        return (original instanceof WrappingTransformationMethod) || (original instanceof PasswordTransformationMethod) ? original : new WrappingTransformationMethod(original);
    }

    // Disabled: drops every TextViewInputFilter. Enabled: appends the own filter unless it is already present.
    @Override
    public final InputFilter[] updateFilters(InputFilter[] filtersRaw) {
        if (!this.enabled) {
            // Keys are the positions of the filters to drop. For example, [A, F, B] with F a
            // TextViewInputFilter records key 1 and yields [A, B] of length 2.
            SparseArray sparseArray = new SparseArray(1);
            for (int index = 0; index < filtersRaw.length; index++) {
                InputFilter filter = filtersRaw[index];
                if (filter instanceof TextViewInputFilter) {
                    sparseArray.put(index, filter);
                }
            }
            if (sparseArray.size() == 0) {
                // Returns the same array, with no new allocation, when nothing needs removing.
                return filtersRaw;
            }
            InputFilter[] remaining = new InputFilter[filtersRaw.length - sparseArray.size()];
            int nextIndex = 0;
            for (int index = 0; index < filtersRaw.length; index++) {
                if (sparseArray.indexOfKey(index) < 0) {
                    remaining[nextIndex] = filtersRaw[index];
                    nextIndex++;
                }
            }
            return remaining;
        }
        int length = filtersRaw.length;
        int index = 0;
        while (true) {
            TextViewInputFilter ownFilter = this.inputFilter;
            if (index >= length) {
                InputFilter[] extended = new InputFilter[filtersRaw.length + 1];
                System.arraycopy(filtersRaw, 0, extended, 0, length);
                extended[length] = ownFilter;
                return extended;
            } else if (filtersRaw[index] == ownFilter) {
                return filtersRaw;
            } else {
                index++;
            }
        }
    }
}
