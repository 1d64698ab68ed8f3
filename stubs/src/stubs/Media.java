package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in media host (media.example): silent streams made for each request. `/media/NAME.m3u8`
 * is an HLS playlist of 2 s MP3 segments (`?seconds=N`, 10 by default) at `/media/NAME/segI.mp3`;
 * `/media/NAME.mp4` (or `.wav`) is a progressive file of silent 8 kHz PCM audio, in a WAV
 * container (the player finds the container by its content), `?seconds=N` long.
 * `/media/NAME.m3u8?languages=en,de` is a multivariant playlist: one audio rendition per language
 * and a 720p and a 360p variant, each the plain playlist of NAME (so the variants declare a video
 * track that their silent segments do not hold).
 */
final class Media {
    static final String HOST = "media.example";
    private static final Pattern PLAYLIST = Pattern.compile("/media/([\\w-]+)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("/media/([\\w-]+)/seg(\\d+)\\.mp3");
    private static final Pattern FILE = Pattern.compile("/media/([\\w-]+)\\.(mp4|wav)");
    private static final int SEGMENT_SECONDS = 2;

    private Media() {
    }

    /** The reply for [path] on the media host, or null when it serves no such file. */
    static Tmdb.Reply reply(String path, String query) {
        int seconds = seconds(query);
        Matcher m = PLAYLIST.matcher(path);
        String languages = parameter(query, "languages");
        if (m.matches() && languages != null) {
            return new Tmdb.Reply(200, "application/vnd.apple.mpegurl", multivariant(m.group(1), seconds, languages).getBytes());
        }
        if (m.matches()) {
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                    + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i * SEGMENT_SECONDS < seconds; i++) {
                list.append(String.format(Locale.ROOT, "#EXTINF:%d.0,\n%s/seg%d.mp3\n",
                        Math.min(SEGMENT_SECONDS, seconds - i * SEGMENT_SECONDS), m.group(1), i));
            }
            list.append("#EXT-X-ENDLIST\n");
            return new Tmdb.Reply(200, "application/vnd.apple.mpegurl", list.toString().getBytes());
        }
        m = SEGMENT.matcher(path);
        if (m.matches()) {
            return new Tmdb.Reply(200, "audio/mpeg", silentMp3(SEGMENT_SECONDS));
        }
        m = FILE.matcher(path);
        if (m.matches()) {
            return new Tmdb.Reply(200, m.group(2).equals("mp4") ? "video/mp4" : "audio/wav", silentWav(seconds));
        }
        return null;
    }

    private static int seconds(String query) {
        if (query != null) {
            Matcher m = Pattern.compile("(?:^|&)seconds=(\\d+)").matcher(query);
            if (m.find()) {
                return Math.max(1, Integer.parseInt(m.group(1)));
            }
        }
        return 10;
    }

    private static String parameter(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? m.group(1) : null;
    }

    /** The audio renditions (named by their language) and the video variants of NAME's playlist. */
    private static String multivariant(String name, int seconds, String languages) {
        String media = name + ".m3u8?seconds=" + seconds;
        StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (String language : languages.split(",")) {
            String label = Locale.forLanguageTag(language).getDisplayLanguage(Locale.forLanguageTag(language));
            list.append(String.format(Locale.ROOT, "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",NAME=\"%s\",LANGUAGE=\"%s\",AUTOSELECT=YES,URI=\"%s\"\n",
                    label, language, media + "&language=" + language));
        }
        for (int height : new int[] {720, 360}) {
            list.append(String.format(Locale.ROOT, "#EXT-X-STREAM-INF:BANDWIDTH=%d,RESOLUTION=%dx%d,CODECS=\"avc1.4d401f,mp4a.6B\",AUDIO=\"audio\"\n%s&height=%d\n",
                    height * 2000, height * 16 / 9, height, media, height));
        }
        return list.toString();
    }

    /** MPEG-1 Layer III frames at 128 kbit/s, 44.1 kHz, mono, no padding, whose audio data is zero. */
    private static byte[] silentMp3(int seconds) {
        int frameSize = 144 * 128000 / 44100;
        int frames = seconds * 44100 / 1152 + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream(frames * frameSize);
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A RIFF/WAVE file of 16-bit mono PCM at 8 kHz, all samples zero. */
    private static byte[] silentWav(int seconds) {
        int rate = 8000;
        int dataSize = seconds * rate * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        return wav.array();
    }
}
