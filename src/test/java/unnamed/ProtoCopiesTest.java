/*
 * Tests three protobuf-lite support pieces: a growable list of primitive longs, a UTF-8 length
 * counter and encoder with partial decoding, and a text printer. Song is a hand-written message
 * with a string, an int, a repeated field and a message field, plus a shared DEFAULT instance. The
 * printer's output for it shows field names taken from the getters in snake_case, in alphabetical
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ProtoCopiesTest {
    /** A message with a string, an int, a repeated field and a message field. */
    public static final class Song extends GeneratedMessageLite {
        static final Song DEFAULT = new Song();
        private String title = "";
        private int playCount;
        private final List<String> tags = new ArrayList<>();
        private Song bonus;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public int getPlayCount() { return playCount; }
        public void setPlayCount(int playCount) { this.playCount = playCount; }
        public List<String> getTagsList() { return tags; }
        /**
         * An unset bonus returns the shared DEFAULT rather than null; hasBonus tells the two
         * apart.
         */
        public Song getBonus() { return bonus == null ? DEFAULT : bonus; }
        public void setBonus(Song bonus) { this.bonus = bonus; }
        public boolean hasBonus() { return bonus != null; }

        @Override
        public Object newMessage(int kind, GeneratedMessageLite arg) {
            // Kind 6 returns the default instance; any other kind returns null.
            return kind == 6 ? DEFAULT : null;
        }
    }

    @Test
    public void longArrayListInsertsGrowsAndRemoves() {
        LongArrayList list = new LongArrayList(new long[0], 0, true);
        list.add(1L);
        list.add(3L);
        list.add(1, 2L);
        list.add(0, 0L);
        assertEquals(List.of(0L, 1L, 2L, 3L), list);
        // Removing index 1 from 0, 1, 2, 3 returns 1 and leaves 0, 2, 3; removeRange(0, 2) then
        // leaves only 3.
        assertEquals(1L, list.remove(1));
        list.removeRange(0, 2);
        assertEquals(List.of(3L), list);
        assertEquals(List.of(3L).hashCode(), list.hashCode());
        // The int 3 is boxed as an Integer, which isn't equal to the Long 3L.
        assertFalse(list.contains(3));
        assertEquals(list, list.mutableCopyWithCapacity(10));
        try {
            // Index 5 lies past size 1, and the message reports both numbers.
            list.add(5, 9L);
            throw new AssertionError("added past the end");
        } catch (IndexOutOfBoundsException expected) {
            assertEquals("Index:5, Size:1", expected.getMessage());
        }
        try {
            // The shared EMPTY list must reject changes.
            LongArrayList.EMPTY.add(1L);
            throw new AssertionError("the shared empty list changed");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void utf8CodecCountsEncodesAndPacksPartialSequences() {
        String text = "a\u00e9\u20ac\ud83d\ude00";
        byte[] expected = text.getBytes(StandardCharsets.UTF_8);
        // a, é, € and the emoji take 1 + 2 + 3 + 4 = 10 bytes.
        assertEquals(10, Utf8Codec.encodedLengthUtf8(text));
        byte[] buffer = new byte[12];
        // Writing from offset 1 returns 11, the position after the last byte written (1 + 10).
        assertEquals(11, Utf8Codec.encodeUtf8Into(text, buffer, 1, 11));
        assertTrue(Arrays.equals(expected, Arrays.copyOfRange(buffer, 1, 11)));
        try {
            // € needs three bytes, but only two are available.
            Utf8Codec.encodeUtf8Into("\u20ac", new byte[2], 0, 2);
            throw new AssertionError("wrote past the room");
        } catch (ArrayIndexOutOfBoundsException expectedFailure) {
        }
        try {
            // A high surrogate with nothing after it isn't counted; it throws instead.
            Utf8Codec.encodedLengthUtf8("a\ud800");
            throw new AssertionError("lone surrogate counted");
        } catch (SurrogatePairException expectedFailure) {
        }
        byte[] e = {(byte) 0xC3, (byte) 0xA9};
        assertEquals((byte) 0xC3, Utf8Codec.decodeUtf8Partial(e, 1, 1));
        assertEquals(0x56C3, Utf8Codec.decodeUtf8Partial(e, 1, 2));
        // A lone ASCII byte leaves no partial sequence, so -1 comes back.
        assertEquals(-1, Utf8Codec.decodeUtf8Partial(new byte[]{'a'}, 1, 1));
    }

    @Test
    public void protoTextFormatPrintsSetFieldsInSnakeCase() {
        Song bonus = new Song();
        bonus.setTitle("Coda");
        Song song = new Song();
        song.setTitle("Intro \"live\"");
        song.setPlayCount(3);
        song.getTagsList().addAll(List.of("rock", "live"));
        song.setBonus(bonus);
        StringBuilder text = new StringBuilder();
        ProtoTextFormat.printMessage(song, text, 0);
        // Fields come alphabetically, each after a newline; the nested message is indented two
        // spaces, each repeated value gets its own line, and quotes inside strings are escaped.
        assertEquals("\nbonus {\n  title: \"Coda\"\n}\nplay_count: 3\ntags: \"rock\"\ntags: \"live\"\ntitle: \"Intro \\\"live\\\"\"",
                text.toString());
    }
}
