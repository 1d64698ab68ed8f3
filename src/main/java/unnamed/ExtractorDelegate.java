/*
 * Extractor with two modes fixed at construction. Mode 0 holds a TrackFormat and acts as a stub:
 * init declares one track of type 3 with an unknown text MIME type and a fixed-duration seek map,
 * sniff accepts any input, and read discards the bytes. Mode 1 holds a real extractor chosen by a
 * flag bit and forwards release, sniff, seek, init and read to it unchanged. Callers use it
 * through the usual Extractor order of sniff, init, read and seek.
 */
package unnamed;

import androidx.media3.common.MimeTypes;

import java.io.IOException;

public final class ExtractorDelegate implements Extractor {
    public final Object delegate;
    public final int mode;

    /**
     * Bit 0 set selects an ImageSampleExtractor for "image/jpeg"; otherwise a
     * JpegFallbackExtractor is used.
     */
    public ExtractorDelegate(int flags) {
        this.mode = 1;
        if ((flags & 1) != 0) {
            this.delegate = new ImageSampleExtractor("image/jpeg", 65496, 2);
        } else {
            this.delegate = new JpegFallbackExtractor();
        }
    }

    private final void reset() {
    }

    private final void seekInternal(long j, long j2) {
    }

    @Override
    public final void release() {
        switch (this.mode) {
            case 0:
                return;
            default:
                ((Extractor) this.delegate).release();
                return;
        }
    }

    @Override
    public final boolean sniff(DataSource dataSource) {
        switch (this.mode) {
            case 0:
                // The stub accepts any input.
                return true;
            default:
                return ((Extractor) this.delegate).sniff(dataSource);
        }
    }

    @Override
    public final void seek(long j, long j2) {
        switch (this.mode) {
            case 0:
                return;
            default:
                ((Extractor) this.delegate).seek(j, j2);
                return;
        }
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        switch (this.mode) {
            case 0:
                TrackOutput trackOutput = extractorOutput.track(0, 3);
                // endTracks follows the single track and the seek map, so no further tracks are
                // expected.
                extractorOutput.seekMap(new SeekMapImpl(-9223372036854775807L));
                extractorOutput.endTracks();
                TrackFormat trackFormat = (TrackFormat) this.delegate;
                FormatBuilder formatBuilderBuildUpon = trackFormat.buildUpon();
                // Rebuilds the given format with the MIME type replaced and the language copied
                // over.
                formatBuilderBuildUpon.sampleMimeType = MimeTypes.normalizeMimeType("text/x-unknown");
                formatBuilderBuildUpon.language = trackFormat.language;
                trackOutput.format(new TrackFormat(formatBuilderBuildUpon));
                return;
            default:
                ((Extractor) this.delegate).init(extractorOutput);
                return;
        }
    }

    @Override
    public final int read(DataSource dataSource, PositionHolder positionHolder) throws IOException {
        switch (this.mode) {
            case 0:
                // Returns 0 while input remains and -1 once readUpTo reports the end, and nothing
                // is written to the track. This requires the source to be an ExtractorInput.
                return ((ExtractorInput) dataSource).readUpTo(Integer.MAX_VALUE) != -1 ? 0 : -1;
            default:
                return ((Extractor) this.delegate).read(dataSource, positionHolder);
        }
    }

    public ExtractorDelegate(TrackFormat format) {
        this.mode = 0;
        this.delegate = format;
    }
}
