package unnamed;

public interface ResultCallback {
	/**
	 * Single abstract method, so a lambda can implement it.
	 */
	public abstract void onResult(CallbackResult resultOrNull);
}
