/*
 * Contract for a player that takes a listener, can be released and reports an integer state.
 */
package unnamed;

public interface PlaybackController {

	public abstract void setListener(PlaybackListener listener);

	public abstract void release();

	public abstract int getState();
}
