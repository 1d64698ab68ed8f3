/*
 * An Editable factory that builds emoji2 SpannableBuilder instances of the class held in the
 * static editableClass field. When that field is null it falls back to the platform's default
 * Editable.
 */
package unnamed;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

public final class EditableFactoryHolder extends Editable.Factory {
    public static volatile EditableFactoryHolder instance;
    public static Class editableClass;
    public static final Object lock = new Object();

    @Override
    public Editable newEditable(CharSequence source) {
        Class editableClass = EditableFactoryHolder.editableClass;
        return editableClass != null ? SpannableBuilder.create(editableClass, source) : super.newEditable(source);
    }
}
