/*
 * Abstract binder stub base that implements CastDeviceListener, passing null and 0 to its
 * superclass.
 */
package unnamed;

public abstract class CastStubBase extends BinderStubBase implements CastDeviceListener {
    public static final int defaultFlags = 0;

    protected CastStubBase() {
        super(null, 0);
    }
}
