/*
 * Holds a list of items, two tick counters starting at zero and a fixed limit of five.
 */
package unnamed;

import java.util.ArrayList;

public final class Tally {
    public long lastTicks;
    public final int limit;
    public long totalTicks;
    public final ArrayList items;

    public Tally() {
        this.items = new ArrayList<>();
        this.totalTicks = 0;
        this.lastTicks = 0;
        this.limit = 5;
    }
}
