/*
 * Downloads a file from a URL into a folder as a Callable that reports whether it succeeded. The
 * response body is streamed into deviceicon_tmp.db. Only when that file's size equals the
 * server-reported content length is it moved to deviceicon_dl.db, with its modified time set to
 * the current time. A cancel flag is polled after every chunk and makes the task return false. On
 * every exit, the finally block closes the output stream and removes the temp file.
 */
package com.zendavel.deviceicon.update;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class DownloadDatabaseTask implements Callable<Boolean> {
    public final String destFolderPath, url;
    /**
     * Volatile, so a write from another thread is seen by the read loop without locking; once
     * true, the next poll returns false.
     */
    volatile boolean isCancel = false;

    public DownloadDatabaseTask(String destFolderPath, String url) {
        this.destFolderPath = destFolderPath;
        this.url = url;
    }

    @Override
    public Boolean call() throws Exception {
        // Both files live in destFolderPath. The download goes to the temp name first, so an
        // interrupted transfer never replaces an existing deviceicon_dl.db.
        String tmpPath = destFolderPath + File.separator + "deviceicon_tmp.db";
        String dlPath = destFolderPath + File.separator + "deviceicon_dl.db";

        final File tmpFile = new File(tmpPath);
        File dlFile = new File(dlPath);
        FileOutputStream fOut = null;
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)downloadUrl.openConnection();
            // Connect and read timeouts are each 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
            connection.setConnectTimeout(10 * 60 * 1000);
            connection.setReadTimeout(10 * 60 * 1000);
            connection.connect();
            // getContentLength gives -1 when the server sends no length. No written file can have
            // that size, so such a download ends in false.
            final long fileSize = connection.getContentLength();
            if(tmpFile.exists())
                tmpFile.delete();
            InputStream in = connection.getInputStream();
            fOut = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8 * 1024];
            int count;
            while((count = in.read(buffer)) > 0) {
                fOut.write(buffer, 0, count);
                // Polled after each write of up to 8 KB. Returning here still passes through
                // finally, which closes the stream and deletes the partial temp file.
                if(isCancel)
                    return false;
            }
            if(isCancel)
                return false;
            fOut.flush();
            // Only a file whose byte count equals the reported length is promoted; otherwise the
            // temp file is deleted and false is returned.
            if(tmpFile.length() == fileSize) {
                if(dlFile.exists())
                    dlFile.delete();
                // Success needs either renameTo reporting true or the destination existing
                // afterwards.
                if(tmpFile.renameTo(dlFile) || dlFile.exists()) {
                    String lastModifiedAt = "";
                    if("".equals(lastModifiedAt)) {
                        // Formats the current time as yyyy/MM/dd HH:mm:ss. The Date(String)
                        // constructor below parses that form back into milliseconds for
                        // setLastModified.
                        lastModifiedAt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    } else {
                        String lastModifiedAtArr[] = lastModifiedAt.split(" ");
                        String datePart = lastModifiedAtArr[0];
                        String timePart = lastModifiedAtArr.length > 1 ? lastModifiedAtArr[1] : "";
                        lastModifiedAt = datePart.replaceAll("-", "/") + " " + timePart;
                    }
                    dlFile.setLastModified(new Date(lastModifiedAt).getTime());
                    Log.d("Device Icon", "Download file success");
                    return true;
                } else {
                    return false;
                }
            }
            // Size mismatch: the temp file is dropped and control falls through to the final
            // return false.
            tmpFile.delete();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (ConnectException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(fOut != null) {
                try {
                    fOut.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path. After a successful rename the temp file no longer exists, so
            // only partial or rejected downloads are removed here.
            if(tmpFile.exists())
                tmpFile.delete();
        }
        return false;
    }
}
