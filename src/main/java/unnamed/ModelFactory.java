package unnamed;

public final class ModelFactory implements ViewModelFactory {
    @Override
    public final RT create(Class cls, tA creationExtras) {
        return new DefaultViewModel();
    }
}
