/*
 * Checks three small collection and concurrency types by building each directly and asserting on
 * what it reports: a hashed immutable set built from a varargs array, an entry set over an
 * immutable map, and a future task run on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class GuavaCopiesTest {
    @Test
    public void immutableHashSetDropsRepeatsAndFindsItsElements() {
        // The leading 5 is how many of the following values are read; the repeated a and b are
        // dropped and first-seen order is kept, as the list comparison shows.
        ImmutableHashSet set = ImmutableHashSet.constructFrom(5, "a", "b", "a", "c", "b");
        assertTrue(set instanceof RegularImmutableSet);
        assertEquals(List.of("a", "b", "c"), new ArrayList<Object>(set));
        assertTrue(set.contains("c"));
        assertFalse(set.contains("d"));
        assertFalse(set.contains(null));
        // Equality is checked in both directions against a JDK set, and the hash code against
        // Set.of, so the set must honour the Set contract.
        assertEquals(set, new HashSet<>(List.of("c", "b", "a")));
        assertEquals(new HashSet<>(List.of("c", "b", "a")), set);
        assertEquals(Set.of("a", "b", "c").hashCode(), set.hashCode());
        assertTrue(ImmutableHashSet.constructFrom(2, "x", "x") instanceof SingletonImmutableSet);
        assertEquals(0, ImmutableHashSet.constructFrom(0).size());
        assertEquals(8, ImmutableHashSet.tableSizeFor(3));
        try {
            // The null is the second value, and the exception message names its index, 1.
            ImmutableHashSet.constructFrom(2, "x", null);
            throw new AssertionError("null accepted");
        } catch (NullPointerException expected) {
            assertEquals("at index 1", expected.getMessage());
        }
    }

    @Test
    public void mapEntrySetHoldsTheMapsEntries() {
        // The trailing null lies past the size of 2 given to the entry set, so only the first two
        // slots count.
        Object[] entries = {Map.entry("k1", 1), Map.entry("k2", 2), null};
        ImmutableMapEntrySet set = new ImmutableMapEntrySet(ImmutableMap.of("k1", 1, "k2", 2), entries, 2);
        assertTrue(set.contains(Map.entry("k2", 2)));
        assertFalse(set.contains(Map.entry("k2", 3)));
        assertEquals(List.of(entries[0], entries[1]), new ArrayList<Object>(set));
        Object[] copy = new Object[2];
        assertEquals(2, set.copyIntoArray(copy));
        assertEquals(entries[1], copy[1]);
    }

    @Test
    public void interruptibleFutureTaskRunsOnceAndCancelInterruptsItsRunner() throws Exception {
        InterruptibleFutureTask done = new InterruptibleFutureTask(() -> "done");
        done.run();
        assertEquals("done", done.get());

        CountDownLatch started = new CountDownLatch(1);
        InterruptibleFutureTask task = new InterruptibleFutureTask(() -> {
            started.countDown();
            Thread.sleep(30_000);
            return "late";
        });
        Thread runner = new Thread(task);
        runner.start();
        // Waiting on the latch ensures the callable is inside its sleep before toString and cancel
        // are checked.
        started.await();
        assertTrue(task.toString().contains("RUNNING ON"));
        assertTrue(task.cancel(true));
        // The time limit on join keeps the test from hanging if cancel(true) fails to interrupt
        // the sleeping runner.
        runner.join(5_000);
        assertFalse(runner.isAlive());
        assertTrue(task.isCancelled());
    }
}
