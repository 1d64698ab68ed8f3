/*
 * A concrete builder for a GeneratedMessageLite that passes the message unchanged to its
 * superclass.
 */
package unnamed;

public final class LiteMessageBuilder extends AbstractMessageBuilder {

    public LiteMessageBuilder(GeneratedMessageLite message) {
        super(message);
    }

}
