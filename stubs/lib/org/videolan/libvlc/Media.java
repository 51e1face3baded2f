// Stand-in for libVLC's org.videolan.libvlc.Media: a media location with its options. No demuxer
// runs on the JVM, so a media reports no elementary tracks; parse() reads its length from the medium's
// own header, as libVLC's demuxers do (an MP4's movie header, an MP3's first frame; else it stays 0,
// unknown) and fails, as libVLC's input does, for a local file that is not there or an http(s) address
// that answers with an error or not at all, and for a medium that holds no byte.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Media implements IMedia {
    private final Uri mUri;
    private final List<String> mOptions = new ArrayList<>();
    private boolean mParsed = false;
    private boolean mParseResult = false;
    private long mDuration = 0;

    /**
     * The LibVLC argument is ignored; libVLC's Media creates its native media from that instance.
     */
    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
        // Options are only kept, and nothing reads them; libVLC hands each one to its native
        // media, where it changes how the input is opened.
        mOptions.add(option);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getTrackCount() {
        return 0;
    }

    @Override
    public Track getTrack(int idx) {
        return null;
    }

    /**
     * Reads the length of file and http(s) media; other schemes stay unknown. Returns false when a
     * local file is not there, an http(s) address cannot be opened or the medium is empty.
     */
    public boolean parse() {
        if (mParsed)
            return mParseResult;
        mParsed = true;
        mParseResult = true;
        String scheme = mUri.getScheme();
        InputStream stream;
        long size;
        try {
            if ("file".equals(scheme)) {
                File file = new File(mUri.getPath());
                stream = new FileInputStream(file);
                size = file.length();
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
                // These 10-second timeouts belong to this class; libVLC reads http(s) through its
                // own access module, with its own timeouts.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                stream = connection.getInputStream();
                size = connection.getContentLengthLong();
            } else {
                return true;
            }
        } catch (IOException e) {
            mParseResult = false;
            return false;
        }
        try (InputStream in = new BufferedInputStream(stream)) {
            in.mark(1);
            // an empty medium holds nothing to play: it fails as one that is not there
            mParseResult = in.read() >= 0;
            in.reset();
            mDuration = mParseResult ? readLength(in, size) : 0;
        } catch (IOException | RuntimeException e) {
            mDuration = 0;
        }
        return mParseResult;
    }

    /**
     * The length in milliseconds that a medium's header gives, 0 when it gives none. MP4: the movie header
     * (mvhd) in moov; MP3 (after an ID3v2 tag): the frame count of the first frame's Xing or Info header,
     * else the bytes that follow at the first frame's bitrate.
     */
    private static long readLength(InputStream stream, long size) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[10];
        in.readFully(head);
        ByteBuffer fields = ByteBuffer.wrap(head);
        if (fields.getInt(4) == 0x66747970) { // ftyp: the boxes after it, into moov
            for (long skip = (fields.getInt(0) & 0xFFFFFFFFL) - head.length; ; ) {
                in.skipNBytes(skip);
                long box = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                if (type == 0x6d766864) { // mvhd: version, flags, times, timescale, duration (64-bit fields in version 1)
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipNBytes(wide ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    return (wide ? in.readLong() : in.readInt() & 0xFFFFFFFFL) * 1000 / timescale;
                }
                skip = type == 0x6d6f6f76 ? 0 : box == 1 ? in.readLong() - 16 : box - 8;
            }
        }
        long start = 0;
        int read = head.length;
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') { // an ID3v2 tag, its size in 7-bit bytes
            int tag = fields.getInt(6);
            start = 10 + (tag & 0x7F | tag >> 1 & 0x3F80 | tag >> 2 & 0x1FC000 | tag >> 3 & 0xFE00000) + ((head[5] & 0x10) != 0 ? 10 : 0);
            in.skipNBytes(start - head.length);
            in.readFully(head, 0, 4);
            read = 4;
        }
        int header = fields.getInt(0);
        if (header >>> 21 != 0x7FF || (header >> 17 & 3) != 1) // no MPEG audio layer III frame
            return 0;
        int version = header >> 19 & 3;
        int rate = new int[]{44100, 48000, 32000, 0}[header >> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        boolean mono = (header >> 6 & 3) == 3;
        in.skipNBytes(4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17)) - read);
        int tag = in.readInt();
        if ((tag == 0x58696e67 || tag == 0x496e666f) && (in.readInt() & 1) != 0) // Xing or Info with the frame count
            return in.readInt() * (version == 3 ? 1152L : 576L) * 1000 / rate;
        int kbps = (version == 3 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
                : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0})[header >> 12 & 15];
        return size > 0 && kbps > 0 ? (size - start) * 8 / kbps : 0;
    }

    /** Length in milliseconds, 0 while unknown. */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Empty here; libVLC's release drops a reference and frees the native media once none is left.
     */
    @Override
    public void release() {
    }
}
