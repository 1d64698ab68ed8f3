/*
 * Exercises context sets built from keyed elements, iterators over generated and windowed
 * sequences, a lazily resolved value that keeps the first installed result, a timeout task that
 * fails its caller, and job-list nodes that unlink themselves when disposed. Each test builds its
 * objects by hand and sets public fields directly where a job's state or a list's links are
 * needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;
import org.junit.Test;

public class CoroutineCopiesTest {
    /** A context element with its own key, named for the checks. */
    private static final class Element implements ContextElement {
        private final ContextKey key;
        private final String name;

        Element(ContextKey key, String name) {
            this.key = key;
            this.name = name;
        }

        @Override public ContextKey getKey() { return key; }
        /**
         * Every member apart from the key and the name delegates to ContextElement.DefaultImpls,
         * which supplies the interface's default bodies.
         */
        @Override public Object fold(Object initial, FoldStep operation) { return ContextElement.DefaultImpls.fold(this, initial, operation); }
        @Override public ContextElement get(ContextKey key) { return ContextElement.DefaultImpls.get(this, key); }
        @Override public ContextSet minusKey(ContextKey key) { return ContextElement.DefaultImpls.minusKey(this, key); }
        @Override public ContextSet plus(ContextSet context) { return ContextElement.DefaultImpls.plus(this, context); }
        @Override public String toString() { return name; }
    }

    @Test
    public void combinedContextFoldsFindsAndLeavesOutByKey() {
        // Each anonymous subclass is a distinct key, told apart by identity.
        ContextKey a = new ContextKey() {};
        ContextKey b = new ContextKey() {};
        ContextKey c = new ContextKey() {};
        Element first = new Element(a, "A");
        Element second = new Element(b, "B");
        Element third = new Element(c, "C");
        // Chaining plus yields a CombinedContext whose toString lists the elements in the order
        // they were added.
        ContextSet context = first.plus(second).plus(third);
        assertTrue(context instanceof CombinedContext);
        assertEquals("[A, B, C]", context.toString());
        // fold visits each element once, so the count goes from 0 to 3.
        assertEquals(3, context.fold(0, (count, element) -> (Integer) count + 1));
        assertEquals("B", context.get(b).toString());
        assertEquals("[A, C]", context.minusKey(b).toString());
        assertNull(context.minusKey(b).get(b));
        // Removing a key that is not present returns the same instance, not a copy.
        assertSame(context, context.minusKey(new ContextKey() {}));
        // Removing two of the three keys leaves the single element itself, which prints without
        // brackets.
        assertEquals("A", context.minusKey(b).minusKey(c).toString());
        // Adding an element of a key that is there replaces it, at the end.
        assertEquals("[B, C, A2]", context.plus(new Element(a, "A2")).toString());
        // Equality ignores order: C, A, B equals A, B, C.
        assertEquals(context, third.plus(first).plus(second));
    }

    @Test
    public void sequenceIteratorWalksAGeneratorAndAWindow() {
        // next maps each value to the one after it up to 4 and then returns null, which ends the
        // run, so a seed of 1 yields 1, 2, 3, 4.
        Function1<Object, Object> next = value -> (Integer) value < 4 ? (Integer) value + 1 : null;
        List<Object> generated = new ArrayList<>();
        for (Object value : new IterableWrapper(new KindIterable(0, () -> 1, next))) {
            generated.add(value);
        }
        assertEquals(List.of(1, 2, 3, 4), generated);
        // A KindIterable built around another KindIterable gives an empty sequence.
        assertTrue(SequencesKt.toList(new KindIterable(new KindIterable(0, () -> 1, next))).isEmpty());

        // Taking indices 2 up to 5 of 0 to 6 keeps 2, 3, 4, so the start is inclusive and the end
        // exclusive.
        SequenceIterator window = new SequenceIterator(new DropTakeSequence(SequencesKt.sequenceOf(0, 1, 2, 3, 4, 5, 6), 2, 5));
        List<Object> taken = new ArrayList<>();
        while (window.hasNext()) {
            taken.add(window.next());
        }
        assertEquals(List.of(2, 3, 4), taken);
        // Past the window, next throws NoSuchElementException instead of returning a value.
        try {
            window.next();
            throw new AssertionError("past the window");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void lazyConsensusValueKeepsTheFirstInstalledResult() {
        ResolvedMarker mine = new ResolvedMarker() {};
        ResolvedMarker theirs = new ResolvedMarker() {};
        List<String> resolved = new ArrayList<>();
        LazyConsensusValue value = new LazyConsensusValue() {
            int computed;

            @Override
            public ResolvedMarker compute(Object context) {
                // While the first writer computes, another one installs its result.
                if (++computed == 1) {
                    // This nested resolve runs while the outer call is still computing, so its
                    // result is installed first.
                    resolve("other");
                    return mine;
                }
                return theirs;
            }

            @Override
            public void onResolved(Object context, Object result) {
                resolved.add(context + "=" + (result == theirs ? "theirs" : "mine"));
            }
        };
        // The outer call's own result, mine, is dropped and the installed theirs is returned;
        // later calls reuse that result and still report each resolve.
        assertSame(theirs, value.resolve("first"));
        assertSame(theirs, value.resolve("later"));
        assertEquals(List.of("other=theirs", "first=theirs", "later=theirs"), resolved);
    }

    @Test
    public void timeoutTaskResumesItsCallerWithTheTimeout() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> caller = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        TimeoutTask task = new TimeoutTask(caller);
        assertEquals("TimeoutTask(timeMillis=10000)", task.nameString());
        task.run();
        // A failed kotlin.Result is boxed as Result.Failure, and its exception field holds the
        // cause.
        Throwable cause = ((Result.Failure) results.get(0)).exception;
        assertTrue(cause instanceof TimeoutCancellation);
        assertEquals("Timed out waiting for 10000 ms", cause.getMessage());
    }

    @Test
    public void disposedHandlerLeavesItsJob() {
        // In the first case the job's state is the lone node itself, and disposing it resets the
        // state to the empty marker.
        CoroutineJob job = new CoroutineJob();
        JobListNode only = new JobListNode() {};
        only.job = job;
        job.state = only;
        only.dispose();
        assertSame(CoroutineInternalsKt.getEMPTY_STATE(), job.state);

        // In the second case the state is a circular list holding one node; disposing it marks the
        // node removed and leaves the list pointing back to itself.
        AlwaysReadyState list = new AlwaysReadyState();
        JobListNode node = new JobListNode() {};
        node.job = job;
        list.next = node;
        list.prev = node;
        node.next = list;
        node.prev = list;
        // ListHolder is implemented by a lambda that returns the list.
        job.state = (ListHolder) () -> list;
        node.dispose();
        assertTrue(node.next instanceof RemovedMarker);
        assertSame(list, list.next);
        assertSame(list, list.prev);
    }
}
