package unnamed

import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.AudioTrack
import android.media.MediaCodec
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseBooleanArray
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.metadata.id3.Id3Frame
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

// The names that the media3 library copies (extractors, seek maps, sample queues, playback state, media
// source, DRM, analytics and audio callbacks, id3 frames, DASH segments) read where media3 keeps the
// member internal or under an R8 name. Each has just what those copies call; nothing in the app
// constructs these copies.

/**
 * media3's Assertions as the copies call them where a failure keeps Kotlin's exception: checkState and
 * checkArgument throw with Kotlin's message ("Check failed.", "Failed requirement."), where media3's
 * throw without one, and checkNotNull throws IllegalArgumentException, where media3's throws
 * NullPointerException.
 */
object StateChecks {
    @JvmStatic fun checkState(expression: Boolean) = check(expression)
    @JvmStatic fun checkArgument(expression: Boolean) = require(expression)
    @JvmStatic fun <T> checkNotNull(value: T?): T = requireNotNull(value)
}

// Formats (ExtractorDelegate, PcmExtractor, SubtitleTrackOutput): media3's Format and Format.Builder.
class TrackFormat(builder: FormatBuilder) {
    @JvmField val sampleMimeType = builder.sampleMimeType
    @JvmField val language = builder.language
    @JvmField val codecs = builder.codecs
    @JvmField val subsampleOffsetUs = builder.subsampleOffsetUs
    @JvmField val cueReplacementBehavior = builder.cueReplacementBehavior
    fun buildUpon() = FormatBuilder().also {
        it.sampleMimeType = sampleMimeType
        it.language = language
        it.codecs = codecs
        it.subsampleOffsetUs = subsampleOffsetUs
        it.cueReplacementBehavior = cueReplacementBehavior
    }
}

class FormatBuilder {
    @JvmField var sampleMimeType: String? = null
    @JvmField var language: String? = null
    @JvmField var codecs: String? = null
    @JvmField var subsampleOffsetUs = Format.OFFSET_SAMPLE_RELATIVE
    @JvmField var cueReplacementBehavior = Format.CUE_REPLACEMENT_BEHAVIOR_MERGE
}

/** A byte array read from the front (media3's ParsableByteArray). */
class ByteBuffer2(@JvmField var data: ByteArray) {
    private var position = 0
    private var limit = data.size

    constructor() : this(0)
    constructor(length: Int) : this(ByteArray(length))

    fun reset(bytes: ByteArray, length: Int) {
        data = bytes
        limit = length
        position = 0
    }

    fun reset(length: Int) = reset(if (data.size < length) ByteArray(length) else data, length)

    fun setPosition(newPosition: Int) {
        require(newPosition in 0..limit)
        position = newPosition
    }

    fun readUnsignedShort() = (data[position++].toInt() and 0xFF shl 8) or (data[position++].toInt() and 0xFF)

    fun readBytes(target: ByteArray, offset: Int, length: Int) {
        System.arraycopy(data, position, target, offset, length)
        position += length
    }

    /** Four bytes big-endian; a value past Int.MAX_VALUE is refused. */
    fun readUnsignedIntToInt(): Int {
        val value = readUnsignedShort() shl 16 or readUnsignedShort()
        check(value >= 0) { "Top bit not zero: $value" }
        return value
    }
}

// Extractor inputs: DataSource (media3's DataReader), ExtractorInput, and BytesExtractorInput, the
// input over bytes in memory (DefaultExtractorInput).
interface DataSource {
    /** Reads up to [length] bytes into [buffer] at [offset]; -1 at the end of the input. */
    @Throws(IOException::class)
    fun read(buffer: ByteArray, offset: Int, length: Int): Int
}

interface ExtractorInput : DataSource {
    /** Skips up to [length] bytes; -1 at the end of the input. */
    @Throws(IOException::class)
    fun readUpTo(length: Int): Int
}

open class BytesExtractorInput(private val bytes: ByteArray) : ExtractorInput {
    private var position = 0

    /** How far past the read position the peeks have reached. */
    @JvmField var peekBufferPosition = 0

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val count = minOf(length, bytes.size - position)
        if (count <= 0) return if (length == 0) 0 else -1
        System.arraycopy(bytes, position, buffer, offset, count)
        position += count
        peekBufferPosition = maxOf(0, peekBufferPosition - count)
        return count
    }

    override fun readUpTo(length: Int): Int {
        val count = minOf(length, bytes.size - position)
        if (count <= 0) return if (length == 0) 0 else -1
        position += count
        peekBufferPosition = maxOf(0, peekBufferPosition - count)
        return count
    }

    /** Copies the next [length] bytes after the peeked ones without reading them; false at the very end when [allowEndOfInput]. */
    fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        val available = bytes.size - position - peekBufferPosition
        if (available <= 0 && allowEndOfInput) return false
        if (available < length) throw EOFException()
        System.arraycopy(bytes, position + peekBufferPosition, target, offset, length)
        peekBufferPosition += length
        return true
    }
}

class PositionHolder

// Extractor outputs (media3's TrackOutput and ExtractorOutput). A sample's encryption is CryptoData2.
interface TrackOutput {
    fun format(format: TrackFormat)
    fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: CryptoData2?)
    fun sampleData(data: ByteBuffer2, length: Int, part: Int)
    @Throws(IOException::class)
    fun sampleData(input: DataSource, length: Int, allowEndOfInput: Boolean): Int
}

interface ExtractorOutput {
    fun track(id: Int, type: Int): TrackOutput
    fun seekMap(seekMap: PositionSeekMap)
    fun endTracks()
}

interface Extractor {
    fun sniff(input: DataSource): Boolean
    fun init(output: ExtractorOutput)
    @Throws(IOException::class)
    fun read(input: DataSource, position: PositionHolder): Int
    fun seek(position: Long, timeUs: Long)
    fun release()
}

/** media3's SingleSampleExtractor, which the code holds as PcmExtractor: this name runs one. */
class ImageSampleExtractor(mimeType: String, magic: Int, headerSize: Int) :
    Extractor by PcmExtractor(mimeType, magic, headerSize)

/**
 * media3's JPEG extractor for a file not read as one image sample: it tells the JPEG signature,
 * declares the image track with no seeking and ends. Motion-photo video inside the file is not read.
 */
class JpegFallbackExtractor : Extractor {
    private var output: ExtractorOutput? = null
    override fun sniff(input: DataSource) = ImageSampleExtractor(MimeTypes.IMAGE_JPEG, 0xFFD8, 2).sniff(input)
    override fun init(output: ExtractorOutput) {
        this.output = output
    }

    override fun read(input: DataSource, position: PositionHolder): Int {
        val output = checkNotNull(output)
        output.track(1024, C.TRACK_TYPE_IMAGE).format(TrackFormat(FormatBuilder().apply { sampleMimeType = MimeTypes.IMAGE_JPEG }))
        output.endTracks()
        output.seekMap(SeekMapImpl(C.TIME_UNSET))
        return C.RESULT_END_OF_INPUT
    }

    override fun seek(position: Long, timeUs: Long) = Unit
    override fun release() = Unit
}

// Seek maps (SeekMapImpl): media3's SeekMap, SeekPoint(s), FLAC metadata and seek table, and a group
// of per-track seek maps. UnseekableSeekMap is SeekMap.Unseekable.
interface PositionSeekMap {
    fun isSeekable(): Boolean
    fun getSeekPoints(timeUs: Long): SeekPointPair
    fun getDurationUs(): Long
}

class SeekPosition(@JvmField val timeUs: Long, @JvmField val position: Long) {
    companion object {
        @JvmField val START = SeekPosition(0, 0)
    }
}

class SeekPointPair(@JvmField val first: SeekPosition, @JvmField val second: SeekPosition)

class TrackSeekGroup(@JvmField val trackSeekers: Array<PositionSeekMap>)

class SeekTable(@JvmField val pointSampleNumbers: LongArray, @JvmField val pointOffsets: LongArray)

class StreamMetadata(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long, @JvmField val seekTable: SeekTable?) {
    fun getDurationUs() = if (totalSamples == 0L) C.TIME_UNSET else totalSamples * C.MICROS_PER_SECOND / sampleRate
}

class UnseekableSeekMap : SeekMapImpl(C.TIME_UNSET)

// Transport stream and mp4 parts: TimestampAdjuster, ParsableBitArray, an elementary stream reader,
// the mp4 boxes.
class Timestamp(@JvmField val firstSampleTimestampUs: Long)

class BitArray(@JvmField val data: ByteArray, @JvmField val limit: Int)

interface TrackPayloadReader

abstract class TypedNode(@JvmField val type: Int, kind: Int) {
    override fun toString() = typeToString(type)

    companion object {
        /** The box type's four characters. */
        @JvmStatic
        fun typeToString(type: Int): String = androidx.media3.container.Mp4Box.getBoxTypeString(type)
    }
}

class LeafNode(type: Int) : TypedNode(type, 0)

// Sample queue data (SampleDataBuffer): the allocator, its blocks, the list of filled blocks, a
// sample's place and encryption, and the decoder input buffer with its crypto info.
class AllocatorHandle(@JvmField val blockSize: Int) {
    @JvmField var availableBlocks = arrayOfNulls<DataBlock>(100)
    @JvmField var availableCount = 0
    @JvmField var allocatedCount = 0
}

class DataBlock(@JvmField val data: ByteArray, @JvmField val offset: Int)

class BufferNode(size: Int, @JvmField val startPosition: Long) {
    @JvmField val endPosition = startPosition + size
    @JvmField var data: DataBlock? = null
    @JvmField var next: BufferNode? = null
}

class SampleMetadata(@JvmField var offset: Long, @JvmField var size: Int, @JvmField val cryptoInfo: CryptoData2?)

/** A sample's encryption (media3's TrackOutput.CryptoData). */
class CryptoData2(@JvmField val mode: Int, @JvmField val key: ByteArray, @JvmField val encryptBlocks: Int, @JvmField val skipBlocks: Int)

/**
 * media3's CryptoInfo, whose framework info and pattern holder are private there: the iv, key and mode,
 * the clear and encrypted sizes of numSubSamples subsamples, and the pattern's encrypted and clear blocks.
 */
class CryptoInfo {
    @JvmField var iv: ByteArray? = null
    @JvmField var key: ByteArray? = null
    @JvmField var mode = 0
    @JvmField var numBytesOfClearData: IntArray? = null
    @JvmField var numBytesOfEncryptedData: IntArray? = null
    @JvmField var numSubSamples = 0
    @JvmField var encryptedBlocks = 0
    @JvmField var clearBlocks = 0
    @JvmField val frameworkCryptoInfo = MediaCodec.CryptoInfo()
    @JvmField val patternHolder: PatternHolderV24? = PatternHolderV24(frameworkCryptoInfo)
}

class PatternHolderV24(@JvmField val frameworkCryptoInfo: MediaCodec.CryptoInfo) {
    @JvmField val pattern = MediaCodec.CryptoInfo.Pattern(0, 0)
}

/**
 * media3's DecoderInputBuffer (TrackSampleStream, SampleDataBuffer): its flags, crypto info, and the data
 * that ensureSpaceForWrite makes room in, then the supplemental data.
 */
class DecoderInputBuffer {
    @JvmField var flags = 0
    @JvmField val cryptoInfo = CryptoInfo()
    @JvmField var data: ByteBuffer? = null
    @JvmField var supplementalData: ByteBuffer? = null
    fun getFlag(flag: Int) = flags and flag == flag
    fun ensureSpaceForWrite(length: Int) {
        val current = data
        if (current == null || current.remaining() < length) data = ByteBuffer.allocate((current?.position() ?: 0) + length).also { if (current != null) it.put(current.flip()) }
    }
}

/** A buffer of sample data with its time and flags (MergeableBuffer's base, media3's DecoderInputBuffer). */
open class InputSampleBuffer(private val replacementMode: Int) {
    @JvmField var data: ByteBuffer? = null
    @JvmField var timeUs = 0L
    @JvmField var flags = 0

    open fun clear() {
        flags = 0
        data?.clear()
    }

    fun hasFlag(flag: Int) = flags and flag == flag

    /** Makes room for [length] more bytes and keeps what is written; mode 0 has a fixed size. */
    fun ensureSpaceForWrite(length: Int) {
        val current = data
        val needed = (current?.position() ?: 0) + length
        if (current != null && current.capacity() >= needed) return
        check(replacementMode != 0) { "Buffer too small (${current?.capacity()} < $needed)" }
        val bigger = if (replacementMode == 2) ByteBuffer.allocateDirect(needed) else ByteBuffer.allocate(needed)
        if (current != null) bigger.put(current.flip())
        data = bigger
    }
}

// TrackSampleStream: ProgressiveMediaPeriod's sample queues, its loader and load error policy.
interface SampleStream {
    fun isReady(): Boolean
    fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, flags: Int): Int
    fun maybeThrowError()
    fun skipData(positionUs: Long): Int
}

class FormatHolder

abstract class SampleQueue2 {
    abstract fun isReady(loadingFinished: Boolean): Boolean
    abstract fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, flags: Int, loadingFinished: Boolean): Int
    @Throws(IOException::class)
    abstract fun maybeThrowError()
    abstract fun skipTo(timeUs: Long, allowEndOfQueue: Boolean): Int
    abstract fun advance(count: Int)
}

fun interface LoadRetryPolicy {
    fun getRetryCount(dataType: Int): Int
}

class LoadRunner {
    @JvmField var fatalError: IOException? = null
    @JvmField var currentTask: PendingLoad? = null
}

class PendingLoad(@JvmField val minRetryCount: Int) {
    @JvmField var currentError: IOException? = null
    @JvmField var errorCount = 0
}

abstract class PeriodLoader(@JvmField val loader: LoadRetryPolicy, @JvmField val sampleQueues: Array<SampleQueue2>) {
    @JvmField var loadingFinished = false
    @JvmField var lastPosition = 0
    @JvmField val errorHolder = LoadRunner()
    abstract fun isPendingReset(): Boolean
    abstract fun maybeSelect(track: Int)
    abstract fun onTrackDone(track: Int)
}

// Timelines and sessions (PeriodPosition, PlaybackState2, MediaSourceBase).
abstract class PlayerTimeline {
    abstract fun getWindowCount(): Int
    abstract fun getWindow(index: Int, window: TimelineWindow): TimelineWindow
    abstract fun getIndexOfPeriod(uid: Any?): Int
    abstract fun getUidOfPeriod(index: Int): Any
    abstract fun getPeriod(index: Int, period: TimelinePeriod, setIds: Boolean): TimelinePeriod

    companion object {
        @JvmField
        val EMPTY: PlayerTimeline = object : PlayerTimeline() {
            override fun getWindowCount() = 0
            override fun getWindow(index: Int, window: TimelineWindow) = throw IndexOutOfBoundsException()
            override fun getIndexOfPeriod(uid: Any?) = C.INDEX_UNSET
            override fun getUidOfPeriod(index: Int) = throw IndexOutOfBoundsException()
            override fun getPeriod(index: Int, period: TimelinePeriod, setIds: Boolean) = throw IndexOutOfBoundsException()
        }
    }
}

class TimelineWindow {
    @JvmField var firstPeriodIndex = 0
    @JvmField var lastPeriodIndex = 0
}

class TimelinePeriod {
    @JvmField var windowIndex = 0
}

class WindowHolder {
    @JvmField val window = TimelineWindow()
    @JvmField val period = TimelinePeriod()
}

class PlaybackSnapshot(@JvmField val timeline: PlayerTimeline, @JvmField val windowIndex: Int, @JvmField val mediaPeriodId: EventIdentity?)

/** A media period's id (media3's MediaPeriodId): its period's uid and, for an ad, its group and index. */
class EventIdentity(@JvmField val periodUid: Any?) {
    @JvmField var windowSequenceNumber = -1L
    @JvmField var adGroupIndex = C.INDEX_UNSET
    @JvmField var adIndexInAdGroup = C.INDEX_UNSET
    @JvmField var nextAdGroupIndex = C.INDEX_UNSET
    fun isAd() = adGroupIndex != C.INDEX_UNSET
}

class TrackSelectionInfo

class TrackGroupInfo

class PlaybackErrorInfo {
    companion object {
        @JvmField val NONE = PlaybackErrorInfo()
    }
}

object TH {
    @JvmField val q: List<Any?> = emptyList()
}

class EventListenerList(@JvmField val listeners: CopyOnWriteArrayList<Any?>?, @JvmField val windowIndex: Int, @JvmField val mediaPeriodId: EventIdentity?) {
    /** The form ServiceConnectedNotifier builds: two codes and no listeners. */
    constructor(code: Int, kind: Int) : this(null, code, null)
}

class ListenerEntry(@JvmField val listener: Any?)

class SessionEntry(@JvmField val listener: Any?)

interface DrmSessionListener

interface MediaTransferListener

class PlayerLoadState

class PlayerIdHolder

class MediaPeriodHandle

// Analytics (PlaybackEventTask): the audio track's configuration and the event sent with it.
class TrackConfiguration

class EventTimeStamp

class EventInvocation(@JvmField val time: EventTimeStamp, @JvmField val listener: Any?, @JvmField val kind: Int)

interface AnalyticsDispatcher {
    fun readingEventTime(): EventTimeStamp
    fun sendEvent(time: EventTimeStamp, id: Int, invocation: EventInvocation)
}

class EventHost(@JvmField val owner: PlayerListener)

// Audio: the stream event callback's owner, the handler executor, the routing monitor.
class AudioOwner

class StreamCallback(@JvmField val owner: AudioCallbackRegistry) : AudioTrack.StreamEventCallback()

/** Runs the stream events on [handler]. */
class StreamEventHandler(private val handler: Handler, kind: Int) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

/** Follows the device an audio track is routed to. */
class AudioRouteMonitor {
    @JvmField var routedDevice: AudioDeviceInfo? = null

    companion object {
        @JvmStatic
        fun onRouteChanged(monitor: AudioRouteMonitor, routing: AudioRouting) {
            routing.routedDevice?.let { monitor.routedDevice = it }
        }
    }
}

/** The spherical video renderer (media3's SceneRenderer, package-private) and its frame flag. */
class SceneRenderer {
    @JvmField val frameAvailable = AtomicBoolean()
}

// Player.Commands' flags (KeyWrapper) and FlagSet.Builder's result (MediaRouteDescriptor): one FlagSet.
open class Key(@JvmField val flags: SparseBooleanArray) {
    override fun equals(other: Any?) = other is Key && flags.size() == other.flags.size() &&
        (0 until flags.size()).all { flags.keyAt(it) == other.flags.keyAt(it) }

    override fun hashCode() = (0 until flags.size()).fold(flags.size()) { hash, i -> 31 * hash + flags.keyAt(i) }
}

class FlagList(flags: SparseBooleanArray) : Key(flags)

// Subtitles (SubtitleTrackOutput): the parser factory, a parser, its output options, the cue encoder
// scratch and the sample a parse produces.
interface SubtitleParserFactory {
    fun supportsFormat(format: TrackFormat): Boolean
    fun create(format: TrackFormat): SubtitleParser
    fun getCueReplacementBehavior(format: TrackFormat): Int
}

interface SubtitleParser {
    fun parse(data: ByteArray, offset: Int, length: Int, options: OutputOptions, output: CueSampleOutput)
}

class OutputOptions {
    companion object {
        @JvmField val ALL = OutputOptions()
    }
}

class CueEncoder(kind: Int)

class CueSampleOutput(@JvmField val owner: SubtitleTrackOutput, @JvmField val timeUs: Long, @JvmField val flags: Int)

// DASH (TimedSource, TimedRange): the representation's format, its segment base and index, a ranged URI.
class Config

class Output

interface SourceIndex

open class Factory(@JvmField val output: Output?, @JvmField val timebase: Long, @JvmField val value: Long) {
    open fun create(source: TimedSource): Output? = output
}

// id3 frames (DomainDescriptor, PrivFrame) and their creators.
// media3 1.8's Id3Frame is no longer Parcelable; the copies still write themselves to parcels.
abstract class MetadataFrame(id: String) : Id3Frame(id), Parcelable {
    override fun describeContents() = 0
}

/** The parcel creators of the id3 frames and DRM data, by kind: 16 DrmSchemeData, 26 DomainDescriptor. */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = (if (kind == 16) DrmSchemeData(source) else DomainDescriptor(source)) as T
    override fun newArray(size: Int) = (if (kind == 16) arrayOfNulls<DrmSchemeData>(size) else arrayOfNulls<DomainDescriptor>(size)) as Array<T>
}

/** PrivFrame's parcel creator; the kind (16) is not read. */
@Suppress("UNCHECKED_CAST")
class PrivFrameCreator<T>(kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = PrivFrame(source) as T
    override fun newArray(size: Int) = arrayOfNulls<PrivFrame>(size) as Array<T>
}

object DrmConstants {
    @JvmField val ANY_UUID = C.UUID_NIL
}
