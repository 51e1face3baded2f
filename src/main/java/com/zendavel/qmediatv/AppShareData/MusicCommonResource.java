/*
 * Gathers static helpers shared by the music screens: feature checks against the server's music
 * app and firmware versions, cache file names built by SHA-256 hashing, duration formatting, cover
 * URL building, a track-number comparator and small list and ID utilities. checkAPPVersionSupport
 * combines the session's firmware string with version comparisons from the API wrapper and returns
 * 1, -14 or -1. The public static fields hold mutable settings, such as TURN_ON_RTT and the window
 * size, that any caller can read or change.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;

import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MusicCommonResource {
    /**
     * Feature IDs passed as the version argument of checkAPPVersionSupport; APPVERSION_MAX_SUPPORT
     * has no case there, so asking about it returns -1.
     */
    final static public int APPVERSION_43_NEW_PLAYLIST = 0;
    final static public int APPVERSION_MAX_SUPPORT = 1;
    final static public int APPVERSION_46_DLNA_AIRPLAY_SUPPORT = 2;
    final static public int APPVERSION_50_RTT_MP3_SUPPORT = 3;
    final static public int APPVERSION_32_RTT_FLV_SUPPORT = 4;
    final static public int APPVERSION_46_RTT_WAV_SUPPORT = 5;
    final static public int APPVERSION_42_FILE_OPERATION_SUPPORT = 6;
    final static public int APPVERSION_NAS_BLUETOOTH_SUPPORT = 7;
    final static public int APPVERSION_RATING_SUPPORT = 8;
    final static public int APPVERSION_SORTING_SUPPORT = 9;
    final static public int APPVERSION_FREQUENTLY_PLAY_SUPPORT = 10;
    final static public int APPVERSION_48_NEW_NAS_AUDIO_OUTPUT_SUPPORT = 11;
    final static public int APPVERSION_50_ADVANCED_SEARCH_SUPPORT = 12;
    final static public int APPVERSION_50_SMART_PLAYLIST_SUPPORT = 13;
    final static public int APPVERSION_50_FREQUENTLY_PLAY_USE_SPOTLIGHT_CGI_SUPPORT = 14;

    /**
     * The long cast on the first factor makes the whole product long arithmetic: 31 * 24 * 60 * 60
     * * 1000 = 2,678,400,000, which is past Integer.MAX_VALUE (2,147,483,647) and would overflow
     * in int.
     */
    final public static long MAXFILEAGE = (long) 31 * 24 * 60 * 60 * 1000; //24 hours * 31days * 60 minutes * 60 seconds * 1000 mill seconds

    final static public boolean DEFAULT_TURN_ON_RTT = true;
    /**
     * Twelve consecutive codes, 100 through 111, in ascending order; Arrays.asList gives a
     * fixed-size list, so add or remove on it throws UnsupportedOperationException.
     */
    final static public List<Integer> DEFAULT_SORT_LIST = Arrays.asList(100, 101,
                                                                        102, 103,
                                                                        104, 105,
                                                                        106, 107,
                                                                        108, 109,
                                                                        110, 111);

    /**
     * Mutable global copy of the default that callers may change at run time.
     */
    static public boolean TURN_ON_RTT = DEFAULT_TURN_ON_RTT;


    /**
     * Zero until a caller assigns the actual window size.
     */
    static public int WINDOW_WIDTH = 0;
    static public int WINDOW_HEIGHT = 0;
    static public boolean LOCAL_HTTP_SERVER_ON = true;

    /**
     * Hex SHA-256 of the link ID joined directly to the file name, so the same entry always maps
     * to the same cache name; a null entry throws NullPointerException.
     */
    public static String getCahceFileNameSha256(QCL_AudioEntry audiofile){
        return QCL_HashUtil.computeSha256HexString(audiofile.getLinkID() + audiofile.getFileName());
    }
    static public int checkAPPVersionSupport(QmediaStationApiWrapper qmediaApi, QCL_Session session, int version)
    {
        // -1 is also the result for a null argument, a null or empty firmware string, and any
        // version ID with no case below.
        int status = -1; //not support
        if(qmediaApi ==null || session ==null)
            return status;
        String fwVersion = session.getFirmwareVersion();
        if(fwVersion == null || fwVersion.isEmpty())
            return status;
        switch (version)
        {
            case APPVERSION_43_NEW_PLAYLIST:
            {
                // This case alone needs a strictly positive comparison result against "4.2"; the
                // other app checks accept zero as well.
                if (qmediaApi.checkMusicAppVersion("4.2") > 0) {
                    status = 1; //support
                } else {
                    status = -14; //Not support APP version
                }
                break;
            }
            case APPVERSION_46_DLNA_AIRPLAY_SUPPORT:
            {
                // Needs both the music app check against "4.8" and the firmware to pass
                // validNASFWversion against "4.2.0"; failing either gives -14.
                if ((qmediaApi.checkMusicAppVersion("4.8") >= 0) && fwVersion.equals("") == false) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                } else {
                    status = -14; //Not support APP version
                }
                break;
            }
            // These firmware-only cases ignore the music app version and test the session's
            // firmware against a minimum version string.
            case APPVERSION_50_RTT_MP3_SUPPORT:
            {
                if(fwVersion.equals("") == false )
                {
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.2",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                }else{
                    status = -14; //Not support APP version
                }
                break;
            }
            case APPVERSION_32_RTT_FLV_SUPPORT:
            {

                if(fwVersion.equals("") == false)
                {
                    if(QCL_FirmwareParserUtil.validNASFWversion("3.8.0",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                }else{
                    status = -14; //Not support NAS version
                }
                break;
            }
            case APPVERSION_46_RTT_WAV_SUPPORT:
            {

                if(fwVersion.equals("") == false)
                {
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.2",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                }else{
                    status = -14; //Not support NAS version
                }
                break;
            }
            case APPVERSION_42_FILE_OPERATION_SUPPORT:
            {

                if(fwVersion.equals("") == false)
                {
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                }else{
                    status = -14; //Not support NAS version
                }
                break;
            }
            case APPVERSION_NAS_BLUETOOTH_SUPPORT:
            {
                if((qmediaApi.checkMusicAppVersion("4.8") >= 0) && fwVersion.equals("") == false) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0",fwVersion)) {
                        status = 1; //support
                    }
                    else {
                        status = -14; //Not support APP version
                    }
                }
                else
                {
                    status = -14; //Not support APP version
                }
                break;
            }
            // The remaining cases test the music app version alone, except the rating, sorting and
            // frequently-play group, which also checks firmware against "4.0.0".
            case APPVERSION_50_ADVANCED_SEARCH_SUPPORT:
            {
                if((qmediaApi.checkMusicAppVersion("5.0") >= 0)) {
                    status = 1; //support
                }
                else
                {
                    status = -14; //Not support APP version
                }
                break;
            }
            // Both feature IDs fall through to one shared rule.
            case APPVERSION_50_SMART_PLAYLIST_SUPPORT:
            case APPVERSION_50_FREQUENTLY_PLAY_USE_SPOTLIGHT_CGI_SUPPORT:
            {
                if((qmediaApi.checkMusicAppVersion("5.0") >= 0)) {
                    status = 1; //support
                }
                else
                {
                    status = -14; //Not support APP version
                }
                break;
            }
            case APPVERSION_48_NEW_NAS_AUDIO_OUTPUT_SUPPORT:
            {
                if((qmediaApi.checkMusicAppVersion("4.8") >= 0)) {
                    status = 1; //support
                }
                else
                {
                    status = -14; //Not support APP version
                }
                break;
            }
            // All three IDs fall through to one shared rule.
            case APPVERSION_RATING_SUPPORT:
            case APPVERSION_SORTING_SUPPORT:
            case APPVERSION_FREQUENTLY_PLAY_SUPPORT:
            {
                if((qmediaApi.checkMusicAppVersion("4.2") >= 0) && fwVersion.equals("") == false) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0",fwVersion)) {
                        status = 1; //support
                    } else {
                        status = -14; //Not support NAS version
                    }
                }
                else
                {
                    status = -14; //Not support APP version
                }
                break;
            }
        }
        // 1 means supported and -14 means a version check failed.
        return status;
    }

    /**
     * Opens a connection to the entry's path as a URL and reads the length the server reports,
     * without reading the body.
     */
    public static long getServerFileSize(QCL_AudioEntry audiofile) {
        String filePath = audiofile.getPath();
        long length = 0;
        try {
            URL fileURL = new URL(filePath);
            URLConnection connection = fileURL.openConnection();
            // Connecting must finish within 3 seconds and each read within 10; a timeout surfaces
            // as SocketTimeoutException.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            connection.connect();
            DebugLog.log("statusready to get file length");
            // getContentLength returns -1 when the server sends no length or the length is above
            // Integer.MAX_VALUE.
            length = connection.getContentLength();
            DebugLog.log("file length:" + length);
        }catch (SocketException se){
            length = -1;
        }catch (SocketTimeoutException se){
            length = -1;
        }
        catch(FileNotFoundException fe){
            // Other failures are logged and leave length at 0, so 0 marks a failed lookup while -1
            // marks a network error or an unknown length.
            DebugLog.log(fe);
        }
        catch(MalformedURLException mle){
            DebugLog.log(mle);
        }catch (IOException ie){
            DebugLog.log(ie);
        }catch(Exception e){
            DebugLog.log(e);
        }

        return length;
    }

    /**
     * Total size of files under the app cache directory as counted by the helper, or 0 if counting
     * throws.
     */
    public static long getCacheFolderUsingSpace(Context ct) {
        //Calculate files, zips.
        File PhotoZipFile = QCL_StorageHelper.getCacheDirectory(ct);
        long tmpSize = 0;
        try {
            tmpSize = QCL_FileSizeConvert.getFileListSize(PhotoZipFile);
        }catch (Exception e){
            DebugLog.log(e);
            tmpSize = 0;
        }
        return tmpSize;
    }

    /**
     * Entries with a null or empty track number sort after numbered ones, and a non-numeric
     * value throws NumberFormatException.
     */
    public static class TrackNumberComparator implements Comparator<Object> {
        public int compare(Object ob1, Object ob2)
        {//Returns 1 if the first track number is bigger, -1 if smaller, otherwise 0.
            // Both arguments must be QCL_AudioEntry or ClassCastException is thrown. Track numbers
            // compare as integers, so "3" sorts before "12" although string order would put it
            // after; two blank numbers compare equal.
            QCL_AudioEntry fi1 = (QCL_AudioEntry)ob1;
            QCL_AudioEntry fi2 = (QCL_AudioEntry)ob2;
            String audioFi1 = fi1.getTrackNumber();
            String audioFi2 = fi2.getTrackNumber();
            int result = 0;

            if (audioFi1 != null && audioFi2 !=null && !audioFi1.equals("") && !audioFi2.equals("")) {
                if (Integer.parseInt(audioFi1) < Integer.parseInt(audioFi2)) {
                    result = -1;
                } else if (Integer.parseInt(audioFi1) > Integer.parseInt(audioFi2)) {
                    result = 1;
                }
            } else if ((audioFi1 == null || audioFi1.equals("")) != (audioFi2 == null || audioFi2.equals(""))) {
                result = (audioFi1 == null || audioFi1.equals("")) ? 1 : -1;
            }
            return result;
        }
    }

    /**
     * Appends "large" for high quality and always "imageThumb", so thumbnail names differ from
     * getCahceFileNameSha256's name for the same entry and small and large thumbnails differ from
     * each other; a null entry gives "".
     */
    public static String getCahceFileNameImageThumbSha256(QCL_AudioEntry audiofile, boolean highQuality){
        String cacheName = "";
        if (audiofile != null) {
            cacheName = QCL_HashUtil.computeSha256HexString(audiofile.getLinkID() + audiofile.getFileName() + (highQuality?"large":"") + "imageThumb");
        }
        return cacheName;
    }

    /**
     * Takes a duration in milliseconds as a decimal string.
     */
    public static String getTransformAudioDuration(String duration) {
        String result = "";
        // Null, empty or negative input gives "00:00"; a non-numeric string throws
        // NumberFormatException from parseInt.
        if (duration == null || duration.equals("") || Integer.parseInt(duration) < 0) {
            return "00:00";
        }

        int audioDuration = Integer.parseInt(duration);
        // Integer division drops the sub-second part: "3725999" gives 3725 seconds, that is 1
        // hour, 2 minutes and 5 seconds.
        int allSeconds = audioDuration/1000;
        int hours = allSeconds/3600;
        int minutes = (allSeconds/60)%60;
        int seconds = allSeconds%60;

            if (audioDuration == -1) {
                result = "--:--";
            } else {
                result = String.format("%02d:%02d", minutes, seconds);
            }

            // Hours are prefixed only when non-zero, so that example becomes "01:02:05" while
            // "59000" gives "00:59"; hours do not wrap, so 100 hours prints as "100:00:00".
            if (hours > 0) {
                result = String.format("%02d:", hours) + result;
            }

        return result;
    }

    public static String generateCoverUrl(QCL_Session session, QCL_FileItem fileItem, boolean largeThumb){
        if(fileItem == null)
            return "";
        String cache_uri = "";
        try {
            if (fileItem.isLocalFile()) {
                cache_uri = "file://" + fileItem.getPath() + "/" + fileItem.getName();
            } else if (fileItem instanceof QCL_AudioEntry) {
                cache_uri = ImageDisplayHelper.getMS_ImageUrl(session, (QCL_AudioEntry) fileItem, largeThumb);
            }
        }catch (Exception e){
            DebugLog.log(e);
            cache_uri = "";
        }
        return cache_uri;
    }

    /**
     * Same local-file rule as the session overload; for remote audio entries the music station API
     * comes from the shared QmediaShareResource singleton, and a null API leaves the result "".
     */
    public static String generateCoverUrl(Context context, QCL_FileItem fileItem, boolean largeThumb){
        if(fileItem == null)
            return "";
        String cache_uri = "";
        MusicStationAPI MSApi = null;

        try {
            if (fileItem.isLocalFile()) {
                cache_uri = "file://" + fileItem.getPath() + "/" + fileItem.getName();
            } else if (fileItem instanceof QCL_AudioEntry) {
                QmediaShareResource qsresource = QmediaShareResource.getSingletonObject();
                QmediaStationApiWrapper qmediaAPI = qsresource.getQMediaAPI(context);
                MSApi = qmediaAPI.getMusicStationAPI();
                QCL_AudioEntry audioItem = (QCL_AudioEntry) fileItem;
                if(MSApi != null) {
                    cache_uri =  MSApi.getImagePathUri(audioItem.getImagePath(), largeThumb);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            cache_uri = "";
        }
        return cache_uri;
    }

    /**
     * Sums the UTF-16 code units of text, e.g. "ab" gives 97 + 98 = 195; strings with the same
     * characters in any order, such as "ba", get the same ID, an empty string gives 0 and null
     * throws NullPointerException.
     */
    public static int generateNotificationID(String text){
        char[] the_string_array = text.toCharArray();
        int tmp = 0;
        for (char aThe_string_array : the_string_array) {
            tmp = tmp + aThe_string_array;
        }
        return tmp;
    }

    /**
     * Builds a new list with a copy, made by the QCL_AudioEntry copy constructor, of each entry
     * whose file type equals "music" exactly, case-sensitive; other entries are dropped and the
     * input list is only read.
     */
    public static ArrayList<QCL_AudioEntry> copyAudioList(ArrayList<QCL_AudioEntry> fileList){
        ArrayList<QCL_AudioEntry> lst = new ArrayList<>();
        for(int xx = 0; xx < fileList.size(); xx++){
            if( fileList.get(xx).getFileType().equals("music")){
                lst.add(new QCL_AudioEntry(fileList.get(xx)));
            }
        }
        return lst;
    }
}
