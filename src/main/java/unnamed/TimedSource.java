/*
 * Base for a source built from a non-empty source list plus optional extras, whose Output comes
 * from a Factory and whose duration is held in microseconds. Subclasses supply a key, an index and
 * an index output.
 */
package unnamed;

import androidx.media3.common.util.Util;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TimedSource {
    public final Config config;
    public final Output output;
    public final ImmutableList sources;
    public final List extras;
    public final long durationUs;

    public TimedSource(Config config, List sourceList, Factory factory, ArrayList extraList) {
        Assertions.checkArgument(!sourceList.isEmpty());
        this.config = config;
        this.sources = ImmutableList.copyOf(sourceList);
        // A null extras list becomes an empty list; otherwise a read-only view over the caller's
        // list is kept.
        this.extras = extraList == null ? Collections.emptyList() : Collections.unmodifiableList(extraList);
        this.output = factory.create(this);
        // Scales factory.value from factory.timebase units to microseconds, rounding down: value
        // 45 with timebase 1000 gives 45000.
        this.durationUs = Util.scaleLargeValue(factory.value, 1000000L, factory.timebase, RoundingMode.FLOOR);
    }

    public abstract String getKey();

    public abstract SourceIndex getIndex();

    public abstract Output getIndexOutput();
}
