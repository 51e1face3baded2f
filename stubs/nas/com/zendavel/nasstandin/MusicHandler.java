// Stands in for the NAS's Music Station: login, lists, playlists, search, covers and the song
// stream of the media folder, whose layout and music.tsv tags file are described below.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * GET /musicstation/ answers a page while the station is installed. Below /musicstation/api/ the
 * requests and replies are those ResultController describes: as_login_api.php (act=login, logout),
 * as_localplayback.php?act=checkstatus, as_access_api.php, as_list_api.php, as_get_file_api.php,
 * as_get_image_api.php. With qpkg.MusicStation=absent everything answers 404; =disabled refuses
 * with errorcode 2. A user with 2-step verification logs in only with a live system sid (qts_sid).
 * Lists (act=…):
 * <pre>
 * songs | recent (newest first) | favorites | frequent (played, most first) | artists | albums |
 * genres | folders (the media folder) | trash, private, qsync, qsync_folders, private_folders (empty)
 * artist | album | genre | folder | playlist  &amp;id=   what it holds (a folder: subfolders, then songs)
 * playlists &amp;type=all | public | smart | user (the stand-in's playlists are all public)
 * spotlight &amp;type=random100 | lastimport | mostplayed | toprating | neverplay   (100 at most)
 * random &amp;type=artist | album | genre | song &amp;count=
 * search &amp;keyword= &amp;type=all | name | artist | album       advsearch &amp;title=
 * </pre>
 * Lists take pagesize (0: all), page (from 1), orderby (a reply field; numbers compare as numbers)
 * and sort (ASC, DESC). The stream is the file itself, with byte ranges; transcoding parameters
 * (tt, ss, mode) are ignored. A song streamed from its start with addcounts=1 counts as played.
 * <p>
 * Songs are the audio files anywhere below the media folder (mp3, flac, ogg, opus, wav, m4a, aac,
 * wma, ape, aiff), hidden files left out. Their tags come from music.tsv in the media folder:
 * tab-separated, lines starting with # are comments, the first other line names the columns,
 * every later line is one song. Columns (only path is needed, any order):
 * <pre>
 * path        the file, relative to the media folder, with /
 * title       default: the file name without extension
 * artist  album  albumartist (default: artist)  genre  year  track  disc
 * duration    seconds
 * rating      0-5
 * plays       play count so far
 * added       date added, yyyy-MM-dd (default: the file's date)
 * favorite    1 for the user's favourites
 * </pre>
 * A song's cover is NAME.jpg / NAME.png beside it, else cover.jpg, cover.png, folder.jpg or
 * folder.png in its folder. Playlists are the *.m3u / *.m3u8 files (one path a line, relative to
 * the playlist; # lines skipped); one named default.m3u is the default playlist, id "default" (the
 * photo slideshow's background music "Default"). Smart playlists are *.smartlist files in
 * properties form with the rules title, artist, album, genre (the field contains the text, any
 * case) and minRating.
 */
public class MusicHandler extends NasHandler {

    private static final String API = "/musicstation/api/";
    private static final String NO_COVER = "image/music_default.png";

    private final NasStandIn mNas;
    /** plays counted since the start, by song path */
    private final Map<String, Integer> mPlays = new ConcurrentHashMap<>();

    public MusicHandler(NasStandIn nas) {
        super(nas.getState());
        mNas = nas;
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String station = state.qpkgState.get("MusicStation");
        if ("absent".equals(station) || (!path.startsWith(API) && !path.equals("/musicstation/"))) {
            status(exchange, 404);
            return;
        }
        if (path.equals("/musicstation/")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body>Music Station</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String script = path.substring(API.length());
        String act = params.getOrDefault("act", "");
        if (!"enabled".equals(station)) {
            String refusal = tag("status", 0) + tag("errorcode", 2) + tag("message", "The service is not enabled.");
            xml(exchange, script.equals("as_login_api.php") ? "<datas><data>" + refusal + "</data></datas>" : refusal);
            return;
        }
        if (script.equals("as_login_api.php") && act.equals("login")) {
            login(exchange, params);
            return;
        }
        NasState.User user = state.userOfSid(params.get("sid"));
        if (user == null) {
            if (script.equals("as_get_file_api.php") || script.equals("as_get_image_api.php")) {
                status(exchange, 401);
            } else {
                xml(exchange, tag("status", 0) + tag("errorcode", 4));
            }
            return;
        }
        switch (script) {
            case "as_login_api.php":
                if (act.equals("logout")) {
                    state.sessions.remove(params.get("sid"));
                }
                xml(exchange, tag("status", act.equals("logout") ? 1 : 0));
                break;
            case "as_localplayback.php":
                xml(exchange, tag("status", 1));
                break;
            case "as_access_api.php":
                xml(exchange, tag("status", 1) + accessList(mNas));
                break;
            case "as_list_api.php":
                list(exchange, params, new MusicLibrary(state.mediaFolder, mPlays));
                break;
            case "as_get_file_api.php":
                stream(exchange, params, new MusicLibrary(state.mediaFolder, mPlays));
                break;
            case "as_get_image_api.php":
                File cover = new MusicLibrary(state.mediaFolder, mPlays).covers.get(params.get("imagepath"));
                if (cover == null) {
                    status(exchange, 404);
                } else {
                    send(exchange, 200, cover.getName().endsWith(".png") ? "image/png" : "image/jpeg",
                            Files.readAllBytes(cover.toPath()));
                }
                break;
            default:
                status(exchange, 404);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        NasState.User user = state.users.get(params.get("id"));
        boolean bySystemSid = user != null && user == state.userOfSid(params.get("qts_sid"));
        boolean byPassword = user != null && !user.hasTwoStep() && user.password.equals(decodePassword(params.get("password")));
        if (!bySystemSid && !byPassword) {
            xml(exchange, "<datas><data>" + tag("status", 0) + tag("errorcode", 1) + "</data></datas>");
            return;
        }
        String version = state.get("qpkg.MusicStation.version", "5.3.0");
        xml(exchange, "<datas><data>" + tag("status", 1) + tag("sid", state.newSession(user)) + tag("is_admin", user.admin ? 1 : 0)
                + tag("usr_id", user.name) + tag("account", user.name) + "</data><data>" + tag("MSVersion", version)
                + tag("appVersion", version) + tag("builtinFirmwareVersion", state.get("firmware", "5.1.0"))
                + tag("cuid", state.cuid()) + tag("modelName", state.get("model", "TS-X53"))
                + tag("displayModelName", state.get("displayModel", state.get("model", "TS-X53")))
                + tag("mediaFolderCounts", 1) + tag("homes", 0) + tag("qsync", 0) + tag("recycle", 0) + "</data></datas>");
    }

    private void list(HttpExchange exchange, Map<String, String> params, MusicLibrary library) throws IOException {
        String act = params.getOrDefault("act", "");
        String type = params.getOrDefault("type", "");
        String id = params.getOrDefault("id", "");
        List<MusicLibrary.Song> songs = new ArrayList<>(library.songs);
        List<Map<String, String>> items;
        String defaultOrder = "Title";
        int limit = -1;
        switch (act) {
            case "songs":
                items = songItems(songs);
                break;
            case "recent":
                songs.sort(Comparator.comparing((MusicLibrary.Song song) -> song.added).reversed());
                items = songItems(songs);
                defaultOrder = "";
                break;
            case "favorites":
                items = songItems(filter(songs, song -> song.favorite));
                break;
            case "frequent":
                items = songItems(mostPlayed(songs));
                defaultOrder = "";
                break;
            case "artists":
            case "albums":
            case "genres":
                items = groupItems(songs, act.substring(0, act.length() - 1));
                break;
            case "artist":
            case "album":
            case "genre":
                items = songItems(filter(songs, song -> id.equals(groupId(song, act))));
                break;
            case "folders":
            case "folder":
                String folder = act.equals("folders") ? "" : library.folders.get(id);
                items = (folder == null) ? new ArrayList<>() : folderItems(library, folder);
                defaultOrder = "";
                break;
            case "playlists":
                items = new ArrayList<>();
                for (MusicLibrary.Playlist playlist : library.playlists) {
                    if (playlist.smart ? type.equals("smart") : (type.equals("all") || type.equals("public"))) {
                        items.add(item(playlist.id, playlist.smart ? "smartlist" : "playlist", playlist.name, playlist.songs));
                    }
                }
                break;
            case "playlist":
                items = new ArrayList<>();
                for (MusicLibrary.Playlist playlist : library.playlists) {
                    if (playlist.id.equals(id)) {
                        items = songItems(playlist.songs);
                    }
                }
                defaultOrder = "";
                break;
            case "spotlight":
                items = songItems(spotlight(songs, type));
                defaultOrder = "";
                limit = 100;
                break;
            case "random":
                items = type.equals("song") ? songItems(songs) : groupItems(songs, type);
                Collections.shuffle(items);
                defaultOrder = "";
                limit = toInt(params.get("count"), 0);
                break;
            case "search":
                items = songItems(filter(songs, song -> found(song, params.getOrDefault("keyword", ""), type)));
                break;
            case "advsearch":
                items = songItems(filter(songs, song -> MusicLibrary.matches(song, Map.of("title", params.getOrDefault("title", "")))));
                break;
            default:
                items = new ArrayList<>();
        }
        if (limit >= 0 && items.size() > limit) {
            items = new ArrayList<>(items.subList(0, limit));
        }
        String orderBy = params.getOrDefault("orderby", "").isEmpty() ? defaultOrder : params.get("orderby");
        if (!orderBy.isEmpty()) {
            Comparator<Map<String, String>> order = (a, b) -> compareValues(a.getOrDefault(orderBy, a.get("Title")), b.getOrDefault(orderBy, b.get("Title")));
            items.sort("DESC".equalsIgnoreCase(params.get("sort")) ? order.reversed() : order);
        }
        int total = items.size();
        int pageSize = toInt(params.get("pagesize"), 0);
        int page = Math.max(1, toInt(params.get("page"), 1));
        if (pageSize > 0) {
            int from = Math.min(total, (page - 1) * pageSize);
            items = items.subList(from, Math.min(total, from + pageSize));
        } else {
            pageSize = total;
        }
        StringBuilder sb = new StringBuilder(tag("status", 1) + tag("CurrPage", page) + tag("PageSize", pageSize)
                + tag("TotalCounts", total) + "<datas>");
        for (Map<String, String> item : items) {
            sb.append("<data>");
            for (Map.Entry<String, String> field : item.entrySet()) {
                sb.append(tag(field.getKey(), field.getValue()));
            }
            sb.append("</data>");
        }
        xml(exchange, sb.append("</datas>").toString());
    }

    private static List<MusicLibrary.Song> filter(List<MusicLibrary.Song> songs, Predicate<MusicLibrary.Song> test) {
        return songs.stream().filter(test).collect(Collectors.toList());
    }

    private static List<MusicLibrary.Song> mostPlayed(List<MusicLibrary.Song> songs) {
        List<MusicLibrary.Song> played = filter(songs, song -> song.plays > 0);
        played.sort(Comparator.comparingInt((MusicLibrary.Song song) -> song.plays).reversed());
        return played;
    }

    private static List<MusicLibrary.Song> spotlight(List<MusicLibrary.Song> songs, String type) {
        switch (type) {
            case "random100":
                Collections.shuffle(songs);
                return songs;
            case "lastimport":
                songs.sort(Comparator.comparing((MusicLibrary.Song song) -> song.added).reversed());
                return songs;
            case "mostplayed":
                return mostPlayed(songs);
            case "toprating":
                List<MusicLibrary.Song> rated = filter(songs, song -> song.rating > 0);
                rated.sort(Comparator.comparingInt((MusicLibrary.Song song) -> song.rating).reversed());
                return rated;
            case "neverplay":
                return filter(songs, song -> song.plays == 0);
            default:
                return new ArrayList<>();
        }
    }

    private static boolean found(MusicLibrary.Song song, String keyword, String type) {
        switch (type) {
            case "name":
                return MusicLibrary.contains(song.title, keyword) || MusicLibrary.contains(song.fileName(), keyword);
            case "artist":
                return MusicLibrary.contains(song.artist, keyword);
            case "album":
                return MusicLibrary.contains(song.album, keyword);
            default:
                return found(song, keyword, "name") || found(song, keyword, "artist") || found(song, keyword, "album");
        }
    }

    /** The id of the artist, album or genre a song belongs to; null when it has none. */
    private static String groupId(MusicLibrary.Song song, String kind) {
        switch (kind) {
            case "artist":
                return song.artist.isEmpty() ? null : MusicLibrary.id("ar", song.artist);
            case "album":
                return song.album.isEmpty() ? null : MusicLibrary.id("al", song.album + "\n" + song.albumArtist);
            default:
                return song.genre.isEmpty() ? null : MusicLibrary.id("ge", song.genre);
        }
    }

    private static List<Map<String, String>> groupItems(List<MusicLibrary.Song> songs, String kind) {
        Map<String, List<MusicLibrary.Song>> groups = new LinkedHashMap<>();
        for (MusicLibrary.Song song : songs) {
            String id = groupId(song, kind);
            if (id != null) {
                groups.computeIfAbsent(id, key -> new ArrayList<>()).add(song);
            }
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (Map.Entry<String, List<MusicLibrary.Song>> group : groups.entrySet()) {
            MusicLibrary.Song first = group.getValue().get(0);
            String name = kind.equals("artist") ? first.artist : kind.equals("album") ? first.album : first.genre;
            Map<String, String> item = item(group.getKey(), kind, name, group.getValue());
            item.put("Artist", kind.equals("album") ? first.albumArtist : kind.equals("artist") ? name : "");
            item.put("Albumartist", kind.equals("album") ? first.albumArtist : "");
            item.put("Album", kind.equals("album") ? name : "");
            item.put("Genre", kind.equals("genre") ? name : "");
            item.put("Year", kind.equals("album") ? first.year : "");
            items.add(item);
        }
        return items;
    }

    private static List<Map<String, String>> folderItems(MusicLibrary library, String folder) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map.Entry<String, String> sub : library.folders.entrySet()) {
            String path = sub.getValue();
            if (!path.isEmpty() && MusicLibrary.parent(path).equals(folder)) {
                Map<String, String> item = item(sub.getKey(), "folder", path.substring(path.lastIndexOf('/') + 1), List.of());
                item.put("FilePath", "/" + path);
                items.add(item);
            }
        }
        items.addAll(songItems(filter(library.songs, song -> song.folder.equals(folder))));
        return items;
    }

    /** An entry that opens a list of songs: artist, album, genre, folder or playlist. */
    private static Map<String, String> item(String id, String fileType, String name, List<MusicLibrary.Song> songs) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("LinkID", id);
        item.put("Title", name);
        item.put("FileName", name);
        item.put("FileType", fileType);
        item.put("ImagePath", NO_COVER);
        for (MusicLibrary.Song song : songs) {
            if (!song.coverId.isEmpty()) {
                item.put("ImagePath", "imagepath=" + song.coverId);
                break;
            }
        }
        return item;
    }

    private static List<Map<String, String>> songItems(List<MusicLibrary.Song> songs) {
        List<Map<String, String>> items = new ArrayList<>();
        for (MusicLibrary.Song song : songs) {
            Map<String, String> item = item(song.id, "music", song.title, List.of(song));
            item.put("FileName", song.fileName());
            item.put("SongID", song.id);
            item.put("Artist", song.artist);
            item.put("Album", song.album);
            item.put("Albumartist", song.albumArtist);
            item.put("Genre", song.genre);
            item.put("Year", song.year);
            item.put("Tracknumber", song.track);
            item.put("Disc", song.disc);
            item.put("audio_playtime", String.valueOf(song.durationMs));
            item.put("Rating", String.valueOf(song.rating));
            item.put("UseCount", String.valueOf(song.plays));
            item.put("Extension", song.extension());
            item.put("FilePath", "/" + song.path);
            items.add(item);
        }
        return items;
    }

    private static int compareValues(String a, String b) {
        a = (a != null) ? a : "";
        b = (b != null) ? b : "";
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private void stream(HttpExchange exchange, Map<String, String> params, MusicLibrary library) throws IOException {
        MusicLibrary.Song song = library.songsById.get(params.get("f"));
        if (song == null) {
            status(exchange, 404);
            return;
        }
        long length = song.file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            String from = spec.substring(0, spec.indexOf('-')).trim();
            String to = spec.substring(spec.indexOf('-') + 1).trim();
            if (from.isEmpty()) {
                start = Math.max(0, length - Long.parseLong(to));
            } else {
                start = Long.parseLong(from);
                end = to.isEmpty() ? end : Math.min(end, Long.parseLong(to));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                status(exchange, 416);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        if ("1".equals(params.get("addcounts")) && start == 0) {
            mPlays.merge(song.path, 1, Integer::sum);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(song.extension()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        exchange.sendResponseHeaders(range != null ? 206 : 200, count > 0 ? count : -1);
        try (RandomAccessFile file = new RandomAccessFile(song.file, "r"); OutputStream out = exchange.getResponseBody()) {
            file.seek(start);
            byte[] buffer = new byte[16384];
            while (count > 0) {
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    private static String contentType(String extension) {
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "flac":
                return "audio/flac";
            case "ogg":
            case "opus":
                return "audio/ogg";
            case "wav":
                return "audio/wav";
            case "m4a":
            case "aac":
                return "audio/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decodePassword(String password) {
        try {
            return new String(Base64.getDecoder().decode(password == null ? "" : password), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
