/*
 * Callback that receives the LongPressHelper that raised an event.
 */
package unnamed;

public interface EventListener {

    void onEvent(LongPressHelper helper);
}
