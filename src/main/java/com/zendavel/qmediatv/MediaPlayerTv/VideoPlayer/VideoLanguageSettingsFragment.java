/*
 * Hosts a leanback settings screen where a TV viewer picks the subtitle, audio track, font size,
 * text color, charset and time shift for one video. Some choices are stored in default
 * SharedPreferences, and others travel back through the host activity's Intent extras. The outer
 * fragment builds every page through buildPreferenceFragment, passing the media id, an XML
 * resource and a root key as arguments. It routes nested screens either to VideoPrefFragment or to
 * SearchSubtitlePrefFragment, and both reach the outer fragment's video entry, subtitle list and
 * update methods through one shared Bridge. setVideoMedia and setSubtitleList should run before
 * the first page is built; otherwise the media id is empty and the subtitle list is not shown.
 * Pressing back on the root page finishes the activity with a result carrying the time-shift value
 * and the restart flag.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.zendavel.qmediatv.Widget.TimeShiftPreference;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * Acts as the DialogPreference.TargetFragment for its pages, so dialog preferences resolve their
 * keys through findPreference below.
 */
public class VideoLanguageSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    /**
     * isSameFragment and the D-pad branch of dispatchKeyEvent look up the visible page by this
     * tag; when no fragment carries it, both treat the page as not matching.
     */
    private final String LEANBACK_PREFERENCE_FRAGMENT_TAG = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    /**
     * Prefixes ending in "-" get the media id appended, giving one SharedPreferences key per
     * video, e.g. media id "abc" gives "VideoSubtitlePref-abc"; the font size and text color keys
     * have no suffix and apply to every video.
     */
    public static final String VIDEO_SUBTITLE_PREF = "VideoSubtitlePref-";
    public static final String VIDEO_AUDIO_PREF = "VideoAudioPref-";
    public static final String VIDEO_FONT_SIZE_PREF = "subtitles_size";
    public static final String VIDEO_TEXT_COLOR_PREF = "subtitles_color";
    public static final String VIDEO_CHARSET_PREF = "VideoCharsetPref-";
    public static final String VIDEO_TIME_SHIFT_PREF = "VideoTimeShiftPref-";
    /**
     * Key of the TimeShiftPreference child, which dispatchKeyEvent looks up to press its plus and
     * minus buttons.
     */
    private static final String VIDEO_TIME_SHIFT_SUB_PREF = "VideoTimeShiftSubPref";
    /**
     * A child page puts this summary into the activity Intent; the parent page's onResume applies
     * it and then removes it, so it is shown exactly once.
     */
    private static final String KEY_NEW_SUBTITLE_SUMMARY = "newSubtitleSummary";
    private static final String KEY_NEW_TEXT_COLOR_SUMMARY = "newTextColorSummary";
    /**
     * Argument keys written by buildPreferenceFragment and read back in each page's
     * onCreatePreferences.
     */
    private static final String KEY_MEDIA_ID = "MediaId";
    private static final String KEY_PREFERENCE_RES = "preferenceResource";

    /**
     * findPreference resolves keys against the fragment at the top of this stack.
     */
    private final Stack<Fragment> mFragments = new Stack<>();
    /**
     * Baseline font size and text color, captured through the Bridge whenever a page with those
     * preferences is built and compared by checkIfNeedRestartVlc; the constructor defaults match
     * the defaults used when reading the preferences.
     */
    private String mOriFontSizeValue, mOriTextColorValue;
    /**
     * One Bridge instance handed to every child page, so all of them share this fragment's state.
     */
    private Bridge mBridge;
    private VSMediaEntry mVideoEntry = null;
    private ArrayList<SubtitleEntry> mSubtitleEntryList = null;

    public VideoLanguageSettingsFragment(){
        super();
        mOriFontSizeValue = "16";
        mOriTextColorValue = "16777215";
        mBridge = new Bridge();
    }

    /**
     * The nested fragment classes are static and cannot reach this instance directly, so this
     * inner class exposes the outer fields and methods they need.
     */
    private class Bridge{

        /**
         * Returns the outer list reference itself; DownloadSearchSubtitleTask clears and refills
         * it in place, so later pages see the rebuilt list.
         */
        public ArrayList<SubtitleEntry> getSubtitleEntryList(){
            return mSubtitleEntryList;
        }

        public VSMediaEntry getVideoEntry(){
            return mVideoEntry;
        }

        /**
         * Used by DownloadSearchSubtitleTask to pop the settings back stack once a download
         * finishes.
         */
        public FragmentManager getChildFragmentManager(){
            return VideoLanguageSettingsFragment.this.getChildFragmentManager();
        }

        /**
         * Called from VideoPrefFragment.onCreatePreferences, so the baseline is reset to the
         * stored value each time a page with the font size preference is created.
         */
        public void setOriFontSizeValue(String fontSizeValue){
            VideoLanguageSettingsFragment.this.mOriFontSizeValue = fontSizeValue;
        }

        public void setOriTextColor(String hexColor){
            VideoLanguageSettingsFragment.this.mOriTextColorValue = hexColor;
        }

        public void updateSelectedSubtitleIndex(Activity activity, String mediaId, SubtitleEntry _subtitleList, int _index) {
            VideoLanguageSettingsFragment.this.updateSelectedSubtitleIndex(activity, mediaId, _subtitleList, _index);
        }

        public void updateSelectedTextColorIndex(Activity activity, int _index) {
            VideoLanguageSettingsFragment.this.updateSelectedTextColorIndex(activity, _index);
        }

        public void checkIfNeedRestartVlc(){
            VideoLanguageSettingsFragment.this.checkIfNeedRestartVlc();
        }
    }

    /**
     * No fragment-based preferences are opened here; returning false leaves them unhandled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        return false;
    }

    /**
     * The root page gets a null root key, so the whole prefs_video_language XML is inflated;
     * isSameFragment(null) later recognises this page for back handling.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
        PreferenceFragment frag = new VideoPrefFragment();
        ((VideoPrefFragment)frag).setBridge(mBridge);
        startPreferenceFragment(buildPreferenceFragment(frag,R.xml.prefs_video_language,null));
    }

    /**
     * Picks the page class by the screen's key; the init methods renamed these keys, while the
     * root passed on is the original XML key (a string resource), which setPreferencesFromResource
     * needs because it inflates the XML afresh.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        PreferenceFragment frag = null;
        // Prefix match, because initSubtitlePreferenceScreen set this screen's key to
        // VIDEO_SUBTITLE_PREF plus the media id.
        if(preferenceScreen.getKey().startsWith(VIDEO_SUBTITLE_PREF)){
            frag = new VideoPrefFragment();
            ((VideoPrefFragment)frag).setBridge(mBridge);
            startPreferenceFragment((buildPreferenceFragment(frag, R.xml.prefs_video_language, getResources().getString(R.string.tv_subtitle))));
        }else if(preferenceScreen.getKey().equals(getActivity().getString(R.string.subtitle_name_online_search))){
            // The online-search entry is a nested screen whose key initSubtitlePreferenceScreen
            // set to this same display string, so an exact match finds it.
            frag = new SearchSubtitlePrefFragment();
            ((SearchSubtitlePrefFragment)frag).setBridge(mBridge);
            startPreferenceFragment((buildPreferenceFragment(frag,R.xml.prefs_video_search_subtitle,getActivity().getString(R.string.subtitle_name_online_search))));
        }else if(preferenceScreen.getKey().startsWith(VIDEO_TEXT_COLOR_PREF)){
            frag = new VideoPrefFragment();
            ((VideoPrefFragment)frag).setBridge(mBridge);
            startPreferenceFragment((buildPreferenceFragment(frag, R.xml.prefs_video_language, getResources().getString(R.string.text_color))));
        }else if(preferenceScreen.getKey().startsWith(VIDEO_TIME_SHIFT_PREF)){
            frag = new VideoPrefFragment();
            ((VideoPrefFragment)frag).setBridge(mBridge);
            startPreferenceFragment((buildPreferenceFragment(frag, R.xml.prefs_video_language, getResources().getString(R.string.time_shift))));
        }
        // Returns true for every key, reporting the screen as handled even when no branch matched.
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return ((PreferenceFragment) mFragments.peek()).findPreference(key);
    }

    /**
     * When no video entry has been set, the media id is the empty string, so per-media keys end up
     * as the bare prefix, e.g. "VideoAudioPref-".
     */
    private PreferenceFragment buildPreferenceFragment(PreferenceFragment fragment, int preferenceResId, String root) {
        String mediaId = "";
        if(mVideoEntry != null){
            mediaId = mVideoEntry.getMediaId();
        }
        Bundle args = new Bundle();
        // A null root makes the page inflate the full resource; a non-null root limits it to the
        // nested screen with that key.
        args.putString(PreferenceFragment.ARG_PREFERENCE_ROOT, root);
        args.putString(KEY_MEDIA_ID, mediaId);
        args.putInt(KEY_PREFERENCE_RES, preferenceResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when the visible page is a VideoPrefFragment whose root argument equals
     * rootKey, with two nulls counted as equal; a SearchSubtitlePrefFragment never matches. For
     * example, the root page matches null and the time-shift page matches the time_shift string.
     */
    private boolean isSameFragment(String rootKey)
    {
        boolean flag = false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(LEANBACK_PREFERENCE_FRAGMENT_TAG);
        if(fragment != null && fragment.getArguments() != null)
        {
            String root = fragment.getArguments().getString(PreferenceFragment.ARG_PREFERENCE_ROOT);
            boolean isVideoPrefFragment = fragment instanceof VideoPrefFragment;
            DebugLog.log("root:" + root + ", isVideoPrefFragment:" + isVideoPrefFragment);

            if(root == null && rootKey == null && isVideoPrefFragment)
            {
                flag = true;
            } else if(root != null && root.equals(rootKey)&&isVideoPrefFragment)
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns whether the event was consumed: back key-up on the root page ends the activity, and
     * left/right key-down on the time-shift page changes the shift; every other event returns
     * false.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        boolean isConsumed = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            if(isSameFragment(null)) {
                // The activity's Intent acts as shared scratch state across pages; only the
                // time-shift value is copied into the result, defaulting to 0 when never set.
                Intent intent = getActivity().getIntent();
                Intent newIntent = new Intent();
                newIntent.putExtra("time_shift_value", intent.getFloatExtra("time_shift_value", 0));
                // is_need_restart is written or removed by checkIfNeedRestartVlc whenever the font
                // size or text color changes.
                if(intent != null && intent.getBooleanExtra("is_need_restart", false)) {
                    // result code asking the player to restart VLC
                    getActivity().setResult(100, newIntent);
                } else {
                    getActivity().setResult(Activity.RESULT_OK, newIntent);
                }
                getActivity().finish();
                isConsumed = true;
            }
        }else if(event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) &&
                isSameFragment(getResources().getString(R.string.time_shift))){
            // The time-shift page is the fragment under the leanback tag; its TimeShiftPreference
            // was added with VIDEO_TIME_SHIFT_SUB_PREF in initTimeShiftPreferenceScreen.
            PreferenceFragment frag = (PreferenceFragment)getChildFragmentManager().findFragmentByTag(LEANBACK_PREFERENCE_FRAGMENT_TAG);
            TimeShiftPreference timeShiftPreference = (TimeShiftPreference)frag.findPreference(VIDEO_TIME_SHIFT_SUB_PREF);
            float val;
            Intent intent = getActivity().getIntent();
            // The value is read from the Intent, adjusted and written back, so presses accumulate:
            // starting at 0.3, one LEFT gives about 0.2 and two RIGHTs from 0 give about 0.2.
            val = intent.getFloatExtra("time_shift_value", 0);
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    val -= 0.1f;
                    timeShiftPreference.clickMinusButton();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    val += 0.1f;
                    timeShiftPreference.clickPlusButton();
                    break;
            }
            if(timeShiftPreference != null) {
                // "%.1f" rounds to one decimal, which hides the float drift from repeated 0.1f
                // steps; String.format uses the default locale, so the separator may be a comma.
                timeShiftPreference.setTitle(String.format("%.1f", val));
            }
            // Storing the value back in the activity Intent is what lets onResume and the back
            // handler read the current shift.
            intent.putExtra("time_shift_value", val);
            getActivity().setIntent(intent);
            isConsumed = true;
        }
        return isConsumed;
    }

    /**
     * Builds every page from prefs_video_language; which preferences exist depends on the root
     * key, and onCreatePreferences fills in only the ones it finds.
     */
    public static class VideoPrefFragment extends LeanbackPreferenceFragment {

        private Bridge m_Bridge;
        /**
         * Radio index i maps to subtitle entry i, which holds while the online-search entry, which
         * gets no radio, comes after all other entries, as DownloadSearchSubtitleTask arranges.
         */
        private ArrayList<SubtitleEntry> m_SubtitleEntryList;
        private VideoLanguageSettingsActivity m_Activity;
        private int m_SelSubtitleEntryIndex;
        private ArrayList<VideoEmbeddedAudioEntry> m_AudioTrackList;
        private ArrayList<RadioPreference> m_SubtitlePrefList;
        private ArrayList<RadioPreference> m_TextColorPrefList;
        private String m_MediaId;
        /**
         * Time shift read from the Intent when the page is built.
         */
        private float m_CrtTimeShiftValue;

        public VideoPrefFragment(){
            m_Bridge = null;
            m_Activity = null;
            m_SelSubtitleEntryIndex = 0;
            m_AudioTrackList = new ArrayList<>();
            m_SubtitlePrefList = new ArrayList<>();
            m_TextColorPrefList = new ArrayList<>();
            m_MediaId = "";
            m_CrtTimeShiftValue = 0;
        }

        /**
         * Sets the summary to the label whose entry value equals newValue, e.g. values
         * ["12","16","20"] and newValue "20" give entries[2]; returning true lets the preference
         * keep the value.
         */
        private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    if (listPreference.getEntryValues() != null) {
                        for (int i = 0; i < listPreference.getEntryValues().length; i++) {
                            if (listPreference.getEntryValues()[i].equals(newValue)) {
                                preference.setSummary(listPreference.getEntries()[i]);
                            }
                        }
                    }
                    // Font size
                    if (listPreference.getKey().equals(VIDEO_FONT_SIZE_PREF)) {
                        // The value is written before the restart check because
                        // checkIfNeedRestartVlc reads SharedPreferences, and the library only
                        // stores the new value after this listener returns.
                        listPreference.setValue((String) newValue);
                        m_Bridge.checkIfNeedRestartVlc();
                    }
                }
                return true;
            }
        };

        @Override
        public void onAttach(Context context){
            super.onAttach(context);
            // A page created without setBridge, such as one rebuilt through the no-argument
            // constructor, recovers the Bridge from its parent.
            if (m_Bridge == null && getParentFragment() instanceof VideoLanguageSettingsFragment)
                m_Bridge = ((VideoLanguageSettingsFragment) getParentFragment()).mBridge;
            // The host activity has to be a VideoLanguageSettingsActivity, or this cast throws.
            m_Activity = (VideoLanguageSettingsActivity) getActivity();
        }

        /**
         * Only delegates; the Context overload above does the setup.
         */
        @Override
        public void onAttach(Activity activity){
            super.onAttach(activity);
        }

        /**
         * Relies on onAttach having set m_Activity and m_Bridge; each block below runs only when
         * its preference is present on the page being built.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            m_MediaId = getArguments().getString(KEY_MEDIA_ID, "");
            String value = getArguments().getString(ARG_PREFERENCE_ROOT, null);
            int preferenceResId = getArguments().getInt(KEY_PREFERENCE_RES);
            if (value == null) {
                addPreferencesFromResource(preferenceResId);
            } else {
                setPreferencesFromResource(preferenceResId, value);
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(m_Activity);
            Intent intent = m_Activity.getIntent();
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference(m_Activity.getString(R.string.tv_subtitle));
            boolean needShowSubtitlePref = (prefScreen != null) ? true : false;
            // Position written by updateSelectedSubtitleIndex, defaulting to the first entry; it
            // decides which radio starts checked.
            m_SelSubtitleEntryIndex = intent.getIntExtra("selected_subtitle_index", 0);
            m_SubtitleEntryList = m_Bridge.getSubtitleEntryList();
            // With no subtitle list, the subtitle screen keeps its XML content and gets no radios.
            if (m_SubtitleEntryList == null || m_SubtitleEntryList.isEmpty()) {
                needShowSubtitlePref = false;
                DebugLog.log("VideoLanguage - m_SubtitleEntryList should not be empty");
            }
            if (needShowSubtitlePref) {
                // Sized to the list because initSubtitleList fills both arrays by position, with
                // values "0" through "n-1".
                String[] STR = new String[m_SubtitleEntryList.size()];
                String[] VALUE = new String[m_SubtitleEntryList.size()];
                initSubtitleList(m_SubtitleEntryList, STR, VALUE);
                initSubtitlePreferenceScreen(prefScreen, VIDEO_SUBTITLE_PREF + m_MediaId, STR, VALUE, Integer.toString(m_SelSubtitleEntryIndex));
            }
            String[] STR;
            String[] VALUE;
            ListPreference listPreference = (ListPreference) findPreference(m_Activity.getString(R.string.tv_audio_track));
            if (listPreference != null) {
                // Audio tracks come from the Intent as a parcelable list; labels are track names
                // and values are track ids as strings, e.g. ids 3 and 5 give values "3" and "5".
                m_AudioTrackList = intent.getParcelableArrayListExtra("audio_list");
                if(m_AudioTrackList != null && !m_AudioTrackList.isEmpty()) {
                    STR = new String[m_AudioTrackList.size()];
                    VALUE = new String[m_AudioTrackList.size()];
                    for(int i=0;i<m_AudioTrackList.size();i++){
                        STR[i] = m_AudioTrackList.get(i).getName();
                        VALUE[i] = Integer.toString(m_AudioTrackList.get(i).getId());
                    }
                } else {
                    // not support
                    STR = new String[1];
                    VALUE = new String[1];
                    STR[0] = m_Activity.getString(R.string.default_str);
                    VALUE[0] = "-1";
                }

                String audioPref = VIDEO_AUDIO_PREF + m_MediaId;
                // The stored per-media id defaults to "-1"; if it matches no track value, the
                // summary falls back to the first label.
                String selectedId = sharedPref.getString(audioPref, "-1");
                initListPreference(listPreference, audioPref, STR, VALUE, selectedId);
            }

            listPreference = (ListPreference) findPreference(m_Activity.getString(R.string.font_size));
            if (listPreference != null) {
                STR = getResources().getStringArray(R.array.pref_font_size);
                VALUE = getResources().getStringArray(R.array.pref_font_size_value);
                // The value shown is also recorded as the restart baseline before the list is set
                // up.
                String selectedId = sharedPref.getString(VIDEO_FONT_SIZE_PREF, "16");
                m_Bridge.setOriFontSizeValue(selectedId);
                initListPreference(listPreference, VIDEO_FONT_SIZE_PREF, STR, VALUE, selectedId);
            }

            prefScreen = (PreferenceScreen) findPreference(m_Activity.getString(R.string.text_color));
            if(prefScreen != null) {
                // Also recorded as the text-color baseline, so checkIfNeedRestartVlc can detect a
                // change.
                String selectedId = sharedPref.getString(VIDEO_TEXT_COLOR_PREF, "16777215");
                m_Bridge.setOriTextColor(selectedId);
                initTextColorPreferenceScreen(prefScreen, selectedId);
            }

            listPreference = (ListPreference) findPreference(m_Activity.getString(R.string.charset));
            if (listPreference != null) {
                // Charset
                String videoCharsetPref;
                // When the station provides the subtitle encoding, the charset is stored per media file.
                boolean isUsingEncodeFromStation = intent.getBooleanExtra("has_station_subtitle_encoding", false);
                if (isUsingEncodeFromStation) {
                    videoCharsetPref = VIDEO_CHARSET_PREF + m_MediaId;
                } else {
                    videoCharsetPref = VIDEO_CHARSET_PREF;
                }
                // STR holds the plain charset names and VALUE the composed full names; the call
                // below passes them swapped, so the full names are shown while the plain names are
                // stored, with "UTF-8" preselected.
                STR = VideoCommonResource.getCharSetList().toArray(new String[0]);
                VALUE = new String[STR.length];
                for (int i = 0; i < STR.length; ++i) {
                    VALUE[i] = VideoCommonResource.composeFullCharSetName(m_Activity, STR[i]);
                }
                String selectedId = sharedPref.getString(videoCharsetPref, "UTF-8");
                initListPreference(listPreference, videoCharsetPref, VALUE, STR, selectedId);
            }
            prefScreen = (PreferenceScreen)findPreference(m_Activity.getString(R.string.time_shift));
            if(prefScreen != null){
                // A missing extra gives 0, shown as "0.0".
                m_CrtTimeShiftValue = intent.getFloatExtra("time_shift_value", 0);
                initTimeShiftPreferenceScreen(prefScreen, m_CrtTimeShiftValue);
            }
        }

        /**
         * Picks up summaries that a child page left in the Intent before going back, and refreshes
         * the time-shift summary, which D-pad presses on the nested page may have changed.
         */
        @Override
        public void onResume(){
            super.onResume();
            Intent intent = m_Activity.getIntent();
            // Looks up the renamed key, which only exists if initSubtitlePreferenceScreen ran on
            // this page.
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference(VIDEO_SUBTITLE_PREF + m_MediaId);
            String newSummary;
            newSummary = intent.getStringExtra(KEY_NEW_SUBTITLE_SUMMARY);
            if(prefScreen != null && newSummary != null) {
                prefScreen.setSummary(newSummary);
                // Removing the extra keeps a later resume from applying a stale summary.
                m_Activity.getIntent().removeExtra(KEY_NEW_SUBTITLE_SUMMARY);
            }

            prefScreen = (PreferenceScreen)findPreference(VIDEO_TEXT_COLOR_PREF);
            newSummary = intent.getStringExtra(KEY_NEW_TEXT_COLOR_SUMMARY);
            if(prefScreen != null && newSummary != null) {
                prefScreen.setSummary(newSummary);
                m_Activity.getIntent().removeExtra(KEY_NEW_TEXT_COLOR_SUMMARY);
            }

            // Unlike the summaries above, the time-shift value stays in the Intent because the
            // back handler returns it as the activity result.
            prefScreen = (PreferenceScreen)findPreference(VIDEO_TIME_SHIFT_PREF);
            float summaryVal = intent.getFloatExtra("time_shift_value", 0);
            if(prefScreen != null){
                prefScreen.setSummary(String.format("%.1f", summaryVal));
            }
        }

        /**
         * Keyed preferences listed here return true without calling super; the radios built in
         * code have no key, so they fall through to the list checks.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey() != null) {
                if (preference.getKey().startsWith(VIDEO_SUBTITLE_PREF)
                        || preference.getKey().equals(m_Activity.getString(R.string.subtitle_name_online_search))
                        || preference.getKey().equals("Audio_Pref_Key")) {
                    return true;
                }
            } else if(m_SubtitlePrefList.contains(preference)){
                // Clears every other radio in the group, so only the clicked one can stay checked.
                int index = m_SubtitlePrefList.indexOf(preference);
                Preference _radio;
                for(int i=0;i<m_SubtitlePrefList.size();++i){
                    if(i != index){
                        _radio = m_SubtitlePrefList.get(i);
                        ((RadioPreference)_radio).setChecked(false);
                    }
                }
                // The position also indexes m_SubtitleEntryList, which relies on the ordering
                // noted at the field.
                SubtitleEntry selectedEntry = m_SubtitleEntryList.get(index);
                m_Bridge.updateSelectedSubtitleIndex(m_Activity, m_MediaId, selectedEntry, index);
                if (m_Activity != null) {
                    String newSummary = m_SubtitlePrefList.get(index).getTitle().toString();
                    // The summary is left for the parent page's onResume, and dispatchBackEvent
                    // then returns to that page.
                    m_Activity.getIntent().putExtra(KEY_NEW_SUBTITLE_SUMMARY, newSummary);
                    m_Activity.dispatchBackEvent();
                }

            } else if(m_TextColorPrefList.contains(preference)){
                // The position indexes the text-color resource arrays, which
                // updateSelectedTextColorIndex reads.
                int index = m_TextColorPrefList.indexOf(preference);
                Preference _radio;
                for(int i=0;i<m_TextColorPrefList.size();++i){
                    if(i != index){
                        _radio = m_TextColorPrefList.get(i);
                        ((RadioPreference)_radio).setChecked(false);
                    }
                }
                m_Bridge.updateSelectedTextColorIndex(m_Activity, index);
                if (m_Activity != null) {
                    String newSummary = m_TextColorPrefList.get(index).getTitle().toString();
                    m_Activity.getIntent().putExtra(KEY_NEW_TEXT_COLOR_SUMMARY, newSummary);
                    m_Activity.dispatchBackEvent();
                }

            }

            return super.onPreferenceTreeClick(preference);
        }

        public void setBridge(Bridge bridge){
            this.m_Bridge = bridge;
        }

        private PreferenceScreen initSubtitlePreferenceList(PreferenceScreen prefScreen, String key, String[] STR, String[] VALUE, String selectedId) {
            for (int i = 0; i < STR.length - 1; ++i) {
                Preference p = new Preference(m_Activity);
                p.setTitle(STR[i]);
                prefScreen.addPreference(p);
            }
            return prefScreen;
        }

        /**
         * Renames the screen, sets its summary from the selected value and adds one radio per
         * entry; the online-search label becomes a nested screen keyed by its own text, with a
         * loading placeholder. For example, STR ["Off","Track1","Online"] with selectedId "1"
         * gives the summary "Track1" and two radios with the second checked.
         */
        private PreferenceScreen initSubtitlePreferenceScreen(PreferenceScreen prefScreen, String key, String[] STR, String[] VALUE, String selectedId) {
            prefScreen.setKey(key);
            int selectedIndex = 0;
            if(STR != null && STR.length > 0) {
                String summary = STR[0];
                if(VALUE != null && selectedId != null) {
                    // An unknown selectedId gives -1; the summary then stays STR[0] and the index
                    // is clamped to 0 below.
                    selectedIndex = Arrays.asList(VALUE).indexOf(selectedId);
                    if (selectedIndex != -1 && selectedIndex < STR.length) {
                        summary = STR[selectedIndex];
                    }
                }
                prefScreen.setSummary(summary);
            }
            // Clearing first keeps a rebuilt page from piling up stale radios.
            m_SubtitlePrefList.clear();
            if(selectedIndex < 0){
                selectedIndex = 0;
            }
            for (int i = 0; i < STR.length; ++i) {
                if(STR[i].equals(m_Activity.getString(R.string.subtitle_name_online_search))){
                    PreferenceScreen prefScreenSub = getPreferenceManager().createPreferenceScreen(m_Activity);
                    prefScreenSub.setTitle(STR[i]);
                    prefScreenSub.setKey(STR[i]);
                    prefScreenSub.setLayoutResource(R.layout.leanback_preference_qmedia);
                    prefScreen.addPreference(prefScreenSub);
                    Preference p = new Preference(m_Activity);
                    p.setTitle(m_Activity.getString(R.string.str_loading));
                    p.setLayoutResource(R.layout.leanback_preference_qmedia);
                    prefScreenSub.addPreference(p);
                }else {
                    RadioPreference radioPreference = new RadioPreference(m_Activity);
                    radioPreference.setTitle(STR[i]);
                    radioPreference.setLayoutResource(R.layout.leanback_list_preference_item_single);
                    radioPreference.setChecked(i == selectedIndex);
                    prefScreen.addPreference(radioPreference);
                    m_SubtitlePrefList.add(radioPreference);
                }
            }
            return prefScreen;
        }

        /**
         * The labels, values and icons are parallel resource arrays read by the same index;
         * getResourceId returns -1 when an icon slot is empty.
         */
        private PreferenceScreen initTextColorPreferenceScreen(PreferenceScreen prefScreen, String selectedId){
            String[] STR = getResources().getStringArray(R.array.pref_text_color);
            String[] VALUE = getResources().getStringArray(R.array.pref_text_color_values);
            TypedArray colorIconGroup = getResources().obtainTypedArray(R.array.pref_text_color_icon);
            // The fixed key lets onPreferenceStartScreen and onResume find this screen by
            // VIDEO_TEXT_COLOR_PREF.
            prefScreen.setKey(VIDEO_TEXT_COLOR_PREF);
            int selectedIndex = 0;
            if(STR != null && STR.length > 0) {
                String summary = STR[0];
                if(VALUE != null && selectedId != null) {
                    selectedIndex = Arrays.asList(VALUE).indexOf(selectedId);
                    if (selectedIndex != -1 && selectedIndex < STR.length) {
                        summary = STR[selectedIndex];
                    }
                }
                prefScreen.setSummary(summary);
            }
            m_TextColorPrefList.clear();
            if(selectedIndex < 0){
                selectedIndex = 0;
            }
            for (int i = 0; i < STR.length; ++i) {
                RadioPreference radioPreference = new RadioPreference(m_Activity);
                radioPreference.setTitle(STR[i]);
                radioPreference.setLayoutResource(R.layout.leanback_list_preference_item_single_with_icon);
                radioPreference.setChecked(i == selectedIndex);
                if(colorIconGroup != null)
                    radioPreference.setIcon(colorIconGroup.getResourceId(i, -1));
                prefScreen.addPreference(radioPreference);
                m_TextColorPrefList.add(radioPreference);
            }
            return prefScreen;
        }

        /**
         * The key and the summary format match what onResume and the D-pad handler use, and the
         * child's title starts with the same one-decimal value.
         */
        private PreferenceScreen initTimeShiftPreferenceScreen(PreferenceScreen prefScreen, float summaryVal){
            prefScreen.setKey(VIDEO_TIME_SHIFT_PREF);
            String summary = String.format("%.1f", summaryVal);
            prefScreen.setSummary(summary);
            Preference p = new TimeShiftPreference(m_Activity);
            p.setKey(VIDEO_TIME_SHIFT_SUB_PREF);
            p.setTitle(summary);
            p.setLayoutResource(R.layout.preference_widget_time_shift);
            prefScreen.addPreference(p);
            return prefScreen;
        }

        /**
         * Renames the inflated preference to key, so it reads and writes that SharedPreferences
         * entry; setValue stores selectedId even if it is not among the values, and the summary
         * falls back to the first label in that case.
         */
        private ListPreference initListPreference(ListPreference listPreference, String key, String[] STR, String[] VALUE, String selectedId) {
            listPreference.setKey(key);
            listPreference.setEntries(STR);
            listPreference.setEntryValues(VALUE);
            if (selectedId != null) {
                listPreference.setValue(selectedId);
            } else if (VALUE != null && VALUE.length > 0) {
                listPreference.setValue(VALUE[0]);
            }

            if (STR != null && STR.length > 0) {
                String summary = STR[0];
                if(VALUE != null && selectedId != null) {
                    int selectedIndex = Arrays.asList(VALUE).indexOf(selectedId);
                    if (selectedIndex != -1 && selectedIndex < STR.length) {
                        summary = STR[selectedIndex];
                    }
                }
                listPreference.setSummary(summary);
            }
            // Every list preference shares the one listener, so the font size check runs only for
            // VIDEO_FONT_SIZE_PREF.
            listPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
            return listPreference;
        }

        /**
         * Fills the label and value arrays by position, so both must be at least as long as the
         * list; option 0 and unrecognised options use the entry name, options 1, 2 and 3 use fixed
         * resource strings, and option 7 joins the subtitle_track text, the embedded id and the
         * language.
         */
        private void initSubtitleList(ArrayList<SubtitleEntry> stationSubtitleList, String[] subtitleStrings, String[] subtitleValueStrings) {
            if (stationSubtitleList == null || stationSubtitleList.isEmpty())
                return;

            if (subtitleStrings == null || subtitleValueStrings == null) {
                DebugLog.log("VideoLanguage - subtitleStrings and subtitleValueStrings must be initialed");
                return;
            }

            for (int i = 0; i < stationSubtitleList.size(); ++i) {
                SubtitleEntry entry = (SubtitleEntry) stationSubtitleList.get(i);
                if (entry.getSubtitleOption() == 0) {
                    subtitleStrings[i] = entry.getSubtitleName();
                } else if (entry.getSubtitleOption() == 2) {
                    subtitleStrings[i] = this.getResources().getString(R.string.subtitle_name_from_imported);
                } else if (entry.getSubtitleOption() == 1) {
                    subtitleStrings[i] = this.getResources().getString(R.string.subtitle_name_from_online);
                } else if(entry.getSubtitleOption() == 3){
                    subtitleStrings[i] = this.getResources().getString(R.string.subtitle_name_from_local);
                }else if(entry.getSubtitleOption() == 7){
                    subtitleStrings[i] = m_Activity.getString(R.string.subtitle_track) + entry.getEmbeddedId() + " " + entry.getLanguage();
                }else {
                    subtitleStrings[i] = entry.getSubtitleName();

                }
                // The value is the list position, matching the "selected_subtitle_index" extra
                // that preselects a radio.
                subtitleValueStrings[i] = Integer.toString(i);
            }

        }
    }

    /**
     * On creation, runs an online subtitle search and lists the results as preferences keyed "0"
     * through "n-1". Clicking one runs a download that rebuilds the shared subtitle list, selects
     * the new online entry and pops the back stack.
     */
    public static class SearchSubtitlePrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge;
        private String m_MediaId;
        private VideoLanguageSettingsActivity m_Activity;
        private ArrayList<SubtitleEntry> m_OnlineSubtitleEntryList;
        private SubtitleEntry m_ChoseSubtitleEntry;
        private PreferenceScreen m_RootPrefScreen;
        private VideoStationAPI m_VideoStationAPI;

        public SearchSubtitlePrefFragment(){
            m_MediaId = "";
            m_Activity = null;
            m_OnlineSubtitleEntryList = new ArrayList<>();
            m_ChoseSubtitleEntry = null;
            m_RootPrefScreen = null;
            m_VideoStationAPI = null;
        }

        /**
         * Shows the activity's loading indicator, fetches results on a background thread, then
         * either lists them or shows a no-result or canceled title.
         */
        private class SearchSubtitleTask extends AsyncTask<String, Void, Boolean>{

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                if(m_Activity != null){
                    m_Activity.setLoadingVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                if(m_VideoStationAPI != null) {
                    // Searches with an empty keyword for the Bridge's video entry, using a fresh
                    // cancel controller.
                    ArrayList<VSSearchSubtitleEntry> onlineSubtitleInfoEntryList = m_VideoStationAPI.getSearchSubtitleInfoList(m_Bridge.getVideoEntry(), "", new QtsHttpCancelController());

                    if (onlineSubtitleInfoEntryList != null && onlineSubtitleInfoEntryList.size() != 0) {
                        m_OnlineSubtitleEntryList.clear();
                        for (int i = 0; i < onlineSubtitleInfoEntryList.size(); ++i) {
                            m_OnlineSubtitleEntryList.add(new SubtitleEntry(onlineSubtitleInfoEntryList.get(i).getFileName(), 1,
                                    onlineSubtitleInfoEntryList.get(i).getLanguage(), onlineSubtitleInfoEntryList.get(i).getSites(), onlineSubtitleInfoEntryList.get(i).getUrl()));
                        }
                    }
                    // Returns true whenever the API exists, even with no results; onPostExecute
                    // does not look at the result.
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);
                // If the loading indicator was hidden before the search finished, the search
                // counts as canceled and the result list is not shown.
                if(m_Activity.getLoadingVisibility() == View.GONE) {
                    Preference searchPreference = findPreference("online_search_subtitle_result");
                    searchPreference.setTitle(m_Activity.getString(R.string.str_canceled));
                    return;
                }
                if (m_OnlineSubtitleEntryList != null && !m_OnlineSubtitleEntryList.isEmpty()) {
                    // Replaces the placeholder; each key is the result's list index, which
                    // onPreferenceTreeClick parses back.
                    m_RootPrefScreen.removeAll();
                    for (int ii = 0; ii < m_OnlineSubtitleEntryList.size(); ++ii) {
                        Preference p = new Preference(m_Activity.getApplicationContext());
                        p.setKey(Integer.toString(ii));
                        p.setLayoutResource(R.layout.leanback_preference_qmedia);
                        p.setTitle(m_OnlineSubtitleEntryList.get(ii).getSubtitleName());
                        m_RootPrefScreen.addPreference(p);
                    }
                } else {
                    // Relies on the XML page containing a preference keyed
                    // "online_search_subtitle_result" to carry the message.
                    Preference searchPreference = findPreference("online_search_subtitle_result");
                    searchPreference.setTitle(m_Activity.getString(R.string.subtitle_name_online_search_no_result));
                }

                if(m_Activity != null) {
                    m_Activity.setLoadingVisibility(View.GONE);
                }
            }
        }

        /**
         * Downloads the chosen online subtitle, rebuilds the shared subtitle list from the server
         * and selects the downloaded entry.
         */
        private class DownloadSearchSubtitleTask extends AsyncTask<String, Void, Boolean>{
            private ArrayList<SubtitleEntry> subtitleEntryList = null;

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                if(m_Activity != null){
                    m_Activity.setLoadingVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                // Only the URL of the chosen entry is passed to the download call.
                VSSearchSubtitleEntry searchSubtitle = new VSSearchSubtitleEntry();
                searchSubtitle.setUrl(m_ChoseSubtitleEntry.getUrl());

                m_VideoStationAPI.downloadSearchSubtitle(m_Bridge.getVideoEntry(), searchSubtitle, new QtsHttpCancelController());
                // Same list object as the outer fragment's, so the changes below are visible to
                // every page.
                subtitleEntryList = m_Bridge.getSubtitleEntryList();
                ArrayList<VSSubtitleEntry> subtitleInfoList = m_VideoStationAPI.getSubtitleInfoList(m_Bridge.getVideoEntry(), new QtsHttpCancelController());

                // The list is rebuilt only when the server returns subtitle info; otherwise it is
                // left as it was.
                if(subtitleInfoList != null && subtitleInfoList.size() > 0) {
                    // keep the embedded entries so they can be appended after the refreshed list
                    ArrayList<SubtitleEntry> innerSubtitleList = new ArrayList<>();
                    for(int i = 0; i < subtitleEntryList.size(); i++) {
                        if(subtitleEntryList.get(i).getSubtitleOption() == 6) {
                            innerSubtitleList.add(subtitleEntryList.get(i));
                        }
                    }
                    // Rebuilt order: the disable entry at 0, then the server entries, then the
                    // kept option-6 entries, then the online-search entry last, which keeps the
                    // radio positions aligned with the list.
                    subtitleEntryList.clear();
                    SubtitleEntry subtitleEntryDisable = new SubtitleEntry(m_Activity.getString(R.string.disable), -2, -1);
                    subtitleEntryList.add(0, subtitleEntryDisable);
                    if(subtitleInfoList != null && subtitleInfoList.size() != 0){
                        for(int i=0;i<subtitleInfoList.size();++i){
                            VSSubtitleEntry subtitleEntry = subtitleInfoList.get(i);
                            // Server types that map to -1 are skipped.
                            int type = VideoCommonResource.transferToSubtitleEntryType(subtitleEntry.getType());
                            if(type != -1){
                                if(type == 7) {
                                    // Type-7 entries are kept only when the codec is "text" and
                                    // the quality index is above 4096.
                                    if (subtitleEntry.getTrackCodec().equals("text") && VideoCommonResource.getCrtQualityIndex(getActivity()) > 4096) {
                                        subtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(), type, subtitleEntry.getTrackLang(), "", "", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                                    }
                                }else {
                                    subtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(), type, subtitleEntry.getTrackLang(), "", "", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                                }
                            }
                        }
                    }
                    subtitleEntryList.addAll(innerSubtitleList);
                    SubtitleEntry subtitleEntryOnline = new SubtitleEntry(m_Activity.getString(R.string.subtitle_name_online_search), 5);
                    // Option 5 with the online-search label; initSubtitlePreferenceScreen turns it
                    // into the nested search screen.
                    subtitleEntryList.add(subtitleEntryOnline);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);
                // A hidden loading indicator means the operation was canceled, so no selection is
                // made.
                if(m_Activity.getLoadingVisibility() == View.GONE){
                    return;
                }
                if(m_Activity != null){
                    // Selects the first option-1 entry; its position ii in the rebuilt list
                    // becomes the stored index, and its summary is left for
                    // VideoPrefFragment.onResume.
                    for(int ii = 0; ii < subtitleEntryList.size(); ++ii){
                        if(subtitleEntryList.get(ii).getSubtitleOption() == 1 ){
                            m_Bridge.updateSelectedSubtitleIndex(m_Activity, m_MediaId, subtitleEntryList.get(ii),ii);
                            String newSummary = m_Activity.getString(R.string.subtitle_name_from_online);
                            m_Activity.getIntent().putExtra(KEY_NEW_SUBTITLE_SUMMARY,newSummary);
                            break;
                        }
                    }
                    m_Activity.setLoadingVisibility(View.GONE);
                    FragmentManager fm = m_Bridge.getChildFragmentManager();

                    if(fm != null && fm.getBackStackEntryCount() > 0) {
                        FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(0);
                        // Pops back to and including the first back-stack entry, which returns to
                        // the page shown before any nested screen was opened.
                        fm.popBackStackImmediate(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        }

        /**
         * Each creation starts a new search; the results replace the children of the root screen
         * found below.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            m_Activity = (VideoLanguageSettingsActivity) getActivity();
            m_MediaId = getArguments().getString(KEY_MEDIA_ID, "");
            String value = getArguments().getString(ARG_PREFERENCE_ROOT, null);
            int preferenceResId = getArguments().getInt(KEY_PREFERENCE_RES);
            if (value == null) {
                addPreferencesFromResource(preferenceResId);
            } else {
                setPreferencesFromResource(preferenceResId, value);
            }

            // The root key is the online-search string passed by onPreferenceStartScreen, so this
            // is that nested screen.
            m_RootPrefScreen = (PreferenceScreen) findPreference(value);

            m_VideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(m_Activity.getApplicationContext()).getVideoStationAPI();
            SearchSubtitleTask searchSubtitleTask = new SearchSubtitleTask();
            searchSubtitleTask.execute();

        }

        /**
         * Result keys parse to list indexes; non-numeric or null keys, such as the placeholder's,
         * throw NumberFormatException, which is ignored so no download starts.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference){
            int index = -1;
            try {
                index = Integer.parseInt(preference.getKey());
                m_ChoseSubtitleEntry = m_OnlineSubtitleEntryList.get(index);
                if(m_ChoseSubtitleEntry != null) {
                    DownloadSearchSubtitleTask downloadSearchSubtitleTask = new DownloadSearchSubtitleTask();
                    downloadSearchSubtitleTask.execute();
                }
            } catch (NumberFormatException ex) {
            }
            return super.onPreferenceTreeClick(preference);

        }

        public void setBridge(Bridge bridge){
            this.m_Bridge = bridge;
        }
    }

    /**
     * Must be set before pages are built, because buildPreferenceFragment reads the media id from
     * it.
     */
    public void setVideoMedia(VSMediaEntry videoEntry){
        this.mVideoEntry = videoEntry;
    }

    /**
     * Stored by reference; DownloadSearchSubtitleTask changes this same list.
     */
    public void setSubtitleList(ArrayList<SubtitleEntry> subtitleList){
        this.mSubtitleEntryList = subtitleList;
    }

    /**
     * Stores the choice under the per-media key: an option-6 entry with embedded id 1 stores
     * "101", and any other entry at position 2 stores "2"; commit writes synchronously, before the
     * page goes back.
     */
    public void updateSelectedSubtitleIndex(Activity activity, String mediaId, SubtitleEntry subtitleEntry, int index) {
        String subtitlePref = VIDEO_SUBTITLE_PREF + mediaId;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        if(subtitleEntry.getSubtitleOption() == 6) {
            // adds 100 to identify embedded subtitle index
            editor.putString(subtitlePref, Integer.toString(subtitleEntry.getEmbeddedId() + 100));
        } else {
            editor.putString(subtitlePref, Integer.toString(index));
        }
        editor.commit();

        Intent intent = activity.getIntent();
        if (intent != null) {
            // The Intent always gets the list position, which VideoPrefFragment reads to check the
            // radio.
            intent.putExtra("selected_subtitle_index", index);
        }
    }

    /**
     * Positions past the end of the resource array are ignored; the restart check runs after
     * commit because it reads the stored value.
     */
    public void updateSelectedTextColorIndex(Activity activity, int index) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        String[] colorValueList = getResources().getStringArray(R.array.pref_text_color_values);
        if(index < colorValueList.length) {
            editor.putString(VIDEO_TEXT_COLOR_PREF, colorValueList[index]);
            editor.commit();
            checkIfNeedRestartVlc();
        }
    }

    /**
     * Raises is_need_restart when the stored font size or text color differs from the baseline,
     * and removes it when both match again. For example, with baseline "16", picking "20" sets the
     * flag and picking "16" again removes it.
     */
    private void checkIfNeedRestartVlc() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String currentFontSizeValue = sharedPref.getString(VIDEO_FONT_SIZE_PREF, "16");
        String currentTextColor = sharedPref.getString(VIDEO_TEXT_COLOR_PREF, "16777215");
        boolean needRestartVlc = false;
        if (!(mOriFontSizeValue.equals(currentFontSizeValue) && mOriTextColorValue.equals(currentTextColor))) {
            needRestartVlc = true;
        }
        // need to restart vlc
        Intent intent = getActivity().getIntent();
        if (needRestartVlc) {
            intent.putExtra("is_need_restart", needRestartVlc);
        } else {
            intent.removeExtra("is_need_restart");
        }
    }
}
