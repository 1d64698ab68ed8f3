/*
 * Suspension frame for a TmdbRepository fetch. When resumed, it saves the incoming result, sets
 * the label's high bit and re-enters repository.fetch with itself as the continuation, so fetch
 * can continue from the label and state saved in this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ResumeWrapper extends SuspendFrame {
    public TmdbRepository savedRepository;
    public Object result;
    public String query;
    public final TmdbRepository repository;
    public int label;

    @Override
    public final Object resumeStep(Object obj) {
        this.result = obj;
        // The high bit marks this frame as being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetch(0, this, null);
    }

    public ResumeWrapper(TmdbRepository repository, Continuation completion) {
        super(completion);
        this.repository = repository;
    }
}
