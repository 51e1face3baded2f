/*
 * Builds streaming URLs and display labels for the quality levels of a video, and converts between
 * labels, integer quality keys and pixel heights. getAvailableVideoQualityList and
 * getResolutionNameList walk the same six qualities in the same order: first the qualities the
 * entry reports as stored, then, if the session allows real-time transcoding, all six again.
 * getResolutionStringIndex turns a label back into the key used by the URL map. Keys are 0 for the
 * default stream, 1 to 6 for stored qualities and 4097 to 4102 for real-time ones; the class also
 * formats durations.
 */
package com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.videolan.libvlc.util.AndroidUtil;

public class VideoDisplayHelper {

    /**
     * The scheme is https only when the server's SSL setting is the string "1". Real-time URLs
     * pass the lowercased quality as s and add rt=1, while stored ones pass it as vt, so "720P"
     * becomes s=720p or vt=720p.
     */
    public static String convertPlayUrl(QCL_Session m_session, VSMediaEntry mediaEntry, String quality, boolean isRealTime) {
        String httpPrefix = "http";
        if (m_session.getServer().getSSL().equals("1")) {
            httpPrefix += "s";
        }
        if( isRealTime ) {
            String _url = httpPrefix+String.format("://%s:%s/video/api/video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone", m_session.getServerHost(), m_session.getPortInt(), mediaEntry.getMediaId(), quality.toLowerCase(), m_session.getSid());
            // Original sends no s parameter at all: the "&s=original" fragment built above is cut
            // out of the URL.
            if( quality.equals("Original") ) {
                _url = _url.replace("&s="+quality.toLowerCase(), "");
            }
            return _url;
        }
        return httpPrefix + String.format("://%s:%s/video/api/video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone", m_session.getServerHost(), m_session.getPortInt(), mediaEntry.getMediaId(), quality.toLowerCase(), m_session.getSid());
    }

    /**
     * Returns null for a null or empty string. Strings with an http, https or file scheme go to
     * libVLC's AndroidUtil as locations, and anything else is treated as a file path.
     */
    public static Uri getMediaUri(String url) {
        if( TextUtils.isEmpty(url) ) {
            return null;
        }

        if( url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") ) {
            return AndroidUtil.LocationToUri(url);
        }

        return AndroidUtil.PathToUri(url);
    }

    /**
     * Keys encode quality and mode, so stored 720P is 0+4=4 and its real-time form is 4096+4=4100.
     * The loop runs at most twice, and the second pass adds all six qualities whatever the entry's
     * flags say.
     */
    public static HashMap<Integer, String> getAvailableVideoQualityList(VSMediaEntry mediaBean, QCL_Session m_Session) {
        HashMap<Integer, String> videoList = new HashMap<Integer, String>();
        int idx;
        boolean rt = false;
        String play_url;
        do {
            idx = rt ? 4096 : 0;
            if (mediaBean.isHasV240p() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "240P", rt);
                videoList.put(idx + 1, play_url);
            }
            if (mediaBean.isHasV360p() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "360P", rt);
                videoList.put(idx + 2, play_url);
            }
            if (mediaBean.isHasV480p() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "480P", rt);
                videoList.put(idx + 3, play_url);
            }
            if (mediaBean.isHasV720p() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "720P", rt);
                videoList.put(idx + 4, play_url);
            }
            if (mediaBean.isHasV1080p() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "1080P", rt);
                videoList.put(idx + 5, play_url);
            }
            if (mediaBean.isHasVoriginalRTT() || rt) {
                play_url = convertPlayUrl(m_Session, mediaBean, "Original", rt);
                videoList.put(idx + 6, play_url);
            }
            // After the second pass this break ends the loop; if transcoding is off, rt stays
            // false and the while condition stops after one pass.
            if (rt) break;
            if (m_Session.isRtTranscode())
                rt = true;
        } while (rt);

        // Key 0 always holds the non-real-time "default" URL, whatever qualities were found.
        play_url = convertPlayUrl(m_Session, mediaBean, "default", false);
        videoList.put(0, play_url);
        return videoList;
    }

    /**
     * Produces labels in the same order and under the same conditions as the keys of
     * getAvailableVideoQualityList. Real-time labels carry the localized transcoding note in
     * parentheses, and "default" is always last.
     */
    public static ArrayList<String> getResolutionNameList(Context context, VSMediaEntry mediaBean, QCL_Session m_Session) {
        ArrayList<String> videoList = new ArrayList<String>();
        String realTimeTranscoding = "("+context.getString(R.string.str_rule_video_quality_realtime_transcoding)+")";
        boolean rt = false;
        do {
            if (mediaBean.isHasV240p() || rt) {
                videoList.add("240P"+(rt?realTimeTranscoding:""));
            }
            if (mediaBean.isHasV360p() || rt) {
                videoList.add("360P"+(rt?realTimeTranscoding:""));
            }
            if (mediaBean.isHasV480p() || rt) {
                videoList.add("480P"+(rt?realTimeTranscoding:""));
            }
            if (mediaBean.isHasV720p() || rt) {
                videoList.add("720P"+(rt?realTimeTranscoding:""));
            }
            if (mediaBean.isHasV1080p() || rt) {
                videoList.add("1080P"+(rt?realTimeTranscoding:""));
            }
            if (mediaBean.isHasVoriginalRTT() || rt) {
                // This label is "Original", which getResolutionStringIndex maps to key 6.
                videoList.add("Original"+(rt?realTimeTranscoding:""));
            }
            if(rt) break;
            if (m_Session.isRtTranscode()) rt = true;
        } while (rt);

        videoList.add("default");
        return videoList;
    }

    /**
     * Reverses getResolutionNameList, so "720P" gives 4 and "720P" plus the transcoding suffix
     * gives 4100. Unknown labels, including "default", give 0 even with the suffix, because the
     * default branch resets idx.
     */
    public static int getResolutionStringIndex(Context context, String resolution) {
        int idx = 0;
        String realTimeTranscoding = "("+context.getString(R.string.str_rule_video_quality_realtime_transcoding)+")";
        String newResolution = new String(resolution);
        boolean rt = false;
        if(newResolution.contains(realTimeTranscoding)) {
            newResolution = resolution.replace(realTimeTranscoding, "");
            rt = true;
        }
        idx = rt?4096:0;
        switch (newResolution) {
            case "240P":
                idx += 1;
                break;
            case "360P":
                idx += 2;
                break;
            case "480P":
                idx += 3;
                break;
            case "720P":
                idx += 4;
                break;
            case "1080P":
                idx += 5;
                break;
            case "Original":
                idx += 6;
                break;
            default:
                idx = 0;
                break;
        }
        return idx;
    }

    /**
     * Negative input is formatted by its magnitude, and sub-second remainders are dropped.
     * Example: 3723000 ms becomes 3723 s, giving sec 3, min 2 (62 % 60) and hour 1.
     */
    public static String millisToText(Context context, long millis) {
        String time;
        long milliseconds = Math.abs(millis);

        milliseconds /= 1000;
        int sec = (int) (milliseconds % 60);
        milliseconds /= 60;
        int min = (int) (milliseconds % 60);
        milliseconds /= 60;
        int hour = (int) milliseconds;

        DecimalFormat zerofill_format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        zerofill_format.applyPattern("00");
        // With a context, each non-zero part is followed by its localized unit string and a space,
        // so 0 ms gives "". Without a context, minutes and seconds are zero-padded and the hour
        // gets a leading "0", giving "01:02:03".
        if(context != null) {
            time = "";
            if (milliseconds > 0) {
                time += hour + context.getString(R.string.tv_video_info_hour) + " ";
            }
            if (min > 0) {
                time += min + context.getString(R.string.tv_video_info_minute) + " ";
            }
            if (sec > 0) {
                time += sec + context.getString(R.string.tv_video_info_second) + " ";
            }
        } else {
            time = "";
            String e_sec = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);
            String e_min = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
            time = e_min + ":" + e_sec;
            time = "0" + hour + ":" + time;
        }
        return time;
    }

    /**
     * Converts quality keys 1 to 5 into heights, so 4 gives 720. Key 0, Original (6), real-time
     * keys and any other value give 0.
     */
    public static int transferVideoResolutionDefineToReal(int resolutionDefine) {
        int realResolution = 0;
        switch (resolutionDefine) {
            case 0:
                realResolution = 0;
                break;
            case 1:
                realResolution = 240;
                break;
            case 2:
                realResolution = 360;
                break;
            case 3:
                realResolution = 480;
                break;
            case 4:
                realResolution = 720;
                break;
            case 5:
                realResolution = 1080;
                break;
        }
        return realResolution;
    }


}
