package unnamed;

/**
 * Wraps a GeneratedMessageLite through LiteWrapper and adds no behavior.
 */
public final class ResultWrapper extends LiteWrapper {

    public ResultWrapper(GeneratedMessageLite message) {
        super(message);
    }
}
