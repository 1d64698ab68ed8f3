/*
 * Answers GETs to the TMDB API v3 and image hosts by reducing each API path to a route, with
 * numeric segments replaced by #, and switching on it, after loading the catalogue once on the
 * first API request. List routes sort the titles, then cut a page of 20. Title routes look the id
 * up first and give 404 when it is absent. Image requests skip the catalogue and build a
 * single-colour PNG whose colour comes from a CRC32 of the file name.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for TMDB (README): api.themoviedb.org, the API v3 as the app calls it, and image.tmdb.org,
 * whose images are solid-colour PNGs. Every answer is computed from the invented catalogue in
 * stubs/data/tmdb.json. StandInServer asks {@link #answers} and then {@link #reply}.
 */
public final class Tmdb {
    private static final int PAGE_SIZE = 20;
    /**
     * TMDB serves the image at its own full size for original, but this stub draws it 780 wide.
     * Sizes not listed here, such as w154 or w1280, give 404 here, though TMDB serves them.
     */
    private static final Map<String, Integer> WIDTHS =
            Map.of("w92", 92, "w185", 185, "w342", 342, "w500", 500, "w780", 780, "original", 780);
    private static Map<String, Object> genres;
    private static List<Map<String, Object>> movies;
    private static List<Map<String, Object>> shows;

    private Tmdb() {
    }

    /** An answer: HTTP status, content type and body. */
    public record Reply(int status, String type, byte[] body) {
    }

    /** Whether the host is one that this class stands in for. */
    public static boolean answers(String host) {
        return host.equals("api.themoviedb.org") || host.equals("image.tmdb.org");
    }

    /** The answer to a GET of host + path with the raw (still encoded, maybe null) query. */
    public static Reply reply(String host, String path, String rawQuery) {
        if (host.equals("image.tmdb.org")) {
            return image(path);
        }
        load();
        Map<String, String> q = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.putIfAbsent(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        // Only the api_key query parameter counts as a key here. TMDB also accepts a bearer token
        // in the Authorization header, but a request that carries only that token gets 401 from
        // this stub.
        if (q.getOrDefault("api_key", "").isBlank()) {
            return json(401, error(7, "Invalid API key: You must be granted a valid key."));
        }
        String[] p = path.replaceAll("/+$", "").split("/");
        if (p.length < 4 || !p[0].isEmpty() || !p[1].equals("3")) {
            return notFound();
        }
        String route = String.join("/", Arrays.copyOfRange(p, 2, p.length)).replaceAll("(?<=/)\\d{1,9}(?=/|$)", "#");
        Map<String, Object> title = route.matches("(movie|tv)/#.*") ? find(p[2], Long.parseLong(p[3])) : null;
        if (route.matches("(movie|tv)/#.*") && title == null) {
            return notFound();
        }
        return switch (route) {
            case "trending/all/week" -> page(sorted(all(), "popularity.desc"), q);
            case "movie/popular", "tv/popular" -> page(sorted(titles(p[2]), "popularity.desc"), q);
            case "movie/now_playing" -> page(sorted(movies, "release_date.desc"), q);
            case "tv/on_the_air" -> page(sorted(shows, "first_air_date.desc"), q);
            case "discover/movie", "discover/tv" -> page(sorted(titles(p[3]).stream()
                    .filter(t -> has(t, "genre_ids", q.get("with_genres")))
                    .filter(t -> has(t, "companies", q.get("with_companies")))
                    .filter(t -> has(t, "networks", q.get("with_networks"))).toList(), q.get("sort_by")), q);
            case "search/movie", "search/tv", "search/multi" -> page(sorted(titles(p[3]).stream()
                    .filter(t -> !q.getOrDefault("query", "").isBlank()
                            && name(t).toLowerCase().contains(q.get("query").toLowerCase().trim())).toList(),
                    "popularity.desc"), q);
            case "movie/#", "tv/#" -> json(200, details(title, q.getOrDefault("append_to_response", "")));
            // TMDB's external ids hold more ids than imdb_id, such as tvdb_id for TV, while this
            // stub gives only id and imdb_id.
            case "movie/#/external_ids", "tv/#/external_ids" -> json(200, externalIds(title));
            case "movie/#/videos", "tv/#/videos" ->
                    json(200, map("id", title.get("id"), "results", title.get("videos")));
            case "movie/#/similar", "tv/#/similar" -> page(sorted(titles(p[2]).stream().filter(t -> t != title
                    && list(t, "genre_ids").stream().anyMatch(list(title, "genre_ids")::contains)).toList(),
                    "popularity.desc"), q);
            case "tv/#/season/#" -> season(title, Long.parseLong(p[5]));
            default -> notFound();
        };
    }

    // ---- the catalogue

    @SuppressWarnings("unchecked")
    private static synchronized void load() {
        if (movies != null) {
            return;
        }
        Map<String, Object> data;
        try {
            data = (Map<String, Object>) new JsonReader(Files.readString(Paths.get("stubs/data/tmdb.json"))).value();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        genres = (Map<String, Object>) data.get("genres");
        movies = (List<Map<String, Object>>) data.get("movies");
        shows = (List<Map<String, Object>>) data.get("tv");
        movies.forEach(t -> t.put("media_type", "movie"));
        shows.forEach(t -> t.put("media_type", "tv"));
    }

    private static List<Map<String, Object>> titles(String type) {
        return switch (type) {
            case "movie" -> movies;
            case "tv" -> shows;
            default -> all();
        };
    }

    private static List<Map<String, Object>> all() {
        List<Map<String, Object>> all = new ArrayList<>(movies);
        all.addAll(shows);
        return all;
    }

    private static Map<String, Object> find(String type, long id) {
        return titles(type).stream().filter(t -> ((Number) t.get("id")).longValue() == id).findFirst().orElse(null);
    }

    private static boolean movie(Map<String, Object> t) {
        return t.get("media_type").equals("movie");
    }

    private static String name(Map<String, Object> t) {
        return (String) t.get(movie(t) ? "title" : "name");
    }

    private static String date(Map<String, Object> t) {
        return (String) t.get(movie(t) ? "release_date" : "first_air_date");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> t, String field) {
        return (List<Object>) t.getOrDefault(field, List.of());
    }

    /** Whether the title's ids in field match the filter: "a,b" needs both, "a|b" either. */
    private static boolean has(Map<String, Object> t, String field, String filter) {
        if (filter == null || filter.isBlank()) {
            return true;
        }
        List<Object> ids = list(t, field);
        return Arrays.stream(filter.split(",")).allMatch(any -> Arrays.stream(any.split("\\|"))
                .anyMatch(id -> id.trim().matches("\\d{1,18}") && ids.contains(Long.parseLong(id.trim()))));
    }

    /** The titles in sort_by order ("field.asc|desc"); an unknown field sorts by popularity.desc. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> titles, String sortBy) {
        String[] s = (sortBy == null ? "" : sortBy).split("\\.");
        Comparator<Map<String, Object>> order = switch (s[0]) {
            case "popularity", "revenue", "vote_average", "vote_count" ->
                    Comparator.comparingDouble(t -> ((Number) t.getOrDefault(s[0], 0)).doubleValue());
            case "primary_release_date", "release_date", "first_air_date" -> Comparator.comparing(Tmdb::date);
            case "title", "name", "original_title", "original_name" -> Comparator.comparing(t -> name(t).toLowerCase());
            default -> null;
        };
        if (order == null) {
            return sorted(titles, "popularity.desc");
        }
        List<Map<String, Object>> list = new ArrayList<>(titles);
        list.sort(s.length > 1 && s[1].equals("asc") ? order : order.reversed());
        return list;
    }

    // ---- the answers

    private static Reply page(List<Map<String, Object>> titles, Map<String, String> q) {
        String asked = q.getOrDefault("page", "1");
        int page = asked.matches("\\d{1,3}") ? Integer.parseInt(asked) : 0;
        if (page < 1 || page > 500) {
            return json(400, error(22, "Invalid page: Pages start at 1 and max at 500."));
        }
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(titles.size(), page * PAGE_SIZE); i++) {
            results.add(summary(titles.get(i)));
        }
        return json(200, map("page", page, "total_pages", (titles.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                "total_results", titles.size(), "results", results));
    }

    private static Map<String, Object> summary(Map<String, Object> t) {
        return map("id", t.get("id"), movie(t) ? "title" : "name", name(t), "poster_path", t.get("poster_path"),
                "backdrop_path", t.get("backdrop_path"), "overview", t.get("overview"),
                movie(t) ? "release_date" : "first_air_date", date(t), "vote_average", t.get("vote_average"),
                "vote_count", t.get("vote_count"), "popularity", t.get("popularity"), "genre_ids", t.get("genre_ids"),
                "adult", false, "original_language", t.get("original_language"), "media_type", t.get("media_type"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> details(Map<String, Object> t, String append) {
        Map<String, Object> d = summary(t);
        Map<String, Object> names = (Map<String, Object>) genres.get(t.get("media_type"));
        d.put("genres", list(t, "genre_ids").stream()
                .map(id -> map("id", id, "name", names.get(id.toString()))).toList());
        d.put("tagline", t.get("tagline"));
        if (movie(t)) {
            d.put("runtime", t.get("runtime"));
            d.put("revenue", t.get("revenue"));
            d.put("imdb_id", t.get("imdb_id"));
        } else {
            List<Object> seasons = list(t, "seasons");
            d.put("number_of_seasons", seasons.size());
            d.put("seasons", seasons.stream().map(s -> (Map<String, Object>) s).map(s -> map("season_number",
                    s.get("season_number"), "name", "Season " + s.get("season_number"),
                    "episode_count", ((List<?>) s.get("episodes")).size())).toList());
        }
        List<String> parts = Arrays.stream(append.split(",")).map(String::trim).toList();
        if (parts.contains("credits")) {
            d.put("credits", map("id", t.get("id"), "cast", t.get("cast")));
        }
        if (parts.contains("release_dates") && movie(t)) {
            // TMDB lists release dates for each country, but this stub always answers with one US
            // entry that carries only a certification.
            d.put("release_dates", map("results", List.of(map("iso_3166_1", "US",
                    "release_dates", List.of(map("certification", t.get("certification")))))));
        }
        if (parts.contains("content_ratings") && !movie(t)) {
            d.put("content_ratings", map("results", List.of(map("iso_3166_1", "US",
                    "rating", t.get("certification")))));
        }
        return d;
    }

    private static Map<String, Object> externalIds(Map<String, Object> t) {
        return map("id", t.get("id"), "imdb_id", t.get("imdb_id"));
    }

    @SuppressWarnings("unchecked")
    private static Reply season(Map<String, Object> t, long number) {
        for (Object s : list(t, "seasons")) {
            Map<String, Object> season = (Map<String, Object>) s;
            if (((Number) season.get("season_number")).longValue() == number) {
                List<Object> names = list(season, "episodes");
                List<Object> episodes = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) {
                    // TMDB episodes also carry fields such as air_date, overview and still_path,
                    // but this stub gives only the numbers and the name.
                    episodes.add(map("episode_number", i + 1, "season_number", number, "name", names.get(i)));
                }
                return json(200, map("id", t.get("id"), "season_number", number, "name", "Season " + number,
                        "episodes", episodes));
            }
        }
        return notFound();
    }

    private static Map<String, Object> error(int code, String message) {
        return map("success", false, "status_code", code, "status_message", message);
    }

    private static Reply notFound() {
        return json(404, error(34, "The resource you requested could not be found."));
    }

    // ---- image.tmdb.org: /t/p/{size}/{file}, one colour from the file name, 2:3 for "...p.jpg", else 16:9

    private static Reply image(String path) {
        String[] p = path.split("/");
        if (p.length != 5 || !p[1].equals("t") || !p[2].equals("p") || !WIDTHS.containsKey(p[3]) || p[4].isEmpty()) {
            return new Reply(404, "text/plain", ("no such image: " + path).getBytes(StandardCharsets.UTF_8));
        }
        int width = WIDTHS.get(p[3]);
        int height = p[4].endsWith("p.jpg") ? width * 3 / 2 : width * 9 / 16;
        CRC32 hash = new CRC32();
        hash.update(p[4].getBytes(StandardCharsets.UTF_8));
        long h = hash.getValue();
        // A mid-tone colour (HSL: any hue, saturation 40-60%, lightness 38-50%), darkened where its luma
        // is above one half (yellows, greens) so that white text stays readable on it.
        double hue = h % 360, sat = 0.40 + (h >> 9) % 21 / 100.0, light = 0.38 + (h >> 17) % 13 / 100.0;
        double[] v = new double[3];
        int[] offsets = {0, 8, 4};
        for (int i = 0; i < 3; i++) {
            double k = (offsets[i] + hue / 30) % 12;
            v[i] = light - sat * Math.min(light, 1 - light) * Math.max(-1, Math.min(Math.min(k - 3, 9 - k), 1));
        }
        double scale = Math.min(1, 0.5 / (0.2126 * v[0] + 0.7152 * v[1] + 0.0722 * v[2]));
        byte[] rgb = new byte[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = (byte) Math.round(v[i] * scale * 255);
        }
        // TMDB answers with the picture itself, a JPEG for .jpg names, but this stub sends a flat
        // PNG typed image/png whatever the extension.
        return new Reply(200, "image/png", png(width, height, rgb));
    }

    private static byte[] png(int width, int height, byte[] rgb) {
        try {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                System.arraycopy(rgb, 0, row, 1 + 3 * x, 3);
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream zipped = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    zipped.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(width);
            ihdr.writeInt(height);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- JSON

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A map in the order of its key, value arguments. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Reply json(int status, Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return new Reply(status, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.append(comma);
                comma = ",";
                write(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                out.append(i == 0 ? "" : ",");
                write(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof String s) {
            out.append('"');
            for (char c : s.toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c
                        : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    /** Reads the JSON of the data file: objects as LinkedHashMap, arrays as List, integers as Long. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            } else if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') {
                        char e = s.charAt(++i);
                        out.append(switch (e) {
                            case 'n' -> '\n';
                            case 't' -> '\t';
                            case 'r' -> '\r';
                            case 'b' -> '\b';
                            case 'f' -> '\f';
                            case 'u' -> {
                                i += 4;
                                yield (char) Integer.parseInt(s.substring(i - 3, i + 1), 16);
                            }
                            default -> e;
                        });
                    } else {
                        out.append(s.charAt(i));
                    }
                }
                i++;
                return out.toString();
            }
            int start = i;
            while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            return switch (word) {
                case "true" -> true;
                case "false" -> false;
                case "null" -> null;
                default -> word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
            };
        }

        /** Skips white space and returns the next character without taking it. */
        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i + " of the data file");
            }
            i++;
        }
    }
}
