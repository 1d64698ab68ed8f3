/*
 * Serves subtitle searches and downloads from two files, read once, lazily and under a lock: the
 * titles by IMDb digits from the catalogue, and the subtitle entries, each naming the services
 * that list it. reply decodes the path and matches it against each service's pattern. It then
 * builds that service's answer shape from the same entries through find, and download returns the
 * stored file as is, zipped or gzipped, depending on the link form.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the subtitle services the player calls (README): opensubtitles-v3.strem.io (the
 * add-on's JSON list for a film or an episode), rest.opensubtitles.org (the REST search by IMDb id),
 * www.opensubtitles.org (the XML search by IMDb id, season and episode, or by title), api.subdl.com
 * (the search by IMDb id or film name, in the languages asked for), and the downloads their answers
 * point at: the add-on's plain files, dl.opensubtitles.org's zip and gzip files and dl.subdl.com's
 * zip files. Every answer is computed from stubs/data/subtitles.json (which service lists which file
 * of stubs/data/subtitles, for which title and episode); titles are those of stubs/data/tmdb.json.
 * A test makes the downloads fail with {@link #setDownloadsUp}.
 */
public final class Subtitles {
    private static final Set<String> HOSTS = Set.of("opensubtitles-v3.strem.io", "rest.opensubtitles.org",
            "www.opensubtitles.org", "dl.opensubtitles.org", "api.subdl.com", "dl.subdl.com");
    private static final Pattern STREMIO = Pattern.compile("/subtitles/(movie|series)/tt(\\d+)(?::(\\d+):(\\d+))?\\.json");
    private static final Pattern REST = Pattern.compile("/search/imdbid-(?:tt)?(\\d+)(?:/season-(\\d+))?(?:/episode-(\\d+))?/?");
    private static final Pattern XML = Pattern.compile(
            "/en/search/sublanguageid-([\\w,]+)/(?:imdbid-(?:tt)?(\\d+)|moviename-([^/]+))(?:/season-(\\d+)/episode-(\\d+))?/xml");
    private static final Pattern DOWNLOAD = Pattern.compile("/download/(\\d+)|/en/download/sub/(\\d+)|/en/download/file/(\\d+)\\.gz|/subtitle/(\\d+)\\.zip");
    private static List<Map<String, Object>> subtitles;
    private static Map<String, String> titles;
    private static volatile boolean downloadsUp = true;

    private Subtitles() {
    }

    /** Whether the downloads answer; when they do not, each download gets a 503. */
    public static void setDownloadsUp(boolean up) {
        downloadsUp = up;
    }

    /** Whether the host is one that this class stands in for. */
    static boolean answers(String host) {
        return HOSTS.contains(host);
    }

    /** The answer to a GET of host + raw path with the raw (maybe null) query. */
    static Tmdb.Reply reply(String host, String rawPath, String rawQuery) {
        load();
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        Matcher m;
        if (host.equals("opensubtitles-v3.strem.io") && (m = STREMIO.matcher(path)).matches()) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> s : find("stremio", m.group(2), m.group(3), m.group(4))) {
                list.add(Tmdb.map("id", String.valueOf(s.get("id")), "url", "https://opensubtitles-v3.strem.io/download/" + s.get("id"),
                        "lang", locale(s).getISO3Language(), "g", String.valueOf(s.get("downloads"))));
            }
            return Tmdb.json(200, Tmdb.map("subtitles", list));
        } else if (host.equals("rest.opensubtitles.org") && (m = REST.matcher(path)).matches()) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> s : find("rest", m.group(1), m.group(2), m.group(3))) {
                list.add(Tmdb.map("IDSubtitleFile", String.valueOf(s.get("id")), "SubFileName", fileName(s),
                        "LanguageName", language(s), "ISO639", s.get("lang"), "SubLanguageID", locale(s).getISO3Language(),
                        "SeriesSeason", String.valueOf(s.getOrDefault("season", 0L)), "SeriesEpisode", String.valueOf(s.getOrDefault("episode", 0L)),
                        "SubRating", String.valueOf(s.get("rating")), "SubDownloadsCnt", String.valueOf(s.get("downloads")),
                        "SubDownloadLink", "https://dl.opensubtitles.org/en/download/file/" + s.get("id") + ".gz",
                        "ZipDownloadLink", "https://dl.opensubtitles.org/en/download/sub/" + s.get("id")));
            }
            return Tmdb.json(200, list);
        } else if (host.equals("www.opensubtitles.org") && (m = XML.matcher(path)).matches()) {
            return xml(m);
        } else if (host.equals("api.subdl.com") && path.equals("/api/v1/subtitles")) {
            return subdl(query(rawQuery));
        } else if ((m = DOWNLOAD.matcher(path)).matches()) {
            return download(host, m);
        }
        return new Tmdb.Reply(404, "text/plain", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    /** The XML search: by IMDb id (and episode), or by a title of the catalogue, in the languages asked for. */
    private static Tmdb.Reply xml(Matcher m) {
        List<String> ids = new ArrayList<>();
        if (m.group(2) != null) {
            ids.add(m.group(2));
        } else {
            String name = m.group(3).toLowerCase(Locale.ROOT).trim();
            titles.forEach((id, title) -> {
                if (title.toLowerCase(Locale.ROOT).contains(name)) {
                    ids.add(id);
                }
            });
        }
        List<String> languages = Arrays.asList(m.group(1).split(","));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<opensubtitles>\n<search>\n<results>\n");
        for (String id : ids) {
            for (Map<String, Object> s : find("xml", id, m.group(4), m.group(5))) {
                if (languages.contains("all") || languages.contains(locale(s).getISO3Language())) {
                    out.append("<subtitle>\n<IDSubtitle LinkDownload='https://dl.opensubtitles.org/en/download/sub/")
                            .append(s.get("id")).append("'>").append(s.get("id")).append("</IDSubtitle>\n")
                            .append("<MovieName>").append(escape(titles.getOrDefault(digits(s), ""))).append("</MovieName>\n")
                            .append("<LanguageName>").append(language(s)).append("</LanguageName>\n")
                            .append("<SubFileName>").append(escape(fileName(s))).append("</SubFileName>\n")
                            .append("<SeriesSeason>").append(s.getOrDefault("season", 0L)).append("</SeriesSeason>\n")
                            .append("<SeriesEpisode>").append(s.getOrDefault("episode", 0L)).append("</SeriesEpisode>\n")
                            .append("<SubRating>").append(s.get("rating")).append("</SubRating>\n</subtitle>\n");
                }
            }
        }
        out.append("</results>\n</search>\n</opensubtitles>\n");
        return new Tmdb.Reply(200, "text/xml;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** subdl: by imdb_id (with or without "tt") or film_name, in the comma-separated languages. */
    private static Tmdb.Reply subdl(Map<String, String> q) {
        List<String> ids = new ArrayList<>();
        if (q.containsKey("imdb_id")) {
            ids.add(q.get("imdb_id").replaceFirst("^tt", ""));
        } else if (q.containsKey("film_name")) {
            titles.forEach((id, title) -> {
                if (title.equalsIgnoreCase(q.get("film_name").trim())) {
                    ids.add(id);
                }
            });
        }
        // Only the first matched id is checked against the catalogue and named in results, yet the
        // subtitles of every matched id are listed.
        if (ids.isEmpty() || !titles.containsKey(ids.get(0))) {
            return Tmdb.json(200, Tmdb.map("status", false, "error", "Can't find movie or tv"));
        }
        List<String> languages = Arrays.asList(q.getOrDefault("languages", "").toLowerCase(Locale.ROOT).split(","));
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            for (Map<String, Object> s : find("subdl", id, null, null)) {
                if (languages.contains((String) s.get("lang"))) {
                    list.add(Tmdb.map("sd_id", s.get("id"), "release_name", s.get("release"), "name", fileName(s),
                            "lang", language(s).toLowerCase(Locale.ROOT), "language", ((String) s.get("lang")).toUpperCase(Locale.ROOT),
                            "season", s.getOrDefault("season", 0L), "episode", s.getOrDefault("episode", 0L),
                            "url", "/subtitle/" + s.get("id") + ".zip"));
                }
            }
        }
        return Tmdb.json(200, Tmdb.map("status", true, "results", List.of(Tmdb.map("imdb_id", "tt" + ids.get(0), "name", titles.get(ids.get(0)))),
                "subtitles", list));
    }

    /** A file: plain from the add-on, zipped (or gzipped) from dl.opensubtitles.org, zipped from dl.subdl.com. */
    private static Tmdb.Reply download(String host, Matcher m) {
        String service = switch (host) {
            case "opensubtitles-v3.strem.io" -> m.group(1) != null ? "stremio" : null;
            case "dl.opensubtitles.org" -> m.group(2) != null || m.group(3) != null ? "opensubtitles" : null;
            case "dl.subdl.com" -> m.group(4) != null ? "subdl" : null;
            default -> null;
        };
        String id = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
        Map<String, Object> s = subtitles.stream().filter(e -> String.valueOf(e.get("id")).equals(id)).findFirst().orElse(null);
        Predicate<String> listed = name -> s != null && ((List<?>) s.get("services")).contains(name);
        // A dl.opensubtitles.org link serves entries listed by the rest or xml search. Any other
        // pairing of host and link form, or an unknown id, gets 404, and this happens before the
        // downloadsUp check.
        if (service == null || !(listed.test(service) || service.equals("opensubtitles") && (listed.test("rest") || listed.test("xml")))) {
            return new Tmdb.Reply(404, "text/plain", "no such subtitle".getBytes(StandardCharsets.UTF_8));
        }
        if (!downloadsUp) {
            return new Tmdb.Reply(503, "text/plain", "downloads unavailable".getBytes(StandardCharsets.UTF_8));
        }
        byte[] text;
        try {
            text = Files.readAllBytes(Paths.get("stubs/data/subtitles", (String) s.get("file")));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (m.group(1) != null) {
                String file = (String) s.get("file");
                return new Tmdb.Reply(200, file.endsWith(".vtt") ? "text/vtt;charset=utf-8" : "application/x-subrip;charset=utf-8", text);
            } else if (m.group(3) != null) {
                try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                    gz.write(text);
                }
                return new Tmdb.Reply(200, "application/gzip", out.toByteArray());
            }
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(fileName(s)));
                zip.write(text);
                zip.closeEntry();
            }
            return new Tmdb.Reply(200, "application/zip", out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entries of [service] for the IMDb id (digits) and, when given, the season and episode. */
    private static List<Map<String, Object>> find(String service, String imdbDigits, String season, String episode) {
        return subtitles.stream()
                .filter(s -> ((List<?>) s.get("services")).contains(service) && digits(s).equals(imdbDigits))
                .filter(s -> season == null || String.valueOf(s.get("season")).equals(season) && String.valueOf(s.get("episode")).equals(episode))
                .toList();
    }

    private static String digits(Map<String, Object> s) {
        return ((String) s.get("imdb_id")).substring(2);
    }

    private static Locale locale(Map<String, Object> s) {
        return Locale.forLanguageTag((String) s.get("lang"));
    }

    /** The language's English name, as the OpenSubtitles answers give it. */
    private static String language(Map<String, Object> s) {
        return locale(s).getDisplayLanguage(Locale.ENGLISH);
    }

    /** The release name with the file's own extension. */
    private static String fileName(Map<String, Object> s) {
        String file = (String) s.get("file");
        return s.get("release") + file.substring(file.lastIndexOf('.'));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    private static synchronized void load() {
        if (subtitles != null) {
            return;
        }
        try {
            Map<String, Object> catalogue = (Map<String, Object>) new Tmdb.JsonReader(Files.readString(Path.of("stubs/data/tmdb.json"))).value();
            Map<String, String> names = new LinkedHashMap<>();
            for (String kind : List.of("movies", "tv")) {
                for (Map<String, Object> t : (List<Map<String, Object>>) catalogue.get(kind)) {
                    names.put(((String) t.get("imdb_id")).substring(2), (String) t.getOrDefault("title", t.get("name")));
                }
            }
            titles = names;
            subtitles = (List<Map<String, Object>>) ((Map<String, Object>) new Tmdb.JsonReader(
                    Files.readString(Path.of("stubs/data/subtitles.json"))).value()).get("subtitles");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
