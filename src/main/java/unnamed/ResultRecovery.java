package unnamed;

import kotlin.ResultKt;

/** The result that a coroutine's final state stands for, in the form Java hands to resumeWith. */
public final class ResultRecovery {
    private ResultRecovery() {
    }

    public static Object recover(Object state) {
        return state instanceof ExceptionalCompletion ? ResultKt.createFailure(((ExceptionalCompletion) state).cause) : state;
    }
}
