/*
 * Downloads one media item, described by a map, into the cache directory on its own thread unless
 * its cache file already exists. The map supplies FileType, LinkID, SongID, Extension, Path and
 * FileName. Audio items are cached as LinkID-SongID.Extension and others under LinkID alone. Data
 * is written to a temporary file first and moved into the cache only when its size matches the
 * server's content length. getCacheFilePath looks up an existing cache file without starting a
 * thread.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile;

import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class CacheFileThread extends Thread {
    private static final String TAG = "CacheFileThread2";

    private Context mContext;
    private HashMap<String, Object> mCacheFile;
    private QCL_File mDestFile;
    private int totalFileLengthBytes = 0;
    private String mCacheFilePath = "";

    public CacheFileThread(Context mContext, HashMap<String, Object> mCacheFile) {
        this.mContext = mContext;
        this.mCacheFile = mCacheFile;
        mDestFile = null;
    }

    /**
     * Only logs the outcome; the resulting file is kept in mDestFile.
     */
    @Override
    public void run() {
        boolean result = false;

        if (!isExist(mCacheFile)) {
            result = cacheFile(mCacheFile);
            if (result) {
                DebugLog.log("Cache file result: success");
            } else {
                DebugLog.log("Cache file result: failed");
            }
        }
    }

    /**
     * Success means downloadFilefromServer returned a file; any I/O error it catches yields false.
     */
    public boolean cacheFile(HashMap<String, Object> item) {
        return (downloadFilefromServer(mCacheFile) != null);
    }

    /**
     * Builds the same name the download uses, e.g. LinkID a1, SongID 7 and Extension mp3 give
     * a1-7.mp3, and records the path in mCacheFilePath when the file is present.
     */
    public boolean isExist(HashMap<String, Object> item) {
        QCL_File destFile;

        if (QmediaShareResource.isAudioType(item.get("FileType").toString())) {
            destFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), item.get("LinkID").toString() + '-' + item.get("SongID").toString() + '.' + item.get("Extension"));
        } else {
            destFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), item.get("LinkID").toString());
        }
        DebugLog.log("Cache file: " + item.get("FileName"));
        if (destFile.exists()) {
            DebugLog.log("Cache file exist");
            mCacheFilePath = destFile.getPath();
            return true;
        } else {
            DebugLog.log("Cache file does not exist");
            mCacheFilePath = "";
            return false;
        }
    }

    /**
     * Streams the Path URL in 16 KB reads into a temp file in the default temporary directory, so
     * a partial download never appears in the cache directory.
     */
    public File downloadFilefromServer(HashMap<String, Object> mCacheFile) {
        try {
            URL url = new URL(mCacheFile.get("Path").toString());
            URLConnection ucon = url.openConnection();
            ucon.connect();
            totalFileLengthBytes = ucon.getContentLength();

            InputStream input = ucon.getInputStream();
            if (input == null) {
                DebugLog.logE("Unable to create InputStream for mediaUrl: " + mCacheFile.get("Path").toString());
            }
            File outputDir = File.createTempFile("downloadingTmpMedia", ".dat");
            FileOutputStream output = new FileOutputStream(outputDir);
            byte data[] = new byte[16384];

            int count;
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            // getContentLength is -1 when the server sends no length or it exceeds int range, so
            // such a download never matches and its temp file is deleted.
            if (outputDir.length() == totalFileLengthBytes) {
                if (QmediaShareResource.isAudioType(mCacheFile.get("FileType").toString())) {
                    mDestFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), mCacheFile.get("LinkID").toString() + '-' + mCacheFile.get("SongID").toString() + '.' + mCacheFile.get("Extension"));
                } else {
                    mDestFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), mCacheFile.get("LinkID").toString());
                }
                // Commons IO moveFile throws an IOException when the destination already exists,
                // which the catch below turns into a null result.
                FileUtils.moveFile(outputDir, mDestFile);
            } else {
                if (outputDir.exists()) {
                    outputDir.delete();
                }

                if (mDestFile != null && mDestFile.exists()) {
                    mDestFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
            return null;
        } catch (MalformedURLException e) {
            DebugLog.log(e);
            return null;
        } catch (IOException e) {
            DebugLog.log(e);
            return null;
        }
        return mDestFile;
    }

    /**
     * Missing LinkID, SongID or Extension values become empty strings, so a map with only LinkID
     * a1 and Extension mp3 looks for a1-.mp3. Any exception while building the name is logged and
     * null is returned, as it is for a file that does not exist.
     */
    public static String getCacheFilePath(Context context, HashMap<String, Object> mCacheFile) {
        QCL_File destFile = null;

        try {
            if (QmediaShareResource.isAudioType(mCacheFile.get("FileType").toString())) {
                String linkID = "";
                String songID = "";
                String extension = "";

                if (mCacheFile != null) {
                    if (mCacheFile.get("LinkID") != null)
                        linkID = mCacheFile.get("LinkID").toString();
                    if (mCacheFile.get("SongID") != null)
                        songID = mCacheFile.get("SongID").toString();
                    if (mCacheFile.get("Extension") != null)
                        extension = mCacheFile.get("Extension").toString();
                }

                destFile = new QCL_File(context, QmediaShareResource.getAvailableCacheDir(context).getPath(), linkID + '-' + songID + '.' + extension);
            } else {
                destFile = new QCL_File(context, QmediaShareResource.getAvailableCacheDir(context).getPath(), mCacheFile.get("LinkID").toString());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        if (destFile != null && destFile.exists()) {
            return destFile.getPath();
        } else {
            return null;
        }
    }
}
