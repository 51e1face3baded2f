/*
 * Lists the bookmarks saved for one video in a Leanback settings panel and hands the chosen
 * bookmark's position back to the calling activity. The outer fragment reads the "media" extra and
 * starts a VideoPrefFragment built from the bookmark preference XML, rooted at the screen keyed by
 * the bookmark title string. The inner fragment inflates that screen and starts an AsyncTask. The
 * task fetches the bookmark list off the main thread, then replaces the screen's rows with one
 * radio row per bookmark, keyed by its list index. Clicking a row turns that key back into an
 * index, returns the bookmark position with RESULT_OK and finishes the activity.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSBookmarkEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Stack;

public class VideoBookmarkFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    public static final String RETURN_KEY_POSITION = "position";
    private final static String KEY_PREFERENCE_RES = "preferenceResource";

    private VideoBookmarkActivity mActivity = null;
    private VSMediaEntry mVideoEntry = null;
    private final Stack<Fragment> fragments = new Stack<>();

    @Override
    public void onPreferenceStartInitialScreen() {
        mActivity = (VideoBookmarkActivity) getActivity();
        Intent intent = mActivity.getIntent();
        mVideoEntry = intent.getParcelableExtra("media");
        VideoPrefFragment prefFragment = new VideoPrefFragment();
        // Both the initial screen and a later request for the bookmark screen key build the same
        // fragment.
        prefFragment = (VideoPrefFragment) buildPreferenceFragment(prefFragment, R.xml.prefs_video_bookmark, getActivity().getString(R.string.tv_bookmark));
        startPreferenceFragment(prefFragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        PreferenceScreen pScreen = (PreferenceScreen) preferenceScreen;
        // Only the bookmark screen key opens a fragment. Any other screen is still reported as
        // handled by returning true, so nothing else navigates.
        if (pScreen.getKey().equals(getActivity().getString(R.string.tv_bookmark))) {
            VideoPrefFragment prefFragment = new VideoPrefFragment();
            prefFragment = (VideoPrefFragment) buildPreferenceFragment(prefFragment, R.xml.prefs_video_bookmark, getActivity().getString(R.string.tv_bookmark));
            startPreferenceFragment(prefFragment);
        }
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Delegates the lookup to whichever preference fragment is on top of the stack.
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    /**
     * Packs the root key and XML resource id into the arguments that onCreatePreferences reads
     * back. It returns the same instance, so callers can cast it back to its own type.
     */
    private PreferenceFragment buildPreferenceFragment(PreferenceFragment fragment, int preferenceResId, String root) {
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, root);
        args.putInt(KEY_PREFERENCE_RES, preferenceResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Reports fragment-type preferences as not handled.
        return false;
    }

    public static class VideoPrefFragment extends LeanbackPreferenceFragment {
        private PreferenceScreen m_RootPrefScreen = null;
        private ArrayList<VSBookmarkEntry> m_BookmarkList = null;
        private VideoBookmarkActivity m_Activity = null;
        private VSMediaEntry m_VideoEntry = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, which builds the preferences and so starts the task.
            // onPreExecute runs inside execute() and already uses m_Activity.
            m_Activity = (VideoBookmarkActivity) getActivity();
            m_VideoEntry = m_Activity.getIntent().getParcelableExtra("media");
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            String root = getArguments().getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(KEY_PREFERENCE_RES);

            // A null root adds the whole resource. Otherwise the screen with that key becomes the
            // root.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            // Held so onPostExecute can clear and refill this screen once bookmarks arrive.
            m_RootPrefScreen = (PreferenceScreen) findPreference(root);

            // A fresh fetch starts every time the preferences are created.
            GetBookmarkListTask getBookmarkListTask = new GetBookmarkListTask();
            getBookmarkListTask.execute();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            int selectedIndex = 0;
            try {
                // Row keys are list indexes set in onPostExecute. A non-numeric key throws
                // NumberFormatException and falls through to default handling. Example: key "2"
                // with three bookmarks passes 2 < 3 and returns the third bookmark.
                selectedIndex = Integer.parseInt(preference.getKey());
                if(selectedIndex < m_BookmarkList.size()) {
                    VSBookmarkEntry selectedBookmarkEntry = m_BookmarkList.get(selectedIndex);
                    Intent data = new Intent();
                    // The caller reads the raw bookmark position from this extra.
                    data.putExtra(RETURN_KEY_POSITION, selectedBookmarkEntry.getPosition());
                    m_Activity.setResult(Activity.RESULT_OK, data);
                    m_Activity.finish();
                    return true;
                }
            } catch (NumberFormatException e) {

            }
            return super.onPreferenceTreeClick(preference);
        }

        private class GetBookmarkListTask extends AsyncTask<String, Void, ArrayList<VSBookmarkEntry>> {
            private QtsHttpCancelController cancelController = new QtsHttpCancelController();
            protected void onPreExecute() {
                super.onPreExecute();
                if(m_Activity != null) {
                    m_Activity.setLoadingVisibility(View.VISIBLE);
                }
            }

            /**
             * Yields null when no VideoStationAPI is available or when the call throws (the
             * exception is logged). onPostExecute treats null the same as an empty list.
             */
            protected ArrayList<VSBookmarkEntry> doInBackground(String... params) {
                QmediaShareResource share_resource = QmediaShareResource.getSingletonObject();
                VideoStationAPI videoStationAPI = share_resource.getQMediaAPI(m_Activity.getApplicationContext()).getVideoStationAPI();
                if (videoStationAPI != null) {
                    try {
                        return videoStationAPI.getBookmarkList(m_VideoEntry, this.cancelController);
                    } catch(Exception e) {
                        DebugLog.log("VideoBookmarkFragment - " + e.toString());
                        return null;
                    }
                } else {
                    return null;
                }
            }

            protected void onPostExecute(ArrayList<VSBookmarkEntry> result) {
                super.onPostExecute(result);
                m_BookmarkList = result;
                if(m_BookmarkList == null || m_BookmarkList.isEmpty()) {
                    // With no bookmarks the placeholder row stays and only its title changes.
                    findPreference("bookmark_result").setTitle(m_Activity.getString(R.string.no_bookmark));
                } else {
                    // Removes the placeholder before the bookmark rows are added.
                    m_RootPrefScreen.removeAll();
                    for(int i=0; i<m_BookmarkList.size(); i++) {
                        // Positions are scaled as seconds to milliseconds before formatting.
                        // Example: 12.5 becomes 12500 ms.
                        String src_timestamp = VideoDisplayHelper.millisToText(null, new Float(m_BookmarkList.get(i).getPosition() * 1000).longValue());
                        RadioPreference pref = new RadioPreference(m_Activity.getApplicationContext());
                        // The index key is what onPreferenceTreeClick parses to find the bookmark.
                        pref.setKey(String.valueOf(i));
                        pref.setTitle(m_BookmarkList.get(i).getMarkName());
                        pref.setSummary(src_timestamp);
                        pref.setLayoutResource(R.layout.leanback_preference_qmedia_with_radio);
                        pref.setChecked(true);
                        m_RootPrefScreen.addPreference(pref);
                    }
                }
                // The loading view is hidden on both the empty and the filled path.
                if(m_Activity != null) {
                    m_Activity.setLoadingVisibility(View.GONE);
                }
            }
        }
    }
}
