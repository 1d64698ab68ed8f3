package unnamed;

import android.text.Editable;

public final class EditableFactoryHolder extends Editable.Factory {
    public static volatile EditableFactoryHolder instance;
    public static Class editableClass;
    public static final Object lock = new Object();

    @Override
    public Editable newEditable(CharSequence source) {
        Class editableClass = EditableFactoryHolder.editableClass;
        return editableClass != null ? new ClassAwareEditable(editableClass, source) : super.newEditable(source);
    }
}
