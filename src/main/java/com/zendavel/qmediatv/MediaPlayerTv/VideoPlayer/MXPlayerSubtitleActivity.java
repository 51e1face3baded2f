/*
 * Hosts the subtitle settings screen by painting a dark window background and installing
 * MXPlayerSubtitleSettingFragment as the root guided step in the content view. The subtitle list
 * is kept in a static field so the subtitle fragments can reach it without passing it through the
 * intent. Callers must set it before this screen opens, or getSubtitleList returns null.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;

import java.util.ArrayList;

public class MXPlayerSubtitleActivity extends Activity {
    public static final String KEY_VIDEO_INFO = "video_info";
    public static final String KEY_VIDEO_RESUME_TIME = "video_resume_time";
    public static final String KEY_SELECTED_SUBTITLE_CHARSET = "key_selected_subtitle_charset";
    public static final String KEY_SELECTED_SUBTITLE_INDEX = "key_selected_subtitle_index";
    public static final String KEY_SELECTED_SUBTITLE_ENTRY = "key_selected_subtitle_entry";
    public static final String KEY_SERVER = "server";

    /**
     * Handed out by reference, so every fragment that holds this list sees edits that another
     * fragment makes to it in place.
     */
    private static ArrayList<SubtitleEntry> mSubtitleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(this, new MXPlayerSubtitleSettingFragment(), android.R.id.content);
    }

    public static void setSubtitleList(ArrayList<SubtitleEntry> crtSubtitleEntryList) {
        mSubtitleList = crtSubtitleEntryList;
    }

    public static ArrayList<SubtitleEntry> getSubtitleList() {
        return mSubtitleList;
    }

}
