/*
 * Exercises media pipeline types one at a time under Robolectric, feeding each a small hand-made
 * input and checking what comes out: extractors, seek maps, playback state, parcelable frames and
 * DRM data, sample buffers, merged sample batches, subtitle output, a sorted int map, session
 * position tracking and media source preparation. Recorder serves as both extractor output and
 * track output, turning each callback into a string in one shared events list so a test can assert
 * on the exact sequence, while sample bytes are only summed. roundTrip writes a parcelable and
 * reads it back through the class's own CREATOR.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.media3.common.PlaybackParameters;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MediaCopiesTest {
    /** An extractor's output, writing down what it is told. */
    static final class Recorder implements ExtractorOutput, TrackOutput {
        final List<String> events = new ArrayList<>();
        /**
         * Sum of sample bytes delivered through either sampleData overload; the bytes themselves
         * are discarded.
         */
        int bytes;

        @Override public TrackOutput track(int id, int type) { events.add("track " + id + " " + type); return this; }
        @Override public void seekMap(PositionSeekMap seekMap) { events.add("seekable " + seekMap.isSeekable()); }
        @Override public void endTracks() { events.add("end"); }
        @Override public void format(TrackFormat format) {
            // The language is appended only when set, which is how a later test sees that nl
            // survived a format change.
            events.add(format.language == null ? format.sampleMimeType : format.sampleMimeType + " " + format.language);
        }
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData2 cryptoData) { events.add("sample " + timeUs + " " + flags + " " + size); }
        @Override public void sampleData(ByteBuffer2 data, int length, int part) { bytes += length; }
        @Override public int sampleData(DataSource input, int length, boolean allowEndOfInput) throws java.io.IOException {
            int read = input.read(new byte[length], 0, length);
            // A negative read, such as end of input, adds nothing to the total but is still
            // returned to the caller.
            bytes += Math.max(read, 0);
            return read;
        }
    }

    /**
     * A zero-filled buffer whose first two bytes match the 0xFFD8 value the extractors below are
     * built with.
     */
    private static byte[] jpeg(int length) {
        byte[] bytes = new byte[length];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xD8;
        return bytes;
    }

    @Test
    public void permutationMapperInsertionsKeepAPermutation() {
        // A seeded Random makes the generated order the same on every run.
        PermutationMapper order = new PermutationMapper(new Random(7)).withInsertions(3);
        PermutationMapper more = order.withInsertions(2);
        int[] sorted = more.elements.clone();
        Arrays.sort(sorted);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, sorted);
        for (int i = 0; i < more.elements.length; i++) {
            // inverse must undo elements: for each position i, inverse[elements[i]] equals i.
            assertEquals(i, more.inverse[more.elements[i]]);
        }
        // Dropping values 0 and 1 and shifting the rest down by 2 must give back the earlier
        // order, so the two new insertions took the lowest values and the old ones kept their
        // relative order.
        int[] kept = Arrays.stream(more.elements).filter(v -> v >= 2).map(v -> v - 2).toArray();
        assertArrayEquals(order.elements, kept);
    }

    @Test
    public void singleSampleExtractorReadsTheWholeInputAsOneSample() throws Exception {
        PcmExtractor extractor = new PcmExtractor("image/jpeg", 0xFFD8, 2);
        assertFalse(extractor.sniff(new BytesExtractorInput(new byte[] {1, 2, 3})));
        assertTrue(extractor.sniff(new BytesExtractorInput(jpeg(3000))));
        Recorder out = new Recorder();
        extractor.init(out);
        BytesExtractorInput input = new BytesExtractorInput(jpeg(3000));
        int reads = 0;
        // Counts read calls until -1; the four non-final calls are fixed by the assertion below.
        while (extractor.read(input, new PositionHolder()) != -1) {
            reads++;
        }
        assertEquals(4, reads);
        // Track, format and end of tracks come before the seek map, then the whole 3000-byte input
        // arrives as one sample at time 0.
        assertEquals(List.of("track 1024 4", "image/jpeg", "end", "seekable false", "sample 0 1 3000"), out.events);
        assertEquals(3000, out.bytes);

        // The int constructor gives an extractor that reads the same way, ending with one 10-byte
        // sample at time 0.
        ExtractorDelegate image = new ExtractorDelegate(1);
        Recorder imageOut = new Recorder();
        assertTrue(image.sniff(new BytesExtractorInput(jpeg(10))));
        image.init(imageOut);
        BytesExtractorInput small = new BytesExtractorInput(jpeg(10));
        while (image.read(small, new PositionHolder()) != -1) {
        }
        assertEquals("sample 0 1 10", imageOut.events.get(imageOut.events.size() - 1));
    }

    @Test
    public void unknownSubtitleExtractorKeepsTheLanguageAndSkipsTheInput() throws Exception {
        FormatBuilder builder = new FormatBuilder();
        builder.sampleMimeType = "text/vtt";
        builder.language = "nl";
        ExtractorDelegate extractor = new ExtractorDelegate(new TrackFormat(builder));
        Recorder out = new Recorder();
        // An empty input is still accepted.
        assertTrue(extractor.sniff(new BytesExtractorInput(new byte[0])));
        extractor.init(out);
        // init alone sets up the track, with the vtt type replaced by text/x-unknown while keeping
        // the nl language.
        assertEquals(List.of("track 0 3", "seekable false", "end", "text/x-unknown nl"), out.events);
        BytesExtractorInput input = new BytesExtractorInput(new byte[5000]);
        // The 5000 bytes are passed over in two calls, 0 and then -1 for the end.
        assertEquals(0, extractor.read(input, new PositionHolder()));
        assertEquals(-1, extractor.read(input, new PositionHolder()));
    }

    @Test
    public void seekMapsFindTheirSeekPoints() {
        StreamMetadata flac = new StreamMetadata(1000, 10_000, new SeekTable(new long[] {0, 2000, 5000}, new long[] {0, 400, 1000}));
        // The expected values fit points placed at sample/1000 seconds and byte offset plus 100:
        // sample 2000 at offset 400 becomes 2_000_000 µs at 500, and 10_000 samples give
        // 10_000_000 µs.
        SeekMapImpl table = new SeekMapImpl(flac, 100, 1);
        assertTrue(table.isSeekable());
        assertEquals(10_000_000, table.getDurationUs());
        // 3 s falls between the 2 s and 5 s table points, so the pair brackets it: positions 500
        // and 1100.
        SeekPointPair between = table.getSeekPoints(3_000_000);
        assertEquals(2_000_000, between.first.timeUs);
        assertEquals(500, between.first.position);
        assertEquals(5_000_000, between.second.timeUs);
        assertEquals(1100, between.second.position);
        SeekPointPair exact = table.getSeekPoints(5_000_000);
        // A time exactly on a table point gives the same point as both halves.
        assertSame(exact.first, exact.second);

        SeekMapImpl late = new SeekMapImpl(7, 300);
        SeekMapImpl early = new SeekMapImpl(7, 100);
        assertFalse(early.isSeekable());
        SeekMapImpl tracks = new SeekMapImpl(new TrackSeekGroup(new PositionSeekMap[] {late, early}), 7, 0);
        // Asked for time 0, the group reports early's position 100 although late is listed first.
        assertEquals(100, tracks.getSeekPoints(0).first.position);
        // The one-argument map answers any time with the shared START point.
        assertSame(SeekPosition.START, new SeekMapImpl(7).getSeekPoints(5).first);
    }

    @Test
    public void playbackStateEstimatesThePositionOnlyWhilePlaying() {
        PlaybackState2 initial = PlaybackState2.createInitial(new TrackSelectionInfo());
        assertFalse(initial.isPlaying());
        PlaybackState2 paused = initial.withPeriodAndPosition(initial.periodId, 1_000_000, 0, 0, 0, PlaybackErrorInfo.NONE, null, TH.q)
                .withPlaybackParameters(new PlaybackParameters(1.5f)).withPlaybackState(3);
        PlaybackState2 playing = paused.withPlayWhenReady(1, 0, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The paused state ignores the 2 s that passed on the shadow clock.
        assertEquals(1_000_000, paused.getEstimatedPositionUs());
        // Stored 1_000_000 µs plus 2 s of elapsed time at speed 1.5: 1_000_000 + 2_000_000 × 1.5 =
        // 4_000_000.
        assertEquals(4_000_000, playing.getEstimatedPositionUs());
        // withUpdatedPosition stores that same estimate as the new positionUs.
        assertEquals(4_000_000, playing.withUpdatedPosition().positionUs);
        assertEquals(1_000_000, playing.withPlayWhenReady(1, 1, true).getEstimatedPositionUs());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is required; without it, reading would start after the written data.
        parcel.setDataPosition(0);
        try {
            return ((Parcelable.Creator<T>) readCreator(value)).createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel to its pool even when reading throws.
            parcel.recycle();
        }
    }

    private static Parcelable.Creator<?> readCreator(Parcelable value) {
        try {
            // CREATOR is a static field, so it is read with a null receiver; any reflection
            // failure fails the test.
            return (Parcelable.Creator<?>) value.getClass().getField("CREATOR").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void framesAndDrmDataComeBackFromAParcel() {
        UUID widevine = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
        DrmSchemeData drm = new DrmSchemeData(widevine, "https://license.example", "video/mp4", new byte[] {1, 2});
        DrmSchemeData drmBack = roundTrip(drm);
        assertEquals(drm, drmBack);
        // Both equals and hashCode must survive the trip, including the byte array.
        assertEquals(drm.hashCode(), drmBack.hashCode());
        assertTrue(drmBack.matchesUuid(widevine));
        assertFalse(drmBack.matchesUuid(UUID.randomUUID()));

        DomainDescriptor frame = new DomainDescriptor("com.apple.iTunes", "iTunSMPB", "00000000");
        DomainDescriptor frameBack = roundTrip(frame);
        assertEquals("com.apple.iTunes", frameBack.domain);
        assertEquals("iTunSMPB", frameBack.description);
        assertEquals(frame, frameBack);

        PrivFrame priv = roundTrip(new PrivFrame("owner", new byte[] {3, 4}));
        assertEquals(new PrivFrame("owner", new byte[] {3, 4}), priv);
        // toString shows the owner but not the data bytes.
        assertEquals("PRIV: owner=owner", priv.toString());
    }

    @Test
    public void sampleDataIsReadFromTheAllocatorsBlocksAndTrimmedBack() {
        // Blocks of 4 bytes each.
        AllocatorHandle allocator = new AllocatorHandle(4);
        SampleDataBuffer queue = new SampleDataBuffer(allocator);
        // Asking for 10 bytes allocates a single 4-byte block and reports those 4 bytes.
        assertEquals(4, queue.preAllocate(10));
        assertEquals(1, allocator.allocatedCount);
        // Writes straight into the block so the read below has known contents.
        System.arraycopy(new byte[] {9, 8, 7, 6}, 0, queue.writeNode.data.data, 0, 4);
        DecoderInputBuffer buffer = new DecoderInputBuffer();
        // With SampleMetadata(1, 3, null), the buffer receives the 3 bytes starting at index 1 of
        // the block: 8, 7, 6.
        SampleDataBuffer.readEncryptionData(queue.readNode, buffer, new SampleMetadata(1, 3, null), new ByteBuffer2());
        assertArrayEquals(new byte[] {8, 7, 6}, Arrays.copyOf(buffer.data.array(), buffer.data.position()));
        // Trimming to 4 moves the read node past the only block and hands that block back to the
        // allocator.
        queue.trimTo(4);
        assertEquals(4, queue.readNode.startPosition);
        assertEquals(1, allocator.availableCount);
        assertEquals(0, allocator.allocatedCount);
    }

    @Test
    public void mergeableBufferAppendsUpToItsFrameLimit() {
        MergeableBuffer batch = new MergeableBuffer(2);
        batch.maxFrames = 2;
        InputSampleBuffer key = new InputSampleBuffer(1);
        key.data = ByteBuffer.wrap(new byte[] {1, 2});
        key.timeUs = 10;
        key.flags = 1;
        InputSampleBuffer next = new InputSampleBuffer(1);
        next.data = ByteBuffer.wrap(new byte[] {3});
        next.timeUs = 20;
        assertTrue(batch.appendFrom(key));
        assertTrue(batch.appendFrom(next));
        // maxFrames is 2, so a third frame is refused; data stays at 3 bytes, 2 from key and 1
        // from next.
        assertFalse(batch.appendFrom(next));
        assertEquals(3, batch.data.position());
        assertEquals(10, batch.timeUs);
        // timeUs keeps the first frame's time and lastTimeUs the latest one.
        assertEquals(20, batch.lastTimeUs);
        // Flag 1 from key is kept although next had no flags.
        assertTrue(batch.hasFlag(1));
        batch.clear();
        assertFalse(batch.hasFrames());
    }

    @Test
    public void subtitleOutputParsesSupportedFormatsAndPassesOthersOn() throws Exception {
        List<String> parsed = new ArrayList<>();
        // Records the parsed text together with the time carried on the output.
        SubtitleParser parser = (data, offset, length, options, output) -> parsed.add(new String(data, offset, length) + "@" + output.timeUs);
        SubtitleParserFactory factory = new SubtitleParserFactory() {
            @Override public boolean supportsFormat(TrackFormat format) { return "text/vtt".equals(format.sampleMimeType); }
            @Override public SubtitleParser create(TrackFormat format) { return parser; }
            @Override public int getCueReplacementBehavior(TrackFormat format) { return 2; }
        };
        Recorder out = new Recorder();
        SubtitleTrackOutput subtitles = new SubtitleTrackOutput(out, factory);
        FormatBuilder vtt = new FormatBuilder();
        vtt.sampleMimeType = "text/vtt";
        subtitles.format(new TrackFormat(vtt));
        BytesExtractorInput input = new BytesExtractorInput("hello world".getBytes());
        // The first 5 bytes, hello, are read; the metadata then parses them at 1000.
        assertEquals(5, subtitles.sampleData(input, 5, true));
        subtitles.sampleMetadata(1000, 1, 5, 0, null);
        assertEquals(6, subtitles.sampleData(input, 6, true));
        // Of the 6 bytes " world", a 5-byte sample ending 1 byte before the last written byte is "
        // worl", so the d is left out.
        subtitles.sampleMetadata(2000, 1, 5, 1, null);
        assertEquals(List.of("hello@1000", " worl@2000"), parsed);
        // For a supported format, the wrapped output sees only the cue format and no sample
        // events.
        assertEquals(List.of("application/x-media3-cues"), out.events);

        FormatBuilder srt = new FormatBuilder();
        srt.sampleMimeType = "application/x-subrip";
        subtitles.format(new TrackFormat(srt));
        subtitles.sampleMetadata(3000, 1, 4, 0, null);
        // An unsupported format goes on to the wrapped output, and its sample metadata appears
        // there unchanged after the two format events.
        assertEquals("sample 3000 1 4", out.events.get(2));
    }

    @Test
    public void intObjectMapKeepsKeysSortedAndClonesApart() {
        IntObjectMap map = new IntObjectMap();
        map.put(5, "five");
        map.put(1, "one");
        map.insert(3, "three");
        // put on an existing key replaces its value; insert and put both keep keys sorted.
        map.put(5, "FIVE");
        assertEquals("{1=one, 3=three, 5=FIVE}", map.toString());
        // A missing key gives back the supplied default.
        assertEquals(-1, map.get(4, -1));
        IntObjectMap copy = map.clone();
        copy.put(9, "nine");
        // The clone is independent: adding 9 to it leaves the original at three entries.
        assertEquals(3, map.size);
        assertEquals("nine", copy.get(9, null));
    }

    @Test
    public void sessionPositionFollowsLaterPeriodsAndTimelineChanges() {
        EventIdentity first = new EventIdentity("a");
        first.windowSequenceNumber = 4;
        PeriodPosition session = new PeriodPosition(new WindowHolder(), "s", 0, first);
        EventIdentity later = new EventIdentity("b");
        later.windowSequenceNumber = 5;
        // A later window sequence number, 5 after 4, calls for an update; the same identity
        // doesn't, and a different window index does even with no identity.
        assertTrue(session.shouldUpdateFor(new PlaybackSnapshot(PlayerTimeline.EMPTY, 0, later)));
        assertFalse(session.shouldUpdateFor(new PlaybackSnapshot(PlayerTimeline.EMPTY, 0, first)));
        assertTrue(session.shouldUpdateFor(new PlaybackSnapshot(PlayerTimeline.EMPTY, 1, null)));
        // With both timelines empty the session can't be placed, so it reports false and sets
        // windowIndex to -1.
        assertFalse(session.resolveNewIndex(PlayerTimeline.EMPTY, PlayerTimeline.EMPTY));
        assertEquals(-1, session.windowIndex);
    }

    @Test
    public void mediaSourcePreparesOnceAndReleasesWithItsLastCaller() {
        List<String> calls = new ArrayList<>();
        MediaSourceBase source = new MediaSourceBase() {
            @Override public PlayerIdHolder getMediaItem() { return null; }
            @Override public MediaPeriodHandle createPeriod(EventIdentity id, AllocatorHandle allocator, long position) { return null; }
            @Override public void releasePeriod(MediaPeriodHandle period) {}
            @Override public void prepareSourceInternal(MediaTransferListener listener) { calls.add("prepare"); }
            @Override public void releaseSourceInternal() { calls.add("release"); }
            @Override public void maybeThrowSourceInfoRefreshError() {}
        };
        class Caller implements MediaSourceListener {
            PlayerTimeline timeline;
            @Override public void onDownstreamData(int windowIndex, EventIdentity id, LoadData data) {}
            @Override public void onTimelineChanged(MediaSourceBase source, PlayerTimeline timeline) { this.timeline = timeline; }
        }
        Caller one = new Caller();
        Caller two = new Caller();
        source.prepareSource(one, null, null);
        // The first caller prepares the source and ties it to the current looper.
        assertSame(Looper.myLooper(), source.looper);
        source.refreshSourceInfo(PlayerTimeline.EMPTY);
        // A timeline already published reaches a caller that joins afterwards, without a new
        // refresh.
        source.prepareSource(two, null, null);
        assertSame(PlayerTimeline.EMPTY, one.timeline);
        assertSame(PlayerTimeline.EMPTY, two.timeline);
        source.disableListener(one);
        // Preparation ran once, and release waits for the last listener to be disabled, after
        // which the looper is cleared.
        assertEquals(List.of("prepare"), calls);
        source.disableListener(two);
        assertEquals(List.of("prepare", "release"), calls);
        assertNull(source.looper);
    }
}
