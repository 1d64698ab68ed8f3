/*
 * Message type whose single default instance is built and registered when the class loads, before
 * any other instance exists.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageLite {

    private static final ProtoMessage DEFAULT_INSTANCE;

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }
    private int bitField0;
    private int status = 0;
    private long timestamp;
    private Object value;

    @Override
    public final Object newMessage(int type, GeneratedMessageLite param) {
        // Switches on type minus one: request 1 returns byte 1, 2 null, 3 schema info over the
        // default instance, 4 a new instance, 5 a builder, 6 the shared default, and any other
        // number null.
        switch (type - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] names = {"", "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", names);
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4: {
                return new LiteMessageBuilder(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
        }
        return null;
    }
}
