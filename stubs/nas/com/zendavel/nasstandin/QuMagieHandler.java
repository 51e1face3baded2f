// Stands in for the NAS's QuMagie (the photo station): login, session check, access list, the JSON
// lists the app's QuMagie client reads, thumbnails and downloads, on the PhotoLibrary of the media
// folder.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * /qumagie/api/ (QuMagie 2.x: /apps/qumagie/api/ of older versions is not served, nor anything
 * while qpkg.QuMagie is not enabled):
 * <ul>
 * <li>user.php a=login&amp;sid=system sid: XML status 1 with sid, isAdmin, userId, userName,
 *     appVersion (qpkg.QuMagie.version, 2.1.0), the NAS fields and photoShares (the shared
 *     folders that hold photos); status 0 for a dead sid, 3 with mediaConsole=false. a=logout
 *     ends the session.</li>
 * <li>utility.php a=lastUpdate: XML status 0 (3 for a dead sid); a=getAccessList: the addresses
 *     of nas.properties and the stand-in's ports.</li>
 * <li>list.php t=photos (h, omniterm: file name or keywords holding it), allMedia (a: album
 *     id), folderItems (dir: /share/folder…, none for the photo shares), albums or smartAlbums
 *     (paged), albumTree or smartAlbumTree (all), timeline (by taken day) or timeline-import (by
 *     imported day); v1/list/mediaCount (h, a, omniterm); v1/list/timeline (a). Photo lists sort by
 *     s (name, rating, time, type, modify, size, color, dbtime) and sd (asc, desc) and page by p
 *     (from 1) and c. JSON with status "0", "3" for a dead sid.</li>
 * <li>thumb.php f=photo id, photo.php a=download&amp;f=: the image file.</li>
 * </ul>
 * Sessions are kept with the system's (NasState.sessions).
 */
public class QuMagieHandler extends NasHandler {

    private static final String BASE = "/qumagie/api/";

    private final NasStandIn mNas;

    public QuMagieHandler(NasState state, NasStandIn nas) {
        super(state);
        mNas = nas;
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"enabled".equals(state.qpkgState.get("QuMagie")) || !path.startsWith(BASE)) {
            status(exchange, 404);
            return;
        }
        path = path.substring(BASE.length());
        String action = params.getOrDefault("a", "");
        NasState.User user = state.userOfSid(params.get("sid"));
        if (path.equals("user.php") && action.equals("login")) {
            login(exchange, user);
        } else if (path.equals("user.php")) {
            state.sessions.remove(params.getOrDefault("sid", ""));
            xml(exchange, tag("status", 1));
        } else if (path.equals("utility.php") && action.equals("getAccessList")) {
            xml(exchange, tag("status", user == null ? 3 : 0) + accessList(mNas));
        } else if (path.equals("utility.php")) {
            xml(exchange, tag("status", user == null ? 3 : 0) + tag("lastUpdate", System.currentTimeMillis() / 1000));
        } else if (path.equals("thumb.php") || path.equals("photo.php")) {
            PhotoLibrary.Photo photo = user == null ? null : new PhotoLibrary(state.mediaFolder).photo(params.get("f"));
            if (photo == null) {
                status(exchange, 404);
            } else {
                send(exchange, "image/" + (photo.extension().equals("png") ? "png" : "jpeg"), Files.readAllBytes(photo.file.toPath()));
            }
        } else if (user == null) {
            json(exchange, map("status", "3"));
        } else if (path.equals("list.php") || path.startsWith("v1/list/")) {
            list(exchange, path, params, new PhotoLibrary(state.mediaFolder));
        } else {
            status(exchange, 404);
        }
    }

    private void login(HttpExchange exchange, NasState.User user) throws IOException {
        if (user == null) {
            xml(exchange, tag("status", 0));
            return;
        }
        if (!state.flag("mediaConsole", true)) {
            xml(exchange, tag("status", 3));
            return;
        }
        String shares = String.join(",", new PhotoLibrary(state.mediaFolder).shares);
        xml(exchange, tag("status", 1) + tag("sid", state.newSession(user)) + tag("isAdmin", user.admin ? 1 : 0)
                + tag("userId", user.name) + tag("userName", user.name) + tag("appVersion", state.get("qpkg.QuMagie.version", "2.1.0"))
                + tag("builtinFirmwareVersion", state.get("firmware", "5.1.0")) + tag("systemModelName", state.get("model", "TS-X53"))
                + tag("displayModelName", state.get("displayModel", state.get("model", "TS-X53"))) + tag("cuid", state.cuid())
                + tag("funcBits", 0) + tag("writable", 1) + tag("defaultUpload", "") + tag("photoShares", shares)
                + tag("qsync", "false") + tag("userHome", "false"));
    }

    private void list(HttpExchange exchange, String path, Map<String, String> params, PhotoLibrary library) throws IOException {
        String type = path.equals("list.php") ? params.getOrDefault("t", "") : path.substring("v1/list/".length());
        List<PhotoLibrary.Photo> photos = new ArrayList<>(library.photos);
        if (params.containsKey("a")) {
            PhotoLibrary.Album album = library.album(params.get("a"));
            photos = album == null ? new ArrayList<>() : new ArrayList<>(album.photos);
        }
        String term = params.getOrDefault("omniterm", "").toLowerCase(Locale.ROOT);
        photos.removeIf(photo -> !(photo.name.toLowerCase(Locale.ROOT).contains(term) || photo.keywords.toLowerCase(Locale.ROOT).contains(term)));
        boolean desc = params.getOrDefault("sd", "desc").equalsIgnoreCase("desc");
        switch (type) {
            case "photos", "allMedia" -> {
                sort(photos, params.getOrDefault("s", "dbtime"), desc);
                json(exchange, map("status", "0", "DataList", fileItems(page(photos, params)), "timestamp", now()));
            }
            case "mediaCount" -> json(exchange, map("photoCount", String.valueOf(photos.size()), "videoCount", "0", "status", "0", "timestamp", now()));
            case "timeline", "timeline-import" -> json(exchange, timeline(photos, type.equals("timeline-import"), desc));
            case "albums", "smartAlbums", "albumTree", "smartAlbumTree" -> {
                List<Map<String, Object>> items = new ArrayList<>();
                for (PhotoLibrary.Album album : library.albums) {
                    if (album.smart == type.startsWith("smart")) {
                        items.add(map("FileItem", albumItem(album)));
                    }
                }
                if (type.endsWith("Tree")) {
                    json(exchange, map("DataCount", String.valueOf(items.size()), "DataList", items, "status", "0", "timestamp", now()));
                } else {
                    items.sort(Comparator.comparing(item -> String.valueOf(((Map<?, ?>) item.get("FileItem")).get("cAlbumTitle")).toLowerCase(Locale.ROOT)));
                    if (desc) {
                        Collections.reverse(items);
                    }
                    json(exchange, map("TotalCount", items.size(), "DataList", page(items, params), "status", "0", "timestamp", now()));
                }
            }
            case "folderItems" -> folderItems(exchange, params, library, photos, desc);
            default -> json(exchange, map("status", "1", "timestamp", now()));
        }
    }

    /** The subfolders of dir (by name), then its photos, paged together. */
    private void folderItems(HttpExchange exchange, Map<String, String> params, PhotoLibrary library, List<PhotoLibrary.Photo> photos,
                             boolean desc) throws IOException {
        String dir = params.getOrDefault("dir", "").replaceAll("/+$", "");
        List<Map<String, Object>> items = new ArrayList<>();
        if (dir.isEmpty()) {
            for (String share : library.shares) {
                items.add(map("FileItem", map("id", "", "cFileName", share, "cPictureTitle", share, "MediaType", "folder", "prefix", "/" + share)));
            }
        } else if (!dir.contains("..")) {
            File[] children = new File(state.mediaFolder, dir).listFiles(file -> file.isDirectory() && !file.getName().startsWith("."));
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    items.add(map("FileItem", map("id", "", "cFileName", child.getName(), "cPictureTitle", child.getName(),
                            "MediaType", "folder", "prefix", dir + "/" + child.getName())));
                }
            }
        }
        int folderCount = items.size();
        photos.removeIf(photo -> !photo.folder.equals(dir));
        sort(photos, params.getOrDefault("s", "name"), desc);
        items.addAll(fileItems(photos));
        List<Map<String, Object>> page = page(items, params);
        json(exchange, map("status", "0", "folderCount", folderCount, "photoCount", String.valueOf(photos.size()), "videoCount", "0",
                "DataCount", page.size(), "DataList", page, "timestamp", now()));
    }

    /** Months, then their days, each with its photo count; by taken or imported time. */
    private static Map<String, Object> timeline(List<PhotoLibrary.Photo> photos, boolean imported, boolean desc) {
        sort(photos, imported ? "dbtime" : "time", desc);
        Map<String, Map<String, Integer>> months = new LinkedHashMap<>();
        for (PhotoLibrary.Photo photo : photos) {
            String day = (imported ? photo.imported : photo.taken).substring(0, 10);
            months.computeIfAbsent(day.substring(0, 7), month -> new LinkedHashMap<>()).merge(day, 1, Integer::sum);
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> month : months.entrySet()) {
            List<Map<String, Object>> days = new ArrayList<>();
            int count = 0;
            for (Map.Entry<String, Integer> day : month.getValue().entrySet()) {
                days.add(map("date", map("c", String.valueOf(day.getValue()), "d", day.getKey(), "pc", day.getValue(), "u", 0, "vc", "0")));
                count += day.getValue();
            }
            dataList.add(map("Timeline", map("0", days, "Count", String.valueOf(count), "LastUpdate", 0, "Month", month.getKey().substring(5),
                    "PhotoCount", count, "VideoCount", "0", "Year", month.getKey().substring(0, 4), "YearMonth", month.getKey())));
        }
        return map("DataList", dataList, "status", "0", "timestamp", now());
    }

    private static void sort(List<PhotoLibrary.Photo> photos, String sortType, boolean desc) {
        Comparator<PhotoLibrary.Photo> comparator = switch (sortType) {
            case "name" -> Comparator.comparing(photo -> photo.name.toLowerCase(Locale.ROOT));
            case "rating" -> Comparator.comparingInt(photo -> photo.rating);
            case "time" -> Comparator.comparing(photo -> photo.taken);
            case "type" -> Comparator.comparing(PhotoLibrary.Photo::extension);
            case "modify" -> Comparator.comparing(photo -> photo.modified);
            case "size" -> Comparator.comparingLong(photo -> photo.file.length());
            case "color" -> Comparator.comparingInt(photo -> photo.color);
            default -> Comparator.comparing(photo -> photo.imported);
        };
        comparator = comparator.thenComparing(photo -> photo.path);
        photos.sort(desc ? comparator.reversed() : comparator);
    }

    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        int count = toInt(params.get("c"), items.size());
        int from = Math.min(items.size(), (Math.max(1, toInt(params.get("p"), 1)) - 1) * count);
        return items.subList(from, Math.min(items.size(), from + count));
    }

    private static List<Map<String, Object>> fileItems(List<PhotoLibrary.Photo> photos) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (PhotoLibrary.Photo photo : photos) {
            int[] size = imageSize(photo.file);
            String title = photo.name.substring(0, photo.name.lastIndexOf('.'));
            items.add(map("FileItem", map("id", String.valueOf(photo.id), "cFileName", photo.name, "cPictureTitle", title,
                    "MediaType", "photo", "prefix", photo.folder, "mime", "image/" + (photo.extension().equals("png") ? "png" : "jpeg"),
                    "iFileSize", String.valueOf(photo.file.length()), "iWidth", String.valueOf(size[0]), "iHeight", String.valueOf(size[1]),
                    "dateTime", photo.taken, "DateModified", photo.modified, "ColorLevel", String.valueOf(photo.color),
                    "rating", String.valueOf(photo.rating), "keywords", photo.keywords, "code", "")));
        }
        return items;
    }

    private static Map<String, Object> albumItem(PhotoLibrary.Album album) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"Config", "DateCreated", "DateModified", "InvalidFlag", "IsRecommended", "LastUpdate",
                "ProtectionStatus", "ProtectionStatus2", "coverCode", "coverOrientation", "coverUpdate", "expiration", "expiration_str",
                "expired", "owner", "ownerName", "password", "permission", "public", "qts", "shared", "coverWidth", "coverHeight"}) {
            item.put(key, "");
        }
        item.put("MediaType", "photo");
        item.put("PhotoCount", String.valueOf(album.photos.size()));
        item.put("VideoCount", "0");
        item.put("albumType", album.smart ? "2" : "1");
        item.put("cAlbumTitle", album.title);
        item.put("coverType", "photo");
        item.put("iAlbumCover", album.photos.isEmpty() ? "" : String.valueOf(album.photos.get(0).id));
        item.put("iPhotoAlbumId", String.valueOf(album.id));
        return item;
    }

    /** Width and height from the image header, 0 when unreadable. */
    private static int[] imageSize(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            }
        } catch (IOException e) {
            // an unreadable header leaves the size unknown
        }
        return new int[]{0, 0};
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        send(exchange, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                writeJson(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                sb.append(i > 0 ? "," : "");
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else if (value instanceof Number) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
