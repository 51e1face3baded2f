// Stands in for the NAS's disks: writes a small sample media folder (videos, photos, songs and their
// metadata files, nas.properties) for the NAS stand-in to serve.
package com.zendavel.nasstandin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The sample: user admin / admin, the three stations enabled; a movie, two TV-show episodes and a home
 * video with a subtitle; four photos in two folders with an album; three songs with a playlist.
 * The media files hold no sound or picture, only the header that gives their length (the players here
 * read it and decode nothing); pictures are real images.
 */
public class SampleMedia {

    public static File make(File folder) throws IOException {
        write(folder, "nas.properties", "hostname=SampleNAS\nmodel=TS-X53\ndisplayModel=TS-453D\nfirmware=5.1.0\nmac=00:08:9B:00:00:01\n"
                + "user.admin.password=admin\nuser.admin.admin=true\n"
                + "qpkg.VideoStation.version=5.5.0\nqpkg.QuMagie.version=2.1.0\nqpkg.MusicStation.version=5.3.0\n");

        mp4(folder, "Movies/Big Buck Bunny.mp4", 596);
        image(folder, "Movies/Big Buck Bunny.jpg", new Color(0x2E7D32));
        mp4(folder, "Shows/Tales S01E01.mp4", 1440);
        mp4(folder, "Shows/Tales S01E02.mp4", 1500);
        mp4(folder, "Home/Birthday.mp4", 95);
        write(folder, "Home/Birthday.en.srt", "1\n00:00:01,000 --> 00:00:03,000\nHappy birthday\n");
        write(folder, "videostation.txt", "video Movies/Big Buck Bunny.mp4 | class=1 | title=Big Buck Bunny | year=2008 | genre=Animation,Comedy"
                + " | director=Sacha Goedegebure | outline=A giant rabbit and three rodents. | score=7.5 | duration=596\n"
                + "video Shows/Tales S01E01.mp4 | class=2 | show=tales | season=1 | episode=1 | title=Pilot | duration=1440\n"
                + "video Shows/Tales S01E02.mp4 | class=2 | show=tales | season=1 | episode=2 | title=The river | duration=1500\n"
                + "video Home/Birthday.mp4 | class=4 | title=Birthday | duration=95\n"
                + "tvshow tales | title=Tales | outline=Stories told by the river. | genre=Drama | aired=2010-09-30\n"
                + "collection Favourites | Movies/Big Buck Bunny.mp4 | Home/Birthday.mp4\n");

        image(folder, "Photos/2023/beach.jpg", new Color(0x1565C0));
        image(folder, "Photos/2023/hill.png", new Color(0x6D4C41));
        image(folder, "Photos/2024/garden.jpg", new Color(0x43A047));
        image(folder, "Photos/2024/snow.jpg", new Color(0xECEFF1));
        write(folder, "qumagie.txt", "photo Photos/2023/beach.jpg | rating=80 | keywords=beach sea | taken=2023-07-14 10:00:00\n"
                + "photo Photos/2023/hill.png | taken=2023-08-02 16:30:00\n"
                + "photo Photos/2024/garden.jpg | rating=60 | taken=2024-05-01 09:15:00\n"
                + "photo Photos/2024/snow.jpg | keywords=winter | taken=2024-12-24 12:00:00\n"
                + "album Holidays | Photos/2023/beach.jpg | Photos/2023/hill.png\n");

        mp3(folder, "Music/Morning.mp3", 180);
        mp3(folder, "Music/Noon.mp3", 200);
        mp3(folder, "Music/Night.mp3", 240);
        image(folder, "Music/cover.jpg", new Color(0x8E24AA));
        write(folder, "music.tsv", "path\ttitle\tartist\talbum\tgenre\tyear\ttrack\tduration\trating\tplays\tfavorite\n"
                + "Music/Morning.mp3\tMorning\tThe Lanterns\tDaylight\tPop\t2020\t1\t180\t4\t3\t1\n"
                + "Music/Noon.mp3\tNoon\tThe Lanterns\tDaylight\tPop\t2020\t2\t200\t5\t7\t0\n"
                + "Music/Night.mp3\tNight\tAria Stone\tAfter Dark\tJazz\t2018\t1\t240\t0\t0\t0\n");
        write(folder, "Music/Evening mix.m3u", "Noon.mp3\nNight.mp3\n");
        return folder;
    }

    private static File file(File folder, String path) throws IOException {
        File file = new File(folder, path);
        Files.createDirectories(file.getParentFile().toPath());
        return file;
    }

    private static void write(File folder, String path, String text) throws IOException {
        Files.write(file(folder, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** An MP3 of one silent frame (MPEG-1 layer III, 48 kHz, 32 kbit/s, mono: 24 ms) whose Xing header counts the frames of this length. */
    public static void mp3(File folder, String path, int seconds) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(96).putInt(0xFFFB14C0);
        frame.position(21);
        frame.put("Xing".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt((seconds * 1000 + 23) / 24);
        Files.write(file(folder, path).toPath(), frame.array());
    }

    /** An MP4 of no track whose movie header gives this length: ftyp, then moov with its mvhd (timescale 1000). */
    public static void mp4(File folder, String path, int seconds) throws IOException {
        ByteBuffer boxes = ByteBuffer.allocate(132).putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200);
        boxes.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        boxes.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100);
        Files.write(file(folder, path).toPath(), boxes.array());
    }

    private static void image(File folder, String path, Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", file(folder, path));
    }
}
