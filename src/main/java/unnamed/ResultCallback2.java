/*
 * Callback that receives a result value together with a Resumable.
 */
package unnamed;

public interface ResultCallback2 {
    void onResult(Object param, Resumable param2);
}
