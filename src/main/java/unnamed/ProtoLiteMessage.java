/*
 * Protocol-buffer lite message whose single default instance is registered when the class loads.
 * newMessage maps an integer code to the message's default instance, a new instance, a builder,
 * its message info or a memoized byte.
 */
package unnamed;

public final class ProtoLiteMessage extends GeneratedMessageLite {
    private static final ProtoLiteMessage DEFAULT_INSTANCE = new ProtoLiteMessage();

    private int bitField0;

    private long timestamp;

    /**
     * Starts as the shared empty list; the constructor points fieldsView at the same object.
     */
    private Sized fields = LongArrayList.EMPTY;
    private Sized fieldsView;

    @Override
    public final Object newMessage(int i, GeneratedMessageLite arg) {
        // Codes are shifted by one: 1 returns byte 1, 3 the message info, 4 a new message, 5 a
        // builder and 6 the default instance; 2 and any other code return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;

            case 2: {
                Object[] objects = {"", "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            }

            case 3:
                return new ProtoLiteMessage();

            case 4:
                return new LiteMessageBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }

    static {
        // Static initializers run in source order, so DEFAULT_INSTANCE already exists when it is
        // registered.
        GeneratedMessageLite.registerDefaultInstance(ProtoLiteMessage.class, DEFAULT_INSTANCE);
    }

    public ProtoLiteMessage() {
        super();
        fieldsView = fields;
    }
}
