/*
 * Lets the user pick slideshow effect, interval and music, then start the show. Each setting comes
 * from a pair of index-aligned string arrays, display titles and stored values. Its current value
 * in default shared preferences selects both the parent row's description and the checked entry of
 * its radio group. Checking a sub-action finds which list holds its title, saves the value at the
 * same index under that setting's key, and refreshes the parent row. The Play button returns
 * RESULT_START_SLIDE_SHOW to the calling activity and finishes it.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;
import java.util.List;

public class SlideShowFragment extends BaseGuidedStepFragment {

    private Activity mActivity = null;
    /**
     * Display titles; the matching value list below holds the stored preference string at the same
     * index.
     */
    private List<String> mEffectList = null;
    private List<String> mTimeList = null;
    private List<String> mMusicList = null;

    private List<String> mEffectValueList = null;
    private List<String> mTimeValueList = null;
    private List<String> mMusicValueList = null;

    protected final String TAG = "SlideShowFragment";

    /**
     * Parent action ids, also used to find the row to refresh after a change; ACTION_PLAY_BTN_ID
     * is the button under the list.
     */
    public static final int ACTION_EFFECT_ID = 0;
    public static final int ACTION_TIME_ID = 1;
    public static final int ACTION_MUSIC_ID = 2;
    public static final int ACTION_PLAY_BTN_ID = 3;

    /**
     * Replaced in onCreateActions by the stored values; the initial strings equal the defaults
     * used when a key is missing.
     */
    private String mCrtEffect = "slide";
    private String mCrtTime = "slow";
    private String mCrtMusic = "none";

    public static final int RESULT_START_SLIDE_SHOW = 2;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the superclass builds the actions inside onCreate, and
        // onCreateActions reads resources through mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.photo_slideshow_header_title);
        Drawable icon = mActivity.getDrawable(R.drawable.ic_setting_slideshow);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        mEffectList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_effect));
        mTimeList = Arrays.asList(mActivity.getResources().getStringArray((R.array.pref_slide_show_time)));
        mMusicList = Arrays.asList(mActivity.getResources().getStringArray((R.array.pref_slide_show_music)));

        mEffectValueList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_effect_values));
        mTimeValueList = Arrays.asList(mActivity.getResources().getStringArray((R.array.pref_slide_show_time_values)));
        mMusicValueList = Arrays.asList(mActivity.getResources().getStringArray((R.array.pref_slide_show_music_values)));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Each stored value must exist in its value array, since its index picks the title, e.g. a
        // stored time equal to the second entry of pref_slide_show_time_values shows and checks
        // the second title of pref_slide_show_time.
        mCrtEffect = pref.getString("prefs_photo_slide_show_effect_key", "slide");
        mCrtTime = pref.getString("prefs_photo_slide_show_time_key", "slow");
        mCrtMusic = pref.getString("prefs_photo_slide_show_music_key", "none");

        // Each setting is added only when its title array has entries, keeping the row order
        // effect, time, music; unlike the other two, an empty effect list is not logged.
        if (mEffectList != null && !mEffectList.isEmpty()) {
            GuidedAction eff = createParentAction(ACTION_EFFECT_ID, R.string.photo_slideshow_effect_title, mEffectList.get(mEffectValueList.indexOf(mCrtEffect)));
            initSubActions(eff, mEffectList, mEffectValueList.indexOf(mCrtEffect));
            actions.add(eff);
        }
        if (mTimeList != null && !mTimeList.isEmpty()) {
            GuidedAction time = createParentAction(ACTION_TIME_ID, R.string.photo_slideshow_time_title, mTimeList.get(mTimeValueList.indexOf(mCrtTime)));
            initSubActions(time, mTimeList, mTimeValueList.indexOf(mCrtTime));
            actions.add(time);
        } else {
            DebugLog.log(TAG + " - mTimeList should't be null or empty");
        }
        if (mMusicList != null && !mMusicList.isEmpty()) {
            GuidedAction music = createParentAction(ACTION_MUSIC_ID, R.string.photo_slideshow_music_title, mMusicList.get(mMusicValueList.indexOf(mCrtMusic)));
            initSubActions(music, mMusicList, mMusicValueList.indexOf(mCrtMusic));
            actions.add(music);
        } else {
            DebugLog.log(TAG + " - mMusicList should't be null or empty");
        }
    }

    @Override public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_PLAY_BTN_ID).title(mActivity.getString(R.string.play)).build());
    }

    @Override public void onGuidedActionClicked(GuidedAction action) {

        super.onGuidedActionClicked(action);
        if (action.getId() == ACTION_PLAY_BTN_ID) {
            // Result code 2 tells the caller to start the slideshow; no intent data is attached.
            mActivity.setResult(RESULT_START_SLIDE_SHOW);
            mActivity.finish();
        }
    }

    @Override public boolean onSubGuidedActionClicked(GuidedAction subAction) {
        // A click that leaves the item checked returns true, which collapses the sub-action list;
        // otherwise false is returned and nothing is saved.
        if (subAction.isChecked()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = pref.edit();
            String title = subAction.getTitle().toString();
            // Titles are tested against the lists in the order effect, time, music, so a title
            // present in more than one list is saved only for the first that contains it.
            if (mEffectList.contains(title)) {
                editor.putString("prefs_photo_slide_show_effect_key", mEffectValueList.get(mEffectList.indexOf(subAction.getTitle().toString())));
                editor.apply();
                GuidedAction action = findActionById(ACTION_EFFECT_ID);
                action.setDescription(title);
                notifyActionChanged(findActionPositionById(ACTION_EFFECT_ID));
            } else if (mTimeList.contains(title)) {
                editor.putString("prefs_photo_slide_show_time_key", mTimeValueList.get(mTimeList.indexOf(title)));
                editor.apply();
                GuidedAction action = findActionById(ACTION_TIME_ID);
                action.setDescription(title);
                notifyActionChanged(findActionPositionById(ACTION_TIME_ID));
            } else if (mMusicList.contains(title)) {
                editor.putString("prefs_photo_slide_show_music_key", mMusicValueList.get(mMusicList.indexOf(title)));
                editor.apply();
                GuidedAction action = findActionById(ACTION_MUSIC_ID);
                action.setDescription(title);
                notifyActionChanged(findActionPositionById(ACTION_MUSIC_ID));
            }
            return true;
        }
        return false;
    }

    /**
     * All sub-actions share DEFAULT_CHECK_SET_ID, making each list a radio group; the entry at
     * defaultIndex starts checked and descriptions are left empty.
     */
    private void initSubActions(GuidedAction action, List<String> actionList, int defaultIndex) {
        List<GuidedAction> subActions = action.getSubActions();
        subActions.clear();
        for (int i=0; i < actionList.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(actionList.get(i))
                    .description("")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked((i == defaultIndex))
                    .build());
        }
    }

}
