/*
 * Immutable value holding an optional integer code, a payload and a priority. equals, hashCode and
 * toString are all derived from those three fields, so instances behave as value keys in maps and
 * sets.
 */
package unnamed;

public final class Event {
    public final Integer code;
    public final Object payload;

    public final Priority priority;

    public Event(Integer code, Payload payload, Priority priority) {
        this.code = code;
        this.payload = payload;
        this.priority = priority;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        boolean equals;
        if (obj == this) {
            return true;
        }
        if (obj instanceof Event) {
            Event event = (Event) obj;
            Integer code = this.code;
            // Only code is compared null-safely; payload and priority are dereferenced directly
            // and so must be non-null.
            if (code == null) {
                equals = event.code == null;
            } else {
                equals = code.equals(event.code);
            }
            if (equals && this.payload.equals(event.payload) && this.priority.equals(event.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Integer code = this.code;
        // Mixes each field with the multiplier 1000003, using 0 for a null code, so instances that
        // are equal under equals hash alike.
        return (((((code == null ? 0 : code.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
