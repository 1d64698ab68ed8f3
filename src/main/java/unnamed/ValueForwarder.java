package unnamed;

public class ValueForwarder extends ScopedTask implements CallerFrame {
    public final Vd caller;

    @Override
    public final CallerFrame getParent() {
        Vd caller = this.caller;
        if (caller instanceof CallerFrame) {
            return (CallerFrame) caller;
        }
        return null;
    }

    @Override
    public final boolean isSticky() {
        return true;
    }

    @Override
    public void onCompletion(Object obj) {
        ResumeDispatch.resume(Interception.wrap(this.caller), ResultRecovery.recover(obj), null);
    }

    @Override
    public void removeAllStickyEvents(Object obj) {
        this.caller.f(ResultRecovery.recover(obj));
    }

    public ValueForwarder(Vd caller, Owner2 owner) {
        super(owner, true);
        this.caller = caller;
    }
}
