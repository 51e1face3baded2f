/*
 * Static helpers for browsing and playing videos from the station. They turn station values into
 * display text, build VideoInfo playlist items at a quality index chosen from preferences and the
 * station login info, and start either the built-in player or an external viewer. They also save
 * sort preferences under key groups chosen by which sort list holds a sort type.
 * mGetClassificationListTask and mClassificationList form a process-wide classification cache:
 * getClassificationList fills it through GetClassificationListAsyncTask, synchronous calls wait on
 * a pending task, and clear() drops both fields.
 */
package com.zendavel.qmediatv.AppShareData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Only static members, so the classification cache fields below are shared by every caller in the
 * process.
 */
public class VideoCommonResource {
    public static final int FILTER_NONE = -1;
    public static final int FILTER_MOVIE = 0;
    public static final int FILTER_TV_SHOW = 1;
    static public final int EMBADDED_SUBTITLE_INDEX_OFFSET  = 100;
    public final static String SESSION_EXTRA_INFO_APP_BUILD_NUM     = "APP_BUILD_NUM";

    /**
     * updateSortPreference uses membership in these lists to pick which preference keys to write.
     * Lists from Arrays.asList are fixed-size, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> MOVIE_SORT_LIST;
    public static final List<Integer> TVSHOW_SORT_LIST;
    public static final List<Integer> FOLDER_SORT_LIST;
    public static final List<Integer> DEFAULT_SORT_LIST;

    static
    {
        // The sorts variable is reassigned to a fresh array before each later list is built, so
        // each earlier Arrays.asList view keeps its own backing array unchanged.
        Integer [] sorts=new Integer[]{
                100,
                112,
                113,
                121,
                104,
                120,
                117,
                118,
                110
        };
        MOVIE_SORT_LIST = Arrays.asList(sorts);

        // Holds the first four codes of the movie list, in the same order.
        TVSHOW_SORT_LIST = Arrays.asList(new Integer[]{
                100,
                112,
                113,
                121
        });

        // Same codes as the default list, with 119 added in second place; the movie list instead
        // swaps 114 for 121.
        sorts=new Integer[]{
                100,
                119,
                112,
                113,
                114,
                104,
                120,
                117,
                118,
                110
        };
        FOLDER_SORT_LIST = Arrays.asList(sorts);

        sorts=new Integer[]{
                100,
                112,
                113,
                114,
                104,
                120,
                117,
                118,
                110
        };
        DEFAULT_SORT_LIST = Arrays.asList(sorts);
    }

    public static final int REQUEST_CODE_TO_MX_PLAYER = 1000;
    /**
     * Not final, so any code can reassign it, which changes how the no-dot case in
     * renameDownloadSubtitleToLocal builds names.
     */
    public static String SUBTITLE_SRT_EXTENSTION = ".srt";
    public static final String SUBTITLE_TMP_EXTENSION = "QNAPsubtitleTmp";
    public static final String VIDEO_STATION_SHOW_ALL_RESOLUTION_VERSION_LIMIT = "2.1.4";

    public static final String ACTIVITY_MX_PLAYER_PRO      = "com.mxtech.videoplayer.ActivityScreen";
    public static final String ACTIVITY_MX_PLAYER_AD       = "com.mxtech.videoplayer.ad.ActivityScreen";
    public static final String PACKAGE_MX_PLAYER_PRO    = "com.mxtech.videoplayer" +
      ".pro";
    public static final String PACKAGE_MX_PLAYER_AD    = "com.mxtech.videoplayer.ad";

    public static final String MX_PLAYER_RETURN_VALUE_PLAYBACK_COMPLETION = "playback_completion";

    /**
     * Values returned by getMXPlayerInstallStatus.
     */
    public static final int MX_PLAYER_INSTALLED_STATUS_NONE = 0;
    public static final int MX_PLAYER_INSTALLED_STATUS_PRO  = 1;
    public static final int MX_PLAYER_INSTALLED_STATUS_AD   = 2;

    /**
     * Non-null while an async fetch started by getClassificationList is pending; the task's
     * onPostExecute and clear() set it back to null.
     */
    private static GetClassificationListAsyncTask mGetClassificationListTask=null;
    /**
     * Starts empty, but clear() sets it to null, and getClassificationList returns whatever it
     * holds, so readers must handle null.
     */
    private static ArrayList<VSClassificationEntry> mClassificationList=new ArrayList<>();

    /**
     * Uses SUBTITLE_TMP_EXTENSION as the marker inserted into the name.
     */
    public static String renameDownloadSubtitleToLocal(String subtitleFileName){
        return renameDownloadSubtitleToLocal(subtitleFileName, SUBTITLE_TMP_EXTENSION);
    }

    /**
     * subtitleFileName must be non-null, since length() is called on it first. The marker is
     * placed just before the last extension, or a .srt extension is added when there is none.
     */
    public static String renameDownloadSubtitleToLocal(String subtitleFileName, String mode){
        String newFileName = "";
        DebugLog.log("renameDownloadSubtitleToLocal ori: "+subtitleFileName);
        int srcLength = subtitleFileName.length();
        // Example with mode "QNAPsubtitleTmp": "movie.en.srt" splits at the last dot into
        // "movie.en" and "srt", giving "movie.en.QNAPsubtitleTmp.srt". A trailing dot gives an
        // empty extension, so "a." becomes "a.QNAPsubtitleTmp.".
        if(subtitleFileName.lastIndexOf('.') != -1) {
            int extensionStartIndex = subtitleFileName.lastIndexOf('.') + 1;
            String extension = subtitleFileName.substring(extensionStartIndex , srcLength);
            int beforeStartIndex = subtitleFileName.lastIndexOf('.');
            String beforeExtension = subtitleFileName.substring(0 , beforeStartIndex);
            newFileName = beforeExtension + "." + mode + "." + extension;
        } else if(!subtitleFileName.endsWith(SUBTITLE_SRT_EXTENSTION)) {
            newFileName = subtitleFileName + "." + mode + SUBTITLE_SRT_EXTENSTION;
        } else {
            newFileName = subtitleFileName + "." + mode;
        }
        DebugLog.log("renameDownloadSubtitleToLocal new: "+newFileName);
        return newFileName;
    }

    /**
     * Builds one playlist item: the thumbnail URL and the stream URL both come from the current
     * video session, and the stream URL is picked by the quality index.
     */
    public static VideoInfo createVideoInfo(VideoEntry entry, int mediaQuality){
        VideoInfo info = null;
        String thumbnailURL = null;

        // A fresh result controller is passed on each call. When no session exists, the thumbnail
        // stays null and the quality lookup below gets a null session.
        QCL_Session defaultSession =  QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
        if(defaultSession != null) {
            thumbnailURL = ImageDisplayHelper.getVS_ImageUrl((QCL_Session) defaultSession, entry, true);
        }

        // The stream URL is this map's value for mediaQuality, and a key missing from the map
        // gives a null URL. The transcode flag is strict: 4096 gives false and 4097 gives true.
        HashMap<Integer, String> map = VideoDisplayHelper.getAvailableVideoQualityList(entry, defaultSession);
        // Quality indexes above 4096 are transcoded streams
        info = new VideoInfo(mediaQuality, mediaQuality > 4096?true:false, map.get(mediaQuality), thumbnailURL, entry);
        return  info;
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTimeToDate(long time){
        Date date = new Date(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sdf_date = sdf.format(date).toString();
        return sdf_date;
    }

    /**
     * Null or empty input is treated as 0. Text that Integer.parseInt rejects, such as "12.5",
     * prints the stack trace and leaves 0, giving "00:00".
     */
    public static String convertDuration(String duration){
        int int_duration=0;

        if(duration == null || duration.equals(""))
            duration = "0";
        try{
            int_duration = Integer.parseInt(duration);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        return convertDuration(int_duration);
    }

    /**
     * Seconds become mm:ss, with an hour part only when at least one hour is present. Example:
     * 3725 gives hour 1 and a remainder of 125, then min 2 and sec 5, so "02:05" becomes
     * "01:02:05"; 59 gives "00:59". Negative input is clamped to 0.
     */
    public static String convertDuration(int duration){
        long dur = duration;
        // In seconds
        if(dur<0)
            dur=0;
        long hour = dur >= 3600 ? dur / 3600 : 0;
        dur = dur - hour*3600;
        long min = dur / 60;
        if(min<0)
            min=0;
        if(hour<0)
            hour=0;
        long sec = dur - min * 60L;
        if(sec<0)
            sec=0;

        // Minutes and seconds below 10 are zero-padded to two digits.
        String str_sec = String.valueOf(sec);
        if(sec<10)
            str_sec = "0"+String.valueOf(sec);
        String str_min = String.valueOf(min);
        if(min<10)
            str_min = "0"+String.valueOf(min);

        String strDuration = str_min + ":" +str_sec;

        if(hour>0)
            strDuration = "0" + hour + ":" + strDuration;

        return  strDuration;
    }

    /**
     * size must be positive to get a unit; zero or negative returns a bare "0". Unit labels come
     * from string resources, ordered bytes to terabytes.
     */
    public static String readableFileSize(Context ctx, long size) {
        if(size <= 0) return "0";
        Resources res = ctx.getResources();
        String[] units = new String[]{res.getString(R.string.qcl_str_size_b), res.getString(R.string.qcl_str_size_kb), res.getString(R.string.qcl_str_size_mb), res.getString(R.string.qcl_str_size_gb), res.getString(R.string.qcl_str_size_tb)};
        // Computes floor(log base 1024 of size). Example: 1536 gives log10(1536)/log10(1024) ≈
        // 1.058, so 1, and 1536/1024 = 1.5 is formatted as "1.5" with the KB label. The pattern
        // keeps at most one decimal and uses the default locale's separators.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns 0 when pref_open_3rd_party is 2 or 3. Otherwise it returns the stored
     * pref_video_quality, which is forced to 0 by the station check below. When there is no
     * session or no VideoLoginInfo, the stored value is returned unchanged.
     */
    public static int getCrtQualityIndex(Context context){
        int qualityIndex = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        if ((settings.getInt("pref_open_3rd_party", 0) == 2)
                || (settings.getInt("pref_open_3rd_party", 0) == 3)) {
            qualityIndex = 0;
        }else {
            qualityIndex = settings.getInt("pref_video_quality", 0);
            QCL_Session defaultSession =  QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            if(defaultSession != null && defaultSession.getExtraInfo("VideoLoginInfo") != null){
                        VSStationInfo stationInfo = (VSStationInfo)defaultSession.getExtraInfo("VideoLoginInfo");
                        // Fall back to the original quality when the station cannot transcode in real time
                        if(stationInfo == null || !stationInfo.getRtTranscode().equalsIgnoreCase("TRUE") || stationInfo.getXRtt() != 1)
                            qualityIndex = 0;
            }
        }
        return qualityIndex;
    }

    /**
     * The overloads default the title to "" and the request code to -1. With -1, playVideo calls
     * startActivity instead of startActivityForResult.
     */
    public static void playVideo(final Activity activity, final VideoEntry entry, ArrayList<VideoEntry> entries) {
        playVideo(activity, entry, "", entries,-1);
    }

    public static void playVideo(final Activity activity, final VideoEntry entry, ArrayList<VideoEntry> entries, String title) {
        playVideo(activity, entry, title, entries,-1);
    }

    public static void playVideo(final Activity activity, final VideoEntry entry, ArrayList<VideoEntry> entries, int request_code) {
        playVideo(activity, entry, "", entries, request_code);
    }

    /**
     * The work runs on a new plain thread, so building a VideoInfo for every entry (session and
     * URL lookups) stays off the caller's thread. The player activity is started from that thread.
     */
    public static void playVideo(final Activity activity, final VideoEntry entry, final String title, final ArrayList<VideoEntry> entries, final int request_code) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                // A stored value of 1 hands playback to playVideoWithOtherApps, and no built-in
                // player intent is built.
                if(settings.getInt("pref_open_3rd_party", 0) == 1) {
                    playVideoWithOtherApps(activity, entry, entries);
                    return;
                }
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                ArrayList<VideoInfo> mInfoList = new ArrayList<VideoInfo>();
                // The quality index is read once and used for every entry. playing_index uses
                // VideoEntry.equals through indexOf and falls back to 0 when entry is not in the
                // list. With a null or empty list, the playlist holds only entry and no index
                // extra is set.
                if(entries != null && !entries.isEmpty()) {
                    int mediaQuality = getCrtQualityIndex(activity);
                    for(int i = 0 ; i < entries.size() ; i++)
                        mInfoList.add(createVideoInfo(entries.get(i), mediaQuality));
                    intent.putExtra("playing_index", entries.contains(entry)?entries.indexOf(entry):0);
                }else{
                    int mediaQuality = getCrtQualityIndex(activity);
                    mInfoList.add(createVideoInfo(entry, mediaQuality));
                }
                intent.putParcelableArrayListExtra("playlist", mInfoList);
                intent.putExtra("playing_list_title", title);
                // -1 is the sentinel for "no result wanted".
                if (request_code != -1) {
                    activity.startActivityForResult(intent, request_code);
                } else {
                    activity.startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * Opens the chosen entry's stream URL with ACTION_VIEW and the entry's MIME type. It also
     * builds a playlist and hands it to VideoPlayerFragment. getCrtQualityIndex is called again
     * for each entry, so the preferences are re-read on every pass.
     */
    public static void playVideoWithOtherApps(Context context, VideoEntry entry, ArrayList<VideoEntry> entries) {
        DebugLog.log("playVideoWithOtherApps");
        VideoInfo info = createVideoInfo(entry, getCrtQualityIndex(context));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.parse(info.getUrl());
        DebugLog.log("playVideoWithOtherApps entry.getMIME():"+entry.getMime());
        intent.setDataAndType(uri, entry.getMime());
        intent.putExtra("fromQvideo", true);
        intent.putExtra("waitMiniPlayerClose", true);
        final ArrayList<VideoInfo> mInfoList = new ArrayList<VideoInfo>();
        if(entries != null && !entries.isEmpty()) {
            for(int i = 0 ; i < entries.size() ; i++)
                mInfoList.add(createVideoInfo(entries.get(i), getCrtQualityIndex(context)));
            intent.putExtra("playing_index", entries.contains(entry)?entries.indexOf(entry):0);
        }else{
            mInfoList.add(info);
        }
        // The static setter is posted to the main looper because this method can run on
        // playVideo's worker thread. The post runs later, so it may land after startActivity
        // below.
        new Handler(Looper.getMainLooper()).post(() -> VideoPlayerFragment.setVideoInfoList(mInfoList));
        try {
            DebugLog.log("========= playWithOtherAPP startActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            // Toasts need a Looper thread, so the message is posted to the main thread rather than
            // shown from a possible worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast
                    .makeText(context,
                            R.string.application_not_available,
                            Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Writes the pair into every key group whose list contains sortType, so one call can update
     * several groups. Example: 100 is in all four lists, so all six key pairs are written. 121
     * writes api51 and api52, and 119 writes only api7. An unknown type writes nothing, and
     * apply() still runs. apply() saves asynchronously.
     */
    public static void updateSortPreference(Context context, int sortOrder, int sortType) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if(MOVIE_SORT_LIST.contains(sortType)){
            editor.putInt("VideoSortOrderPref-api51", sortOrder);
            editor.putInt("VideoSortTypePref-api51", sortType);
        }
        if(TVSHOW_SORT_LIST.contains(sortType)){
            editor.putInt("VideoSortOrderPref-api52", sortOrder);
            editor.putInt("VideoSortTypePref-api52", sortType);
        }
        if(FOLDER_SORT_LIST.contains(sortType)) {
            editor.putInt("VideoSortOrderPref-api7", sortOrder);
            editor.putInt("VideoSortTypePref-api7", sortType);
        }
        if(DEFAULT_SORT_LIST.contains(sortType)) {
            editor.putInt("VideoSortOrderPref-api50", sortOrder);
            editor.putInt("VideoSortTypePref-api50", sortType);
            editor.putInt("VideoSortOrderPref-api3", sortOrder);
            editor.putInt("VideoSortTypePref-api3", sortType);
            editor.putInt("VideoSortOrderPref-api6", sortOrder);
            editor.putInt("VideoSortTypePref-api6", sortType);
        }
        editor.apply();
    }

    /**
     * Only replaces the reference. A pending task is not cancelled, and its onPostExecute will
     * overwrite this list when it completes.
     */
    public static void setClassificationList(ArrayList<VSClassificationEntry> list){
        mClassificationList = list;
    }

    /**
     * In async mode, a new task is started and stored, and the current cache is returned at once;
     * it may be empty, stale or null. A task already stored is not cancelled. In sync mode, an
     * empty or null cache with no pending task runs a new task and blocks until it finishes. A
     * pending task is waited on through get(). A non-empty cache is returned as is. Exceptions
     * from get() are printed, and the cache is returned unchanged.
     */
    public static ArrayList<VSClassificationEntry> getClassificationList(Context ctx, boolean isAsync, Handler.Callback callback) {
        try {
            if(isAsync) {
                mGetClassificationListTask = new GetClassificationListAsyncTask(ctx, callback);
                mGetClassificationListTask.execute();
            } else {
                if((mClassificationList == null || mClassificationList.isEmpty()) && mGetClassificationListTask == null) {
                    // This task is not stored in the field. Its onPostExecute still runs later, so
                    // the callback fires even on this blocking path.
                    mClassificationList = new GetClassificationListAsyncTask(ctx, callback).execute().get();
                } else if (mGetClassificationListTask != null) {
                    mClassificationList = mGetClassificationListTask.get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mClassificationList;
    }

    /**
     * cancel(true) may interrupt the fetch thread. After this the cache is null, so the next
     * synchronous getClassificationList call fetches again.
     */
    public static void clear() {
        if (mGetClassificationListTask != null) {
            mGetClassificationListTask.cancel(true);
        }
        mGetClassificationListTask = null;
        mClassificationList = null;
    }

    /**
     * The pro package is checked first, so it wins when both are installed.
     */
    public static int getMXPlayerInstallStatus(Context context) {
        if (QCL_HelperUtil.isApplicationInstalled(context, PACKAGE_MX_PLAYER_PRO)) {
            return MX_PLAYER_INSTALLED_STATUS_PRO;
        } else if (QCL_HelperUtil.isApplicationInstalled(context, PACKAGE_MX_PLAYER_AD)) {
            return MX_PLAYER_INSTALLED_STATUS_AD;
        } else {
            return MX_PLAYER_INSTALLED_STATUS_NONE;
        }
    }

    /**
     * Returns a fresh list on each call, so callers may change it freely. The double-brace
     * anonymous subclass holds no outer instance because the method is static.
     */
    public static ArrayList<String> getCharSetList(){
        return new ArrayList<String>(){
            {
                add("UTF-8");
                add("UTF16-LE");//UTF16 ("UTF16-LE", "UTF16-BE")
                add("ISO-8859-4");//ISO 8859-4 ("Baltic")
                add("ISO-8859-13");
                add("ISO-8859-14");//ISO 8859-14 ("ISO 8859-14:1998")
                add("ISO-8859-2");//ISO 8859-2 ("Latin-2")
                add("CP936");//("Chinese", "EUC-CN", "CHINESE", "CN-GB", "MS936", "WINDOWS-936")
                add("GB18030");
                add("CP950");//("CP950", "WINDOWS-950", "MS950")
                add("BIG5");// BIG5 Chinese ("BIG5")
                add("ISO-8859-5");//ISO 8859-5 ("Cyrillic")
                add("Windows-1251");//Windows-1251 ("Windows-1251", "CP1251")
                add("KOI8-R");//KOI8-R ("KOI8-R", "KOI8R")
                add("ISO-8859-7");//ISO 8859-7 ("Greek")
                add("SJIS");//SHIFT-JIS ("SHIFT_JIS", "SJIS")
                add("EUC-JP");//EUC-JP ("EUC-JP", "EUCJP")
                add("ISO-2022-JP");//ISO-2022-JIS ("ISO-2022-JP", "ISO2022JP")
                add("EUC-KR");//EUC-KR ("EUC-KR", "EUCKR")
                add("ISO-8859-10");//ISO 8859-10 Nordic ("Latin-6")
                add("ISO-8859-16");//ISO 8859-16 ("ISO8859_16", "Latin-10")
                add("ISO-8859-3");//ISO 8859-3 ("Latin-3")
                add("TIS-620");//TIS-620 Thai ("TIS620")
                add("ISO-8859-9");//ISO 8859-9 Turkish ("Latin-5")
                add("Windows-1250");//Windows-1250 ("Windows-1250", "CP1250")
                add("Windows-1252");//Windows-1252 ("Windows-1252", "CP1252")
                add("ISO-8859-15");//ISO 8859-15 ("ISO-8859-15", "Latin-9")
            }
        };
    }

    /**
     * Matching is exact and case-sensitive. Every name in getCharSetList has a case here. Example:
     * "BIG5" gives the Traditional Chinese label followed by "(BIG5)". Unknown names come back
     * unchanged. A null charset throws, because switching on a null String throws
     * NullPointerException.
     */
    public static String composeFullCharSetName(Context context, String charset){
        switch (charset) {
            case "UTF-8":
            case "UTF16-LE":
                return context.getResources().getString(R.string.charset_unicode) +
                        "("+charset+")";
            case "CP936":
            case "GB18030":
                return context.getResources().getString(R.string.charset_schinese) +
                        "("+charset+")";
            case "CP950":
            case "BIG5":
                return context.getResources().getString(R.string.charset_tchinese) +
                        "("+charset+")";
            case "SJIS":
            case "ISO-2022-JP":
            case "EUC-JP":
                return context.getResources().getString(R.string.charset_jap) +
                        "("+charset+")";
            case "EUC-KR":
                return context.getResources().getString(R.string.charset_kor) +
                        "("+charset+")";
            case "ISO-8859-5":
            case "Windows-1251":
            case "KOI8-R":
                return context.getResources().getString(R.string.charset_cyrillic) +
                        "(" + charset + ")";
            case "ISO-8859-7":
                return context.getResources().getString(R.string.charset_greek) +
                        "("+charset+")";
            case "TIS-620":
                return context.getResources().getString(R.string.charset_thai) +
                        "("+charset+")";
            case "ISO-8859-9":
                return context.getResources().getString(R.string.charset_tur) +
                        "("+charset+")";
            case "ISO-8859-2":
            case "Windows-1250":
                return context.getResources().getString(R.string.charset_ceuro) +
                        "("+charset+")";
            case "ISO-8859-4":
            case "ISO-8859-13":
                return context.getResources().getString(R.string.charset_baltic) +
                        "("+charset+")";
            case "ISO-8859-10":
                return context.getResources().getString(R.string.charset_nordic) +
                        "("+charset+")";
            case "ISO-8859-3":
                return context.getResources().getString(R.string.charset_seuro) +
                        "("+charset+")";
            case "ISO-8859-14":
                return context.getResources().getString(R.string.charset_celtic) +
                        "("+charset+")";
            case "ISO-8859-16":
                return context.getResources().getString(R.string.charset_rom) +
                        "("+charset+")";
            case "ISO-8859-15":
            case "Windows-1252":
                return context.getResources().getString(R.string.charset_weuro) +
                        "("+charset+")";
            default:
                return charset;
        }
    }

    // Maps a video station subtitle type to the local subtitle entry type
    public static int transferToSubtitleEntryType(int type) {
        int subtitleEntryType;
        // 0, 1 and 2 pass through unchanged, 100 becomes 7, and any other value gives -1.
        switch (type) {
            case 0:
                subtitleEntryType = 0;
                break;
            case 1:
                subtitleEntryType = 1;
                break;
            case 2:
                subtitleEntryType = 2;
                break;
            case 100:
                subtitleEntryType = 7;
                break;
            default:
                subtitleEntryType = -1;
                break;
        }
        return subtitleEntryType;
    }

    /**
     * Fetches the list from the station in the background, then publishes it to the shared cache
     * on the main thread and reports the result through callback.
     */
    public static class GetClassificationListAsyncTask extends AsyncTask<Long, Void, ArrayList<VSClassificationEntry>> {
        public Context mContext;
        /**
         * May be null; the result is then only stored, never reported.
         */
        private Handler.Callback callback;

        public GetClassificationListAsyncTask(Context context, Handler.Callback cb) {
            mContext = context;
            callback = cb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ArrayList<VSClassificationEntry> doInBackground(Long... longs) {
            VideoStationAPI mVSAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getVideoStationAPI();
            return mVSAPI != null ? mVSAPI.getClassificationList(new QtsHttpCancelController()) : new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<VSClassificationEntry> vsClassificationEntries) {
            super.onPostExecute(vsClassificationEntries);
            if(!isCancelled()) {
                // A cancelled task leaves the cache alone.
                mClassificationList = vsClassificationEntries;
            }
            // Cleared before reporting, so a synchronous getClassificationList call after this
            // point sees no pending task.
            mGetClassificationListTask = null;
            if(mClassificationList != null) {
                int size = 0;
                for(VSClassificationEntry classificationEntry : mClassificationList) {
                    if(!classificationEntry.getIsHidden().equals("1"))
                        size++;
                }
                // Only a hidden flag exactly equal to "1" counts as hidden. Example: flags "1",
                // "0" and "" give a visible count of 2, so arg1 is 1.
                Message msg = Message.obtain();
                // -1 when no visible classification exists, 1 otherwise
                msg.arg1 = (size == 0) ? -1 : 1;

                // Called directly on the main thread from onPostExecute, not through a Handler;
                // its boolean return value is ignored.
                if(callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
