// Stand-in for libVLC's org.videolan.libvlc.Media: a media location with its options. No demuxer
// runs on the JVM, so a media reports no elementary tracks; parse() reads its length through the
// platform's MediaMetadataRetriever when that knows it (else it stays 0, unknown) and fails, as
// libVLC's input does, for a local file that is not there or an http(s) address that answers with
// an error or not at all.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Media implements IMedia {
    private final Uri mUri;
    private final List<String> mOptions = new ArrayList<>();
    private boolean mParsed = false;
    private boolean mParseResult = false;
    private long mDuration = 0;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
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
     * local file is not there or an http(s) address cannot be opened.
     */
    public boolean parse() {
        if (mParsed)
            return mParseResult;
        mParsed = true;
        mParseResult = true;
        String scheme = mUri.getScheme();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("file".equals(scheme)) {
                if (!new File(mUri.getPath()).isFile()) {
                    mParseResult = false;
                    return false;
                }
                retriever.setDataSource(mUri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                if (!canOpen()) {
                    mParseResult = false;
                    return false;
                }
                retriever.setDataSource(mUri.toString(), new HashMap<String, String>());
            } else {
                return true;
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null)
                mDuration = Long.parseLong(duration);
        } catch (RuntimeException e) {
            mDuration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /** Opens the address for its first byte: false when the server answers with an error or not at all. */
    private boolean canOpen() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Range", "bytes=0-0");
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Length in milliseconds, 0 while unknown. */
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void release() {
    }
}
