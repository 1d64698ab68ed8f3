package unnamed;

public final class ClassReference extends SocketFactoryProvider {
    public ClassReference(Class cls) {
        super(cls);
    }
}
