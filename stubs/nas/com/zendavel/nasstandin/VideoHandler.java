// Stands in for the NAS's Video Station: login, the lists, detail, progress, bookmark and subtitle
// calls of the app's VideoStation client, thumbnails and the video stream, on the VideoLibrary of
// the media folder.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * /video/api/ (nothing is served while qpkg.VideoStation is not enabled). Forms as the app's
 * VideoStation sends them; XML replies with status 0 done, 2 dead sid, 1 refused:
 * <ul>
 * <li>user.php a=login, u, p (Base64 of the password): status 1 with sid, usr_id, is_admin, the NAS
 *     fields, appVersion (qpkg.VideoStation.version, 5.5.0), rt_transcode FALSE (the stand-in
 *     streams the file as it is), usr_home and qsync (TRUE when the user has homes/USER and
 *     homes/USER/.Qsync), videoShares; status 0 wrong user or password, 2 with
 *     user.NAME.videoStation=false. a=logout ends the session.</li>
 * <li>list.php t=videos, folderItems, albums, tvshows, classifications, filters (see the client);
 *     sort keys name, importTime, timeline (date taken), colorLabel, rating, fileSize, duration,
 *     resolution, recentlyWatched (only the videos the user has a progress for, last saved
 *     first), releaseDate, classification, random.</li>
 * <li>video.php a=display&amp;f=&amp;sid=: the file, with byte ranges (vt, s, rt and ss are
 *     ignored); getProgress, setProgress (kept per user while the stand-in runs), getBookmarks
 *     (videostation.txt), getSubtitles, subtitle, searchSubtitles, downloadSubtitle.</li>
 * <li>utility.php a=get_imdb_info&amp;v=, getSubtitleSetting, getAccessList (the addresses of
 *     nas.properties and the stand-in's ports).</li>
 * <li>thumb.php t=video&amp;f=media id (NAME.jpg / NAME.png beside the video, else a grey
 *     picture), t=poster&amp;f=media id (its poster), t=tv&amp;f=show key (the show's poster).</li>
 * </ul>
 * The online subtitle search looks in .online-subtitles/ of the media folder (searching is on
 * while that folder exists): a file matches a video when its name holds the video's file name or
 * title; NAME.LANG.srt gives the language. A downloaded one is kept (in memory) as the video's
 * subtitle of type 1.
 */
public class VideoHandler extends NasHandler {

    private static final String BASE = "/video/api/";
    private static final Pattern CUE_TIME = Pattern.compile("(\\d{1,2}):(\\d{2}):(\\d{2})([,.])(\\d{3})");

    private static class Progress {
        long seconds;
        String subtitle = "";
        String encoding = "";
        long saved;
        long order;
    }

    private final NasStandIn mNas;
    /** user → media id → progress */
    private final Map<String, Map<String, Progress>> mProgress = new ConcurrentHashMap<>();
    /** media id → {name, text} of the subtitle the online search downloaded */
    private final Map<String, String[]> mDownloaded = new ConcurrentHashMap<>();
    private final AtomicLong mOrder = new AtomicLong();

    public VideoHandler(NasState state, NasStandIn nas) {
        super(state);
        mNas = nas;
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"enabled".equals(state.qpkgState.get("VideoStation")) || !path.startsWith(BASE)) {
            status(exchange, 404);
            return;
        }
        path = path.substring(BASE.length());
        String action = params.getOrDefault("a", "");
        if (path.equals("user.php") && action.equals("login")) {
            login(exchange, params);
            return;
        }
        NasState.User user = state.userOfSid(params.get("sid"));
        boolean raw = path.equals("thumb.php") || (path.equals("video.php") && (action.equals("display") || action.equals("subtitle")));
        if (user == null) {
            if (raw) {
                status(exchange, 403);
            } else {
                xml(exchange, tag("status", 2));
            }
            return;
        }
        VideoLibrary library = new VideoLibrary(state.mediaFolder);
        try {
            // a slow Video Station: each answer after login waits videoDelay milliseconds
            Thread.sleep(Long.parseLong(state.get("videoDelay", "0")));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        switch (path) {
            case "user.php" -> {
                state.sessions.remove(params.get("sid"));
                xml(exchange, tag("status", 0));
            }
            case "list.php" -> list(exchange, params, library, user.name);
            case "thumb.php" -> thumb(exchange, params, library, user.name);
            case "utility.php" -> utility(exchange, params, library, user.name);
            case "video.php" -> {
                VideoLibrary.Video video = library.video(user.name, params.getOrDefault("f", ""));
                if (video == null) {
                    if (raw) {
                        status(exchange, 404);
                    } else {
                        xml(exchange, tag("status", 1) + tag("msg", "no such video"));
                    }
                } else {
                    video(exchange, action, params, library, video, user.name);
                }
            }
            default -> status(exchange, 404);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        NasState.User user = state.users.get(params.getOrDefault("u", ""));
        String password;
        try {
            password = new String(Base64.getDecoder().decode(params.getOrDefault("p", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        if (user == null || !user.password.equals(password)) {
            xml(exchange, tag("status", 0));
            return;
        }
        if (!state.flag("user." + user.name + ".videoStation", true)) {
            xml(exchange, tag("status", 2));
            return;
        }
        VideoLibrary library = new VideoLibrary(state.mediaFolder);
        File home = new File(state.mediaFolder, "homes/" + user.name);
        xml(exchange, tag("status", 1) + tag("sid", state.newSession(user)) + tag("usr_id", user.name) + tag("usr_name", user.name)
                + tag("is_admin", user.admin ? 1 : 0) + tag("builtinFirmwareVersion", state.get("firmware", "5.1.0"))
                + tag("modelName", state.get("model", "TS-X53")) + tag("displayModelName", state.get("displayModel", state.get("model", "TS-X53")))
                + tag("cuid", state.cuid()) + tag("appVersion", state.get("qpkg.VideoStation.version", "5.5.0"))
                + tag("appBuildNum", 20240101) + tag("rt_transcode", "FALSE") + tag("x_rtt", 0) + tag("writable", 1)
                + tag("usr_home", home.isDirectory() ? "TRUE" : "FALSE")
                + tag("qsync", new File(home, ".Qsync").isDirectory() ? "TRUE" : "FALSE")
                + tag("videoShares", String.join(",", library.shares)) + tag("funcBits", 0));
    }

    private void list(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        switch (params.getOrDefault("t", "")) {
            case "videos" -> {
                List<VideoLibrary.Video> videos = videos(params, library, user);
                sort(videos, params, user);
                StringBuilder sb = new StringBuilder(tag("status", 0) + tag("videoCount", videos.size()) + tag("folderCount", 0));
                for (VideoLibrary.Video video : page(videos, params)) {
                    sb.append(fileItem(video));
                }
                xml(exchange, sb.toString());
            }
            case "folderItems" -> folderItems(exchange, params, library, user);
            case "albums" -> albums(exchange, params, library, user);
            case "tvshows" -> tvShows(exchange, params, library, user);
            case "classifications" -> {
                StringBuilder sb = new StringBuilder(tag("status", 0));
                for (VideoLibrary.Classification c : library.classes.values()) {
                    sb.append("<classification>").append(tag("id", c.id)).append(tag("name", c.name)).append(tag("subType", c.type))
                            .append(tag("hidden", c.hidden ? 1 : 0)).append("</classification>");
                }
                xml(exchange, sb.toString());
            }
            case "filters" -> filters(exchange, params, library, user);
            default -> xml(exchange, tag("status", 1) + tag("msg", "unknown list"));
        }
    }

    /** The videos a t=videos list asks for, unsorted. */
    private List<VideoLibrary.Video> videos(Map<String, String> params, VideoLibrary library, String user) {
        List<VideoLibrary.Video> videos = library.visible(user);
        if (params.containsKey("a")) {
            videos = new ArrayList<>();
            for (VideoLibrary.Collection collection : library.collections) {
                if (collection.id.equals(params.get("a"))) {
                    videos = library.collectionVideos(collection, user);
                }
            }
        }
        String scope = params.getOrDefault("h", "");
        String classId = params.getOrDefault("class", "");
        String title = params.getOrDefault("title", "").toLowerCase(Locale.ROOT);
        videos.removeIf(video -> (!scope.isEmpty() && !scope.equals(String.valueOf(video.scope)))
                || (!classId.isEmpty() && !classId.equals(String.valueOf(video.number("class"))))
                || (params.containsKey("tv") && !params.get("tv").equals(video.get("show")))
                || (params.containsKey("season") && !params.get("season").equals(String.valueOf(video.number("season"))))
                || !video.title().toLowerCase(Locale.ROOT).contains(title)
                || !matches(params, video.meta, video.get("year")));
        return videos;
    }

    /** True when the fields hold one of the ids of every filter given (ids joined by ';'). */
    private static boolean matches(Map<String, String> params, Map<String, String> fields, String year) {
        for (String kind : new String[] {"genre", "year", "director", "actor"}) {
            if (params.containsKey(kind)) {
                List<String> values = kind.equals("year") ? List.of(year) : split(fields.getOrDefault(kind, ""));
                if (Collections.disjoint(values, List.of(params.get(kind).split(";")))) {
                    return false;
                }
            }
        }
        return true;
    }

    private void folderItems(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        String scope = params.getOrDefault("h", "0");
        String dir = params.getOrDefault("dir", "");
        // without a folder, the private collection and Qsync list the user's own folder
        if (dir.isEmpty() && !scope.equals("0")) {
            dir = "homes/" + user + (scope.equals("2") ? "/.Qsync/" : "/");
        }
        TreeSet<String> folders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        List<VideoLibrary.Video> videos = new ArrayList<>();
        for (VideoLibrary.Video video : library.visible(user)) {
            if (String.valueOf(video.scope).equals(scope) && video.path.startsWith(dir)) {
                String rest = video.path.substring(dir.length());
                if (rest.contains("/")) {
                    folders.add(rest.substring(0, rest.indexOf('/')));
                } else {
                    videos.add(video);
                }
            }
        }
        sort(videos, params, user);
        List<String> items = new ArrayList<>();
        for (String folder : folders) {
            items.add("<FileItem>" + tag("id", VideoLibrary.id(dir + folder)) + tag("MediaType", 1) + tag("cPictureTitle", folder)
                    + tag("cFilename", folder) + tag("prefix", "/" + dir) + "</FileItem>");
        }
        if ("DESC".equalsIgnoreCase(params.get("sd"))) {
            Collections.reverse(items);
        }
        for (VideoLibrary.Video video : videos) {
            items.add(fileItem(video));
        }
        xml(exchange, tag("status", 0) + tag("videoCount", videos.size()) + tag("folderCount", folders.size())
                + String.join("", page(items, params)));
    }

    private void albums(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        boolean smart = params.getOrDefault("type", "0").equals("1");
        String keywords = params.getOrDefault("k", "").toLowerCase(Locale.ROOT);
        List<VideoLibrary.Collection> collections = new ArrayList<>();
        for (VideoLibrary.Collection collection : library.collections) {
            if (collection.smart == smart && collection.title.toLowerCase(Locale.ROOT).contains(keywords)) {
                collections.add(collection);
            }
        }
        collections.sort(Comparator.comparing(collection -> collection.title.toLowerCase(Locale.ROOT)));
        if ("DESC".equalsIgnoreCase(params.get("sd"))) {
            Collections.reverse(collections);
        }
        StringBuilder sb = new StringBuilder(tag("status", 0) + tag("albumCount", collections.size()));
        for (VideoLibrary.Collection collection : page(collections, params)) {
            List<VideoLibrary.Video> videos = library.collectionVideos(collection, user);
            sb.append("<FileItem>").append(tag("iVideoAlbumId", collection.id)).append(tag("cAlbumTitle", collection.title))
                    .append(tag("albumType", smart ? "smart" : "default"))
                    .append(tag("iAlbumCover", videos.isEmpty() ? "" : videos.get(0).id)).append(tag("VideoCount", videos.size()))
                    .append(tag("DateCreated", library.metadataTime)).append(tag("DateModified", library.metadataTime))
                    .append(tag("shared", 1)).append("</FileItem>");
        }
        xml(exchange, sb.toString());
    }

    private void tvShows(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        List<String> keys = shows(params.getOrDefault("class", "2"), library, user);
        String keywords = params.getOrDefault("k", "").toLowerCase(Locale.ROOT);
        keys.removeIf(key -> !showTitle(library, key).toLowerCase(Locale.ROOT).contains(keywords)
                || !matches(params, show(library, key), year(show(library, key).getOrDefault("aired", ""))));
        Comparator<String> order = Comparator.comparing(key -> showTitle(library, key).toLowerCase(Locale.ROOT));
        switch (params.getOrDefault("s", "name")) {
            case "releaseDate" -> order = Comparator.comparing(key -> show(library, key).getOrDefault("aired", ""));
            case "recentlyWatched" -> order = Comparator.comparingLong(key -> recent(library, key, user) == null ? -1
                    : progress(user).get(recent(library, key, user).id).order);
            default -> {
            }
        }
        keys.sort(order);
        if ("DESC".equalsIgnoreCase(params.get("sd"))) {
            Collections.reverse(keys);
        }
        StringBuilder sb = new StringBuilder(tag("status", 0) + tag("tvShowCount", keys.size()));
        for (String key : page(keys, params)) {
            Map<String, String> show = show(library, key);
            List<VideoLibrary.Video> episodes = episodes(library, key, user);
            TreeSet<Integer> seasons = new TreeSet<>();
            for (VideoLibrary.Video episode : episodes) {
                seasons.add(episode.number("season"));
            }
            VideoLibrary.Video recent = recent(library, key, user);
            Progress progress = recent == null ? null : progress(user).get(recent.id);
            sb.append("<TvShow>").append(tag("id", key)).append(tag("name", showTitle(library, key))).append(tag("MediaType", 3))
                    .append(tag("seasons", seasons.toString().replaceAll("[\\[\\] ]", ""))).append(tag("maxSeason", seasons.last()))
                    .append(tag("videoCount", episodes.size())).append(tag("firstVideo", episodes.get(0).id))
                    .append(tag("posterPath", show.containsKey("poster") ? key : "")).append(tag("outline", show.getOrDefault("outline", "")))
                    .append(tag("genre", show.getOrDefault("genre", ""))).append(tag("director", show.getOrDefault("director", "")))
                    .append(tag("actor", show.getOrDefault("actor", ""))).append(tag("rating", show.getOrDefault("score", "")))
                    .append(tag("imdbId", show.getOrDefault("imdb", ""))).append(tag("airDate", show.getOrDefault("aired", "")));
            if (recent != null) {
                sb.append(tag("recentVideo", recent.id)).append(tag("recentSeason", recent.number("season")))
                        .append(tag("recentEpisode", recent.number("episode"))).append(tag("recentProgress", progress.seconds))
                        .append(tag("recentTime", progress.saved));
            }
            sb.append("</TvShow>");
        }
        xml(exchange, sb.toString());
    }

    private void filters(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        String classId = params.getOrDefault("class", "");
        List<Map<String, String>> sources = new ArrayList<>();
        if (library.classType(classId).equals("2")) {
            for (String key : shows(classId, library, user)) {
                Map<String, String> fields = new HashMap<>(show(library, key));
                fields.put("year", year(fields.getOrDefault("aired", "")));
                sources.add(fields);
            }
        } else {
            for (VideoLibrary.Video video : library.visible(user)) {
                if (classId.equals(String.valueOf(video.number("class")))) {
                    sources.add(video.meta);
                }
            }
        }
        StringBuilder sb = new StringBuilder(tag("status", 0));
        for (String kind : new String[] {"genre", "year", "director", "actor"}) {
            TreeSet<String> values = new TreeSet<>();
            for (Map<String, String> fields : sources) {
                values.addAll(split(fields.getOrDefault(kind, "")));
            }
            for (String value : values) {
                sb.append("<filter>").append(tag("kind", kind)).append(tag("id", value)).append(tag("name", value)).append("</filter>");
            }
        }
        xml(exchange, sb.toString());
    }

    private void utility(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        switch (params.getOrDefault("a", "")) {
            case "get_imdb_info" -> {
                VideoLibrary.Video video = library.video(user, params.getOrDefault("v", ""));
                if (video == null) {
                    xml(exchange, tag("status", 1) + tag("msg", "no such video"));
                    return;
                }
                xml(exchange, tag("status", 0) + "<info><FileItem>" + tag("id", video.id) + tag("Title", video.title())
                        + tag("Year", video.get("year")) + tag("Genre", video.get("genre")) + tag("Director", video.get("director"))
                        + tag("Actor", video.get("actor")) + tag("Outline", video.get("outline"))
                        + tag("PosterPath", video.meta.containsKey("poster") ? video.id : "") + tag("IDBId", video.get("imdb"))
                        + tag("Rating", video.get("score")) + "</FileItem></info>");
            }
            case "getSubtitleSetting" -> xml(exchange, tag("status", 0) + tag("searchEnable", onlineFolder().isDirectory() ? 1 : 0));
            case "getAccessList" -> xml(exchange, tag("status", 0) + accessList(mNas));
            default -> xml(exchange, tag("status", 1) + tag("msg", "unknown action"));
        }
    }

    private void video(HttpExchange exchange, String action, Map<String, String> params, VideoLibrary library,
                       VideoLibrary.Video video, String user) throws IOException {
        switch (action) {
            case "display" -> stream(exchange, video.file);
            case "getProgress" -> {
                Progress progress = progress(user).get(video.id);
                xml(exchange, tag("status", 0) + (progress == null ? tag("progress", 0)
                        : tag("progress", progress.seconds) + tag("subtitle", progress.subtitle) + tag("encoding", progress.encoding)));
            }
            case "setProgress" -> {
                Progress progress = new Progress();
                progress.seconds = Long.parseLong(params.getOrDefault("progress", "0"));
                progress.subtitle = params.getOrDefault("subtitle", "");
                progress.encoding = params.getOrDefault("encoding", "");
                progress.saved = System.currentTimeMillis() / 1000;
                progress.order = mOrder.incrementAndGet();
                progress(user).put(video.id, progress);
                xml(exchange, tag("status", 0));
            }
            case "getBookmarks" -> {
                StringBuilder sb = new StringBuilder(tag("status", 0));
                for (String[] bookmark : library.bookmarks.getOrDefault(user + "|" + video.path, List.of())) {
                    sb.append("<bookmark>").append(tag("name", bookmark[0])).append(tag("position", bookmark[1])).append("</bookmark>");
                }
                xml(exchange, sb.toString());
            }
            case "getSubtitles" -> {
                StringBuilder sb = new StringBuilder(tag("status", 0));
                for (File file : library.subtitles(video)) {
                    String[] parts = file.getName().substring(video.base().length() + 1).split("\\.");
                    sb.append("<subtitle>").append(tag("name", file.getName())).append(tag("type", 0)).append(tag("status", 1))
                            .append(tag("trackLang", parts.length > 1 ? parts[0] : "")).append("</subtitle>");
                }
                String[] downloaded = mDownloaded.get(video.id);
                if (downloaded != null) {
                    sb.append("<subtitle>").append(tag("name", downloaded[0])).append(tag("type", 1)).append(tag("status", 1)).append("</subtitle>");
                }
                xml(exchange, sb.toString());
            }
            case "subtitle" -> subtitle(exchange, params, library, video);
            case "searchSubtitles" -> {
                String language = params.getOrDefault("lang", "");
                StringBuilder sb = new StringBuilder(tag("status", 0));
                File[] files = onlineFolder().listFiles();
                for (File file : files == null ? new File[0] : files) {
                    String name = file.getName().toLowerCase(Locale.ROOT);
                    String[] parts = file.getName().split("\\.");
                    String fileLanguage = parts.length > 2 ? parts[parts.length - 2] : "";
                    if (VideoLibrary.SUBTITLE.contains(VideoLibrary.extension(name)) && (language.isEmpty() || language.equals(fileLanguage))
                            && (name.contains(video.base().toLowerCase(Locale.ROOT)) || name.contains(video.title().toLowerCase(Locale.ROOT)))) {
                        sb.append("<subtitle>").append(tag("name", file.getName())).append(tag("language", fileLanguage))
                                .append(tag("sites", "stand-in")).append(tag("url", file.getName())).append("</subtitle>");
                    }
                }
                xml(exchange, sb.toString());
            }
            case "downloadSubtitle" -> {
                File file = new File(onlineFolder(), params.getOrDefault("url", ""));
                if (!file.isFile() || !file.getParentFile().equals(onlineFolder())) {
                    xml(exchange, tag("status", 1) + tag("msg", "no such subtitle"));
                    return;
                }
                mDownloaded.put(video.id, new String[] {file.getName(), Files.readString(file.toPath(), StandardCharsets.UTF_8)});
                xml(exchange, tag("status", 0));
            }
            default -> xml(exchange, tag("status", 1) + tag("msg", "unknown action"));
        }
    }

    /** The subtitle in UTF-8, its cue times moved offset seconds earlier. */
    private void subtitle(HttpExchange exchange, Map<String, String> params, VideoLibrary library, VideoLibrary.Video video) throws IOException {
        String text = null;
        if (params.getOrDefault("type", "0").equals("1") && mDownloaded.containsKey(video.id)) {
            text = mDownloaded.get(video.id)[1];
        } else if (params.getOrDefault("type", "0").equals("0")) {
            Charset charset;
            try {
                charset = Charset.forName(params.getOrDefault("charset", "UTF-8"));
            } catch (IllegalArgumentException e) {
                charset = StandardCharsets.UTF_8;
            }
            for (File file : library.subtitles(video)) {
                if (file.getName().equals(params.get("name"))) {
                    text = new String(Files.readAllBytes(file.toPath()), charset);
                }
            }
        }
        if (text == null) {
            status(exchange, 404);
            return;
        }
        long offset = Long.parseLong(params.getOrDefault("offset", "0")) * 1000;
        Matcher matcher = CUE_TIME.matcher(text);
        StringBuffer shifted = new StringBuffer();
        while (matcher.find()) {
            long ms = ((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60
                    + Long.parseLong(matcher.group(3))) * 1000 + Long.parseLong(matcher.group(5)) - offset;
            ms = Math.max(0, ms);
            matcher.appendReplacement(shifted, String.format("%02d:%02d:%02d%s%03d", ms / 3600000, ms / 60000 % 60,
                    ms / 1000 % 60, matcher.group(4), ms % 1000));
        }
        matcher.appendTail(shifted);
        send(exchange, 200, "text/plain; charset=utf-8", shifted.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void thumb(HttpExchange exchange, Map<String, String> params, VideoLibrary library, String user) throws IOException {
        String id = params.getOrDefault("f", "");
        File image = null;
        switch (params.getOrDefault("t", "video")) {
            case "tv" -> {
                if (!shows(null, library, user).contains(id) || !show(library, id).containsKey("poster")) {
                    status(exchange, 404);
                    return;
                }
                image = new File(library.root, show(library, id).get("poster"));
            }
            case "poster" -> {
                VideoLibrary.Video video = library.video(user, id);
                if (video == null || !video.meta.containsKey("poster")) {
                    status(exchange, 404);
                    return;
                }
                image = new File(library.root, video.get("poster"));
            }
            default -> {
                VideoLibrary.Video video = library.video(user, id);
                if (video == null) {
                    status(exchange, 404);
                    return;
                }
                for (String extension : new String[] {"jpg", "png"}) {
                    File file = new File(video.file.getParentFile(), video.base() + "." + extension);
                    if (file.isFile()) {
                        image = file;
                    }
                }
            }
        }
        if (image == null) {
            BufferedImage grey = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    grey.setRGB(x, y, 0x808080);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(grey, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (!image.isFile()) {
            status(exchange, 404);
        } else {
            send(exchange, 200, image.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg",
                    Files.readAllBytes(image.toPath()));
        }
    }

    /** The file, or the byte range the request asks for. */
    private static void stream(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only one byte range is served here. A request that lists several ranges, or uses a unit
        // other than bytes, gets the whole file with status 200. HTTP allows that, in place of the
        // multipart/byteranges reply a server may send for several ranges.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] bounds = range.substring(6).split("-", 2);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(bounds[1]));
            } else {
                start = Long.parseLong(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(bounds[1]));
                }
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                status(exchange, 416);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "video/" + (file.getName().endsWith(".mkv") ? "x-matroska" : "mp4"));
        long count = end - start + 1;
        if (count <= 0 || exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[65536];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    /** Sorts by the s key, then reverses for sd=DESC; recentlyWatched keeps only watched videos. */
    private void sort(List<VideoLibrary.Video> videos, Map<String, String> params, String user) {
        Map<String, Progress> progress = progress(user);
        Comparator<VideoLibrary.Video> order = Comparator.comparing(video -> video.title().toLowerCase(Locale.ROOT));
        switch (params.getOrDefault("s", "name")) {
            case "importTime" -> order = Comparator.comparingLong(video -> video.time("imported"));
            case "timeline" -> order = Comparator.comparingLong(video -> video.time("taken"));
            case "colorLabel" -> order = Comparator.comparingInt(video -> video.number("color"));
            case "rating" -> order = Comparator.comparingInt(video -> video.number("rating"));
            case "fileSize" -> order = Comparator.comparingLong(video -> video.file.length());
            case "duration" -> order = Comparator.comparingInt(video -> video.number("duration"));
            case "resolution" -> order = Comparator.comparingInt(video -> video.number("width") * video.number("height"));
            case "releaseDate" -> order = Comparator.comparing(video -> video.meta.getOrDefault("released", video.get("year")));
            case "classification" -> order = Comparator.comparingInt(video -> video.number("class"));
            case "recentlyWatched" -> {
                videos.removeIf(video -> !progress.containsKey(video.id));
                order = Comparator.comparingLong(video -> progress.get(video.id).order);
            }
            case "random" -> {
                Collections.shuffle(videos);
                return;
            }
            default -> {
            }
        }
        videos.sort(order.thenComparing(video -> video.path));
        if ("DESC".equalsIgnoreCase(params.get("sd"))) {
            Collections.reverse(videos);
        }
    }

    private static String fileItem(VideoLibrary.Video video) {
        String name = video.file.getName();
        return "<FileItem>" + tag("id", video.id) + tag("MediaType", 2) + tag("cPictureTitle", video.title())
                + tag("cFilename", name) + tag("prefix", "/" + video.folder()) + tag("Duration", video.number("duration"))
                + tag("iWidth", video.number("width")) + tag("iHeight", video.number("height"))
                + tag("DateModified", video.file.lastModified() / 1000) + tag("AddToDbTime", video.time("imported"))
                + tag("dateTime", video.time("taken")) + tag("iFileSize", video.file.length())
                + tag("mime", "video/" + (name.endsWith(".mkv") ? "x-matroska" : VideoLibrary.extension(name)))
                + tag("mask", video.number("class")) + tag("ColorLevel", video.number("color")) + tag("rating", video.number("rating"))
                + tag("keywords", video.get("keywords")) + tag("comment", video.get("comment"))
                + tag("posterPath", video.meta.containsKey("poster") ? video.id : "") + tag("outline", video.get("outline"))
                + tag("year", video.get("year")) + (video.meta.containsKey("season") ? tag("season", video.number("season"))
                + tag("episode", video.number("episode")) : "") + tag("Voriginal", 1) + "</FileItem>";
    }

    /** The keys of the shows with episodes in the classification (any one for null) the user may see. */
    private static List<String> shows(String classId, VideoLibrary library, String user) {
        TreeSet<String> keys = new TreeSet<>();
        for (VideoLibrary.Video video : library.visible(user)) {
            if (!video.get("show").isEmpty() && (classId == null || classId.equals(String.valueOf(video.number("class"))))) {
                keys.add(video.get("show"));
            }
        }
        return new ArrayList<>(keys);
    }

    /** The episodes of a show by season and episode. */
    private static List<VideoLibrary.Video> episodes(VideoLibrary library, String key, String user) {
        List<VideoLibrary.Video> episodes = new ArrayList<>();
        for (VideoLibrary.Video video : library.visible(user)) {
            if (video.get("show").equals(key)) {
                episodes.add(video);
            }
        }
        episodes.sort(Comparator.comparingInt((VideoLibrary.Video video) -> video.number("season")).thenComparingInt(video -> video.number("episode")));
        return episodes;
    }

    /** The episode of the show the user saved a progress for last, or null. */
    private VideoLibrary.Video recent(VideoLibrary library, String key, String user) {
        VideoLibrary.Video recent = null;
        Map<String, Progress> progress = progress(user);
        for (VideoLibrary.Video episode : episodes(library, key, user)) {
            if (progress.containsKey(episode.id) && (recent == null || progress.get(episode.id).order > progress.get(recent.id).order)) {
                recent = episode;
            }
        }
        return recent;
    }

    private static Map<String, String> show(VideoLibrary library, String key) {
        return library.shows.getOrDefault(key, Map.of());
    }

    private static String showTitle(VideoLibrary library, String key) {
        return show(library, key).getOrDefault("title", key);
    }

    private Map<String, Progress> progress(String user) {
        return mProgress.computeIfAbsent(user, name -> new ConcurrentHashMap<>());
    }

    private File onlineFolder() {
        return new File(state.mediaFolder, ".online-subtitles");
    }

    private static String year(String date) {
        return date.length() >= 4 ? date.substring(0, 4) : date;
    }

    private static List<String> split(String list) {
        List<String> values = new ArrayList<>();
        for (String value : list.split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** The page p (from 1) of c items; all of them when c is missing or 0. */
    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        int count = Integer.parseInt(params.getOrDefault("c", "0"));
        if (count <= 0) {
            return items;
        }
        int from = (Math.max(1, Integer.parseInt(params.getOrDefault("p", "1"))) - 1) * count;
        return items.subList(Math.min(from, items.size()), Math.min(from + count, items.size()));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
