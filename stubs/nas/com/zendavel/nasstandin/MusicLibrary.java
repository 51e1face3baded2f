// Stands in for the NAS's music library: the songs of the media folder with their tags, read
// afresh for every Music Station request.
package com.zendavel.nasstandin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The songs, covers, folders and playlists of the media folder, as MusicHandler describes them.
 */
class MusicLibrary {

    private static final List<String> AUDIO = List.of("mp3", "flac", "ogg", "opus", "wav", "m4a", "aac", "wma", "ape", "aif", "aiff");
    private static final String[] COVER_NAMES = {"cover.jpg", "cover.png", "folder.jpg", "folder.png"};

    static class Song {
        String id;
        String path;
        File file;
        String folder;
        String title;
        String artist;
        String album;
        String albumArtist;
        String genre;
        String year;
        String track;
        String disc;
        long durationMs;
        int rating;
        int plays;
        String added;
        boolean favorite;
        String coverId = "";

        String extension() {
            return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }

        String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    static class Playlist {
        String id;
        String name;
        boolean smart;
        List<Song> songs = new ArrayList<>();
    }

    final List<Song> songs = new ArrayList<>();
    final Map<String, Song> songsById = new HashMap<>();
    final List<Playlist> playlists = new ArrayList<>();
    /** cover id → image file */
    final Map<String, File> covers = new HashMap<>();
    /** folder id → folder path relative to the media folder ("" the media folder itself) */
    final Map<String, String> folders = new LinkedHashMap<>();

    /**
     * @param extraPlays plays counted since the start, by song path
     */
    MusicLibrary(File mediaFolder, Map<String, Integer> extraPlays) throws IOException {
        Map<String, Map<String, String>> tags = readTags(new File(mediaFolder, "music.tsv"));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(mediaFolder.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        List<Path> playlistFiles = new ArrayList<>();
        for (Path file : files) {
            String path = relative(mediaFolder, file.toFile());
            if (path.startsWith(".") || path.contains("/.")) {
                continue;
            }
            String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (AUDIO.contains(extension)) {
                Song song = song(file.toFile(), path, tags.getOrDefault(path, Map.of()));
                song.plays += extraPlays.getOrDefault(path, 0);
                songs.add(song);
                songsById.put(song.id, song);
                for (String folder = song.folder; ; folder = parent(folder)) {
                    folders.putIfAbsent(id("fo", folder), folder);
                    if (folder.isEmpty()) {
                        break;
                    }
                }
            } else if (extension.equals("m3u") || extension.equals("m3u8") || extension.equals("smartlist")) {
                playlistFiles.add(file);
            }
        }
        for (Path file : playlistFiles) {
            playlists.add(playlist(mediaFolder, file.toFile()));
        }
    }

    static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** A short stable id of a kind ("so" song, "ar" artist, …) for a key. */
    static String id(String kind, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(kind).append('-');
            for (int i = 0; i < 6; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the song meets every rule given (title, artist, album, genre, minRating). */
    static boolean matches(Song song, Map<String, String> rules) {
        String minRating = rules.get("minRating");
        return contains(song.title, rules.get("title")) && contains(song.artist, rules.get("artist"))
                && contains(song.album, rules.get("album")) && contains(song.genre, rules.get("genre"))
                && (minRating == null || minRating.isEmpty() || song.rating >= Integer.parseInt(minRating));
    }

    static boolean contains(String value, String text) {
        return text == null || text.isEmpty() || value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Every tag, the duration and the cover come only from music.tsv and from image files beside
     * the song, never from the audio file itself. The real station reads a file's embedded tags,
     * length and artwork. A song missing from music.tsv gets its file name as title, empty artist
     * and album, and a duration of 0.
     */
    private Song song(File file, String path, Map<String, String> tag) {
        Song song = new Song();
        song.id = id("so", path);
        song.path = path;
        song.file = file;
        song.folder = parent(path);
        String name = file.getName();
        song.title = tag.getOrDefault("title", name.substring(0, name.lastIndexOf('.')));
        song.artist = tag.getOrDefault("artist", "");
        song.album = tag.getOrDefault("album", "");
        song.albumArtist = tag.getOrDefault("albumartist", song.artist);
        song.genre = tag.getOrDefault("genre", "");
        song.year = tag.getOrDefault("year", "");
        song.track = tag.getOrDefault("track", "");
        song.disc = tag.getOrDefault("disc", "");
        song.durationMs = (long) (Double.parseDouble(tag.getOrDefault("duration", "0")) * 1000);
        song.rating = Integer.parseInt(tag.getOrDefault("rating", "0"));
        song.plays = Integer.parseInt(tag.getOrDefault("plays", "0"));
        song.added = tag.getOrDefault("added", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(file.lastModified())));
        song.favorite = tag.getOrDefault("favorite", "0").equals("1");
        File dir = file.getParentFile();
        String base = name.substring(0, name.lastIndexOf('.'));
        List<String> candidates = new ArrayList<>(List.of(base + ".jpg", base + ".png"));
        candidates.addAll(List.of(COVER_NAMES));
        for (String candidate : candidates) {
            File cover = new File(dir, candidate);
            if (cover.isFile()) {
                song.coverId = id("co", cover.getPath());
                covers.put(song.coverId, cover);
                break;
            }
        }
        return song;
    }

    private Playlist playlist(File mediaFolder, File file) throws IOException {
        Playlist playlist = new Playlist();
        String path = relative(mediaFolder, file);
        playlist.name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        playlist.smart = path.endsWith(".smartlist");
        // default.m3u is the station's default playlist, asked for by the id "default"
        playlist.id = !playlist.smart && playlist.name.equals("default") ? "default" : id(playlist.smart ? "sp" : "pl", path);
        if (playlist.smart) {
            Properties rules = new Properties();
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                rules.load(reader);
            }
            Map<String, String> ruleMap = new HashMap<>();
            for (String key : rules.stringPropertyNames()) {
                ruleMap.put(key, rules.getProperty(key).trim());
            }
            for (Song song : songs) {
                if (matches(song, ruleMap)) {
                    playlist.songs.add(song);
                }
            }
        } else {
            String dir = parent(path);
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim().replace('\\', '/');
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String target = new File(dir.isEmpty() ? line : dir + "/" + line).toPath().normalize().toString().replace('\\', '/');
                Song song = songsById.get(id("so", target));
                if (song != null) {
                    playlist.songs.add(song);
                }
            }
        }
        return playlist;
    }

    private static Map<String, Map<String, String>> readTags(File file) throws IOException {
        Map<String, Map<String, String>> tags = new HashMap<>();
        if (!file.isFile()) {
            return tags;
        }
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columns.length && i < cells.length; i++) {
                if (!cells[i].trim().isEmpty()) {
                    row.put(columns[i].trim().toLowerCase(Locale.ROOT), cells[i].trim());
                }
            }
            if (row.containsKey("path")) {
                tags.put(row.get("path"), row);
            }
        }
        return tags;
    }

    private static String relative(File mediaFolder, File file) {
        return mediaFolder.toPath().relativize(file.toPath()).toString().replace('\\', '/');
    }
}
