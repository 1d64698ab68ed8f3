package unnamed;

/**
 * Wraps a GeneratedMessageLite through AbstractMessageBuilder and adds no behavior.
 */
public final class ResultWrapper extends AbstractMessageBuilder {

    public ResultWrapper(GeneratedMessageLite message) {
        super(message);
    }
}
