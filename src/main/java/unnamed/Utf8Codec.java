/*
 * Static UTF-8 routines over CharSequences and byte arrays. One packs the bytes of a possibly
 * unfinished multi-byte sequence into an int, and one writes a sequence's encoding into a bounded
 * region of a byte array. The third computes the encoded byte length without writing anything. The
 * encoder and the length counter both start with a fast run over leading ASCII chars and both
 * reject unpaired surrogates with SurrogatePairException. A PlatformSupport instance is created
 * once when the class loads.
 */
package unnamed;

/** UTF-8 helpers: state of an incomplete sequence, encoding into a byte array and encoded length. */
public abstract class Utf8Codec {

    public static final PlatformSupport processor;

    static {
        if (UnsafeSupport.hasArrayOps && UnsafeSupport.hasBufferOps) {
            int level = PlatformInfo.level;
        }
        processor = new PlatformSupport(22);
    }

    /**
     * Packs the lead byte before {@code startIndex} and the 0, 1 or 2 bytes up to
     * {@code endIndex} into one int, or returns -1 when they cannot begin an
     * incomplete sequence.
     */
    public static int decodeUtf8Partial(byte[] bytes, int startIndex, int endIndex) {
        // size must be 0, 1 or 2 and startIndex at least 1; any other size raises AssertionError.
        int size = endIndex - startIndex;
        byte byte0 = bytes[startIndex - 1];
        switch (size) {
            case 0:
                // Bytes compare as signed values, where 0xF4 is -12. Only 0x80 through 0xF4 pass;
                // ASCII bytes are non-negative and fail, as do 0xF5 to 0xFF.
                if (byte0 <= (byte) 0xF4) {
                    return byte0;
                }
                break;
            case 1:
                byte byte1 = bytes[startIndex];
                // 0xBF is -65 as a signed byte, so the trailing byte must lie between 0x80 and
                // 0xBF.
                if (byte0 <= (byte) 0xF4
                        && byte1 <= (byte) 0xBF /* highest continuation byte */) {
                    // The lead byte sits in the low 8 bits and each trailing byte is shifted 8
                    // bits further, with the XOR cancelling the sign-extension bits. For example,
                    // 0xE2 followed by 0x82 gives 0x7DE2.
                    return byte0 ^ (byte1 << 8);
                }
                break;
            case 2:
                byte trail1 = bytes[startIndex];
                byte trail2 = bytes[startIndex + 1];
                if (byte0 <= (byte) 0xF4
                        && trail1 <= (byte) 0xBF
                        && trail2 <= (byte) 0xBF) {
                    return byte0 ^ (trail1 << 8) ^ (trail2 << 16);
                }
                break;
            default:
                throw new AssertionError();
        }
        return -1;
    }

    /**
     * Encodes {@code sourceString} into {@code buffer} starting at {@code startPos},
     * writing at most {@code inputLength} bytes, and returns the position after the
     * last byte written. Unpaired surrogates raise {@link SurrogatePairException};
     * running out of room raises {@link ArrayIndexOutOfBoundsException}.
     */
    public static int encodeUtf8Into(CharSequence sourceString,
                               byte[] buffer, int startPos, int inputLength) {
        int charsPos = startPos;
        // charsLimit is the exclusive end of the writable region.
        int charsLimit = charsPos + inputLength;
        int charsLeft1 = sourceString.length();
        int charsSlot = 0;
        // ASCII prefix
        while (charsSlot < charsLeft1
                && startPos + charsSlot < charsLimit
                && sourceString.charAt(charsSlot) < (char) 0x80) {
            int flatIdx1 = startPos + charsSlot;
            buffer[flatIdx1] = (byte) sourceString.charAt(charsSlot);
            charsSlot++;
        }
        // All-ASCII input returns startPos plus the char count; for example, "abc" written at 10
        // returns 13.
        if (charsSlot == charsLeft1) {
            return charsPos + charsLeft1;
        } else {
            charsPos += charsSlot;
        }
        // Past the ASCII prefix, each char takes the form its value needs if that many bytes still
        // fit. When they do not fit, control reaches the final branch, which throws.
        while (charsSlot < charsLeft1) {
            char c = sourceString.charAt(charsSlot);
            if (c < (char) 0x80 && charsPos < charsLimit) {
                int tmp2 = c & 0x7f;
                buffer[charsPos] = (byte) tmp2;
                charsPos++;
            } else if (c < (char) 0x800 && charsPos <= charsLimit - 2) {
                // Two-byte form: 0xC0 plus the top 5 bits, then 0x80 plus the low 6 bits; for
                // example, 0xE9 becomes 0xC3 0xA9.
                int tmp3 = 0x80 | c & 0x3f;
                int tmp4 = 0xc0 | c >> 6;
                buffer[charsPos] = (byte) tmp4;
                buffer[charsPos + 1] = (byte) tmp3;
                charsPos += 2;
            } else if (!((c >= (char) 0xd800 && c <= (char) 0xdfff)
                        || charsPos > charsLimit - 3)) {
                // 3-byte form
                int tmp5 = 0x80 | c & 0x3f;
                // Three-byte form; for example, 0x20AC becomes 0xE2 0x82 0xAC. Surrogates never
                // reach it and must pair up in the next branch or fail.
                int tmp6 = 0x80 | c >> 6 & 0x3f;
                int tmp7 = 0xe0 | c >> 12;
                buffer[charsPos] = (byte) tmp7;
                buffer[charsPos + 1] = (byte) tmp6;
                buffer[charsPos + 2] = (byte) tmp5;
                charsPos += 3;
            } else if (charsPos <= charsLimit - 4) {
                // surrogate pair, 4-byte form
                int nextInt = charsSlot + 1;
                // Throws for a surrogate at the end of the input or one not followed by its
                // matching half, which covers a lone low surrogate too.
                if (nextInt != sourceString.length()) {
                    char lowChar = sourceString.charAt(nextInt);
                    if (Character.isSurrogatePair(c, lowChar)) {
                        // Both chars are consumed; for example, the pair D83D DE00 (U+1F600)
                        // becomes F0 9F 98 80.
                        int codePoint = Character.toCodePoint(c, lowChar);
                        buffer[charsPos] = (byte) (0xf0 | codePoint >>> 18);
                        buffer[charsPos + 1] = (byte) (0x80 | codePoint >>> 12 & 0x3f);
                        buffer[charsPos + 2] = (byte) (0x80 | codePoint >>> 6 & 0x3f);
                        buffer[charsPos + 3] = (byte) (0x80 | codePoint & 0x3f);
                        charsPos += 4;
                        charsSlot = nextInt + 1;
                        continue;
                    }
                    charsSlot = nextInt;
                }
                throw new SurrogatePairException(charsSlot - 1, charsLeft1);
            } else {
                // Without enough room, an unpaired surrogate is reported ahead of the out-of-room
                // error.
                if (c >= (char) 0xd800 && c <= (char) 0xdfff) {
                    int nextInt = charsSlot + 1;
                    if (nextInt == sourceString.length()
                            || !Character.isSurrogatePair(c, sourceString.charAt(nextInt))) {
                        throw new SurrogatePairException(charsSlot, charsLeft1);
                    }
                }
                throw new ArrayIndexOutOfBoundsException(
                    "Failed writing "
                    + c + " at index " + charsPos);
            }
            // The pair branch skips this step through continue, having already moved past both
            // chars.
            charsSlot++;
        }
        return charsPos;
    }

    /**
     * Returns the UTF-8 byte length of {@code sequence}. Unpaired surrogates raise
     * {@link SurrogatePairException}; a length beyond the int range raises
     * {@link IllegalArgumentException}.
     */
    public static int encodedLengthUtf8(CharSequence sequence) {
        int length = sequence.length();
        int extraBytes = 0;
        int index = 0;
        // Leading ASCII adds nothing to the starting count of one byte per char.
        while (index < length && sequence.charAt(index) < 128) {
            index++;
        }
        int utf8Length = length;
        while (index < length) {
            char character = sequence.charAt(index);
            if (character < 0x800) {
                // one extra byte for chars from 0x80 on
                utf8Length += (127 - character) >>> 31;
                index++;
                continue;
            }
            // From the first char at or above 0x800, the inner loop finishes the count and the
            // outer loop exits through break. Such chars add two bytes each. A valid pair adds two
            // for its high half and skips the low half, totalling 4 bytes for 2 chars.
            int remainingLength = sequence.length();
            while (index < remainingLength) {
                char charBmpLocal = sequence.charAt(index);
                if (charBmpLocal < 0x800) {
                    extraBytes += (127 - charBmpLocal) >>> 31;
                } else {
                    extraBytes += 2;
                    if (charBmpLocal >= 0xd800 && charBmpLocal <= 0xdfff) {
                        // A value below 65536 means the surrogate is unpaired, so it is rejected.
                        if (Character.codePointAt(sequence, index) < 65536) {
                            throw new SurrogatePairException(index, remainingLength);
                        }
                        index++; // consume low surrogate
                    }
                }
                index++;
            }
            utf8Length += extraBytes;
            break;
        }
        // Each char adds at most two extra bytes, so a total past the int range wraps negative and
        // falls below length. The message adds 2^32 back to show the true size.
        if (utf8Length < length) {
            String bufferMsg = "UTF-8 length does not fit in int: " + (utf8Length + 0x0000000100000000L);
            throw new IllegalArgumentException(bufferMsg);
        }
        return utf8Length;
    }
}
