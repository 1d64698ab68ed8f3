/*
 * Exposes one shared EventHandler; loading the class registers a clientMetrics field descriptor,
 * and encode validates the value before casting the writer.
 */
package unnamed;

public final class DefaultEventHandler implements EventHandler {
    public static final DefaultEventHandler INSTANCE = new DefaultEventHandler();

    static {
        FieldDescriptor.of("clientMetrics");
    }

    @Override
    public final void encode(Object value, Object writer) {
        Commands.validate(value);
        ExceptionHolder writer2 = (ExceptionHolder) writer;
        throw null;
    }
}
