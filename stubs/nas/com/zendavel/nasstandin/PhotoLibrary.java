// Stands in for the NAS's photo library (what QuMagie indexes): the photos of the media folder's
// shared folders, with the ratings, tags, times and albums of its qumagie.txt.
package com.zendavel.nasstandin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Photos: the jpg, jpeg and png files under the top-level folders of the media folder (its shared
 * folders; hidden ones are skipped), numbered 1, 2, … in path order. The shared folders that hold
 * photos are the photo shares. A photo was taken and imported at its file's modified time unless
 * qumagie.txt says otherwise. The library is read afresh for each request.
 * <p>
 * qumagie.txt in the media folder: one entry a line, fields split by "|", "#" starts a comment
 * line, paths relative to the media folder with "/", times as yyyy-MM-dd HH:mm:ss:
 * <pre>
 * photo Family/2023/beach.jpg | rating=80 | color=2 | keywords=beach sea | taken=2023-07-14 10:00:00 | imported=2024-01-02 09:00:00
 * album Holidays | Family/2023/beach.jpg | Family/2023/hill.png
 * smart Best | rating=80        the photos rated 80 or more
 * smart Sea | keyword=sea       the photos whose keywords hold "sea"
 * </pre>
 * Albums and smart albums are numbered 1, 2, … in the order of the file, one count for both.
 */
public class PhotoLibrary {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Photo {
        public int id;
        public File file;
        /** relative to the media folder, e.g. Family/2023/beach.jpg */
        public String path;
        /** the folder, e.g. /Family/2023 */
        public String folder;
        public String name;
        public String taken;
        public String imported;
        public String modified;
        public int rating;
        public int color;
        public String keywords = "";

        public String extension() {
            return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
    }

    public static class Album {
        public int id;
        public String title;
        public boolean smart;
        public final List<Photo> photos = new ArrayList<>();
    }

    public final List<String> shares = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final List<Album> albums = new ArrayList<>();

    public PhotoLibrary(File mediaFolder) throws IOException {
        for (File share : list(mediaFolder)) {
            int before = photos.size();
            if (share.isDirectory()) {
                scan(share, share.getName());
            }
            if (photos.size() > before) {
                shares.add(share.getName());
            }
        }
        Map<String, Photo> byPath = new HashMap<>();
        for (Photo photo : photos) {
            byPath.put(photo.path, photo);
        }
        File metadata = new File(mediaFolder, "qumagie.txt");
        if (metadata.isFile()) {
            for (String line : Files.readAllLines(metadata.toPath(), StandardCharsets.UTF_8)) {
                readEntry(line.trim(), byPath);
            }
        }
    }

    public Photo photo(String id) {
        for (Photo photo : photos) {
            if (String.valueOf(photo.id).equals(id)) {
                return photo;
            }
        }
        return null;
    }

    public Album album(String id) {
        for (Album album : albums) {
            if (String.valueOf(album.id).equals(id)) {
                return album;
            }
        }
        return null;
    }

    private void scan(File folder, String path) {
        for (File file : list(folder)) {
            String childPath = path + "/" + file.getName();
            if (file.isDirectory()) {
                scan(file, childPath);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)")) {
                Photo photo = new Photo();
                photo.id = photos.size() + 1;
                photo.file = file;
                photo.path = childPath;
                photo.folder = "/" + path;
                photo.name = file.getName();
                photo.modified = TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()));
                photo.taken = photo.modified;
                photo.imported = photo.modified;
                photos.add(photo);
            }
        }
    }

    private void readEntry(String line, Map<String, Photo> byPath) {
        if (line.isEmpty() || line.startsWith("#") || line.indexOf(' ') < 0) {
            return;
        }
        String kind = line.substring(0, line.indexOf(' '));
        String[] fields = line.substring(kind.length()).split("\\|");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        if (kind.equals("photo")) {
            Photo photo = byPath.get(fields[0]);
            for (int i = 1; photo != null && i < fields.length; i++) {
                String key = fields[i].substring(0, Math.max(0, fields[i].indexOf('=')));
                String value = fields[i].substring(fields[i].indexOf('=') + 1).trim();
                switch (key.trim()) {
                    case "rating" -> photo.rating = Integer.parseInt(value);
                    case "color" -> photo.color = Integer.parseInt(value);
                    case "keywords" -> photo.keywords = value;
                    case "taken" -> photo.taken = value;
                    case "imported" -> photo.imported = value;
                    default -> { }
                }
            }
        } else if (kind.equals("album") || kind.equals("smart")) {
            Album album = new Album();
            album.id = albums.size() + 1;
            album.title = fields[0];
            album.smart = kind.equals("smart");
            for (int i = 1; i < fields.length; i++) {
                if (!album.smart) {
                    if (byPath.containsKey(fields[i])) {
                        album.photos.add(byPath.get(fields[i]));
                    }
                    continue;
                }
                String value = fields[i].substring(fields[i].indexOf('=') + 1).trim();
                for (Photo photo : photos) {
                    if (fields[i].startsWith("rating=") ? photo.rating >= Integer.parseInt(value)
                            : fields[i].startsWith("keyword=") && Arrays.asList(photo.keywords.split("[ ,;]+")).contains(value)) {
                        album.photos.add(photo);
                    }
                }
            }
            albums.add(album);
        }
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles(file -> !file.getName().startsWith("."));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }
}
