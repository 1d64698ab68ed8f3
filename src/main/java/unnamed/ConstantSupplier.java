package unnamed;

public final class ConstantSupplier implements ValueSupplier, ConstantMarker {
    public final Object value;

    public ConstantSupplier(Object value) {
        this.value = value;
    }

    /**
     * Always returns the object given at construction.
     */
    @Override
    public final Object get() {
        return this.value;
    }

}
