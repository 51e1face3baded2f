/*
 * Runs an online subtitle search and downloads the result the user picks. onCreateActions resolves
 * the video station API and the video entry from the host intent, shows a single loading row, and
 * starts SearchSubtitleTask, whose results replace that row. Clicking a result starts
 * DownloadSearchSubtitleTask, which has the server download it and then rebuilds the activity's
 * shared subtitle list in place from a fresh server listing. If the rebuilt list holds an option-1
 * entry, the task writes the selection into the intent and pops the back stack; otherwise it shows
 * a failure toast.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSearchFragment extends GuidedStepFragment {
    /**
     * Serves both as the id of the placeholder action and as its view type, which is how the
     * stylist spots that one row and gives it the loading layout.
     */
    private final int VIEW_TYPE_LOADING = 1000;
    private Activity mActivity;
    private VideoStationAPI mVideoStationAPI = null;
    private VSMediaEntry mVideoEntry = null;
    /**
     * Filled by the search task, and row i on screen is entry i here, which is how clicks find
     * their entry.
     */
    private ArrayList<SubtitleEntry> mOnlineSubtitleEntryList = new ArrayList<>();
    private GuidedAction mLoadingAction = null;

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Use GuidedActionsStylist with loading action
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId(int viewType) {
                if (viewType == VIEW_TYPE_LOADING) {
                    return R.layout.guidedactions_with_loading;
                }
                return super.onProvideItemLayoutId(viewType);
            }

            @Override
            public int getItemViewType(GuidedAction action) {
                // Any action with id 1000 is drawn with the loading layout, whatever its content.
                if (action != null && action.getId() == VIEW_TYPE_LOADING) {
                    return VIEW_TYPE_LOADING;
                }
                return super.getItemViewType(action);
            }
        };
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.subtitle_name_online_search);
        String breadcrumb = null;
        String description = null;
        return new GuidanceStylist.Guidance(title, breadcrumb, description, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Resolved here because the base class calls onCreateActions from its own onCreate, so no
        // later lifecycle step has run yet.
        mVideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity.getApplicationContext()).getVideoStationAPI();

        Intent intent = mActivity.getIntent();
        if (intent != null && intent.hasExtra(MXPlayerSubtitleActivity.KEY_VIDEO_INFO)) {
            VideoInfo videoInfo = intent.getParcelableExtra(MXPlayerSubtitleActivity.KEY_VIDEO_INFO);
            // Without video info, mVideoEntry stays null, the search task skips the server call,
            // and the screen ends up showing the no-result row.
            if (videoInfo != null) {
                mVideoEntry = videoInfo.getVideoEntry();
            }
        }

        super.onCreateActions(actions, savedInstanceState);
        // add loading action as default action
        mLoadingAction = new GuidedAction.Builder(mActivity).id(VIEW_TYPE_LOADING).build();
        // The placeholder is the only row until the search finishes, and onPostExecute clears it.
        actions.add(mLoadingAction);

        SearchSubtitleTask searchTask = new SearchSubtitleTask();
        // Runs asynchronously, so onCreateActions returns showing only the placeholder.
        searchTask.execute();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int actionId = (int) action.getId();
        // Id -1 (the no-result row) and id 1000 (the loading row) are not results, and any other
        // id indexes mOnlineSubtitleEntryList.
        if (actionId != -1 && actionId != VIEW_TYPE_LOADING && mOnlineSubtitleEntryList != null && actionId < mOnlineSubtitleEntryList.size()) {
            // go to download search subtitle
            DownloadSearchSubtitleTask downloadSearchSubtitleTask = new DownloadSearchSubtitleTask(mOnlineSubtitleEntryList.get(actionId));
            downloadSearchSubtitleTask.execute();
        }
    }

    private class DownloadSearchSubtitleTask extends AsyncTask<String,Void,Boolean> {
        /**
         * Taken from the activity and rebuilt in place, so the selection fragment, which holds the
         * same list object, sees the new entries.
         */
        private ArrayList<SubtitleEntry> crtSubtitleEntryList = null;
        private SubtitleEntry onlineEntry;
        public DownloadSearchSubtitleTask(SubtitleEntry entry){
            onlineEntry = entry;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            if (onlineEntry != null) {
                // Only the URL of the chosen result is carried into the server request.
                VSSearchSubtitleEntry entry = new VSSearchSubtitleEntry();
                entry.setUrl(onlineEntry.getUrl());
                // The download's return value is not inspected, and success is judged afterwards
                // by whether an option-1 entry shows up in the rebuilt list.
                mVideoStationAPI.downloadSearchSubtitle(mVideoEntry, entry,new QtsHttpCancelController());

                crtSubtitleEntryList = MXPlayerSubtitleActivity.getSubtitleList();
                // The server listing is fetched again after the download so the new file appears
                // among the entries, and a null or empty listing leaves the shared list untouched.
                ArrayList<VSSubtitleEntry> entryArrayList = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
                if (entryArrayList != null && entryArrayList.size() > 0) {
                    int i = 0;
                    ArrayList<SubtitleEntry> importedEntryList = new ArrayList<>();
                    // Option-6 entries are not part of the server listing, so they are set aside
                    // before the clear and appended again after the server entries.
                    if (crtSubtitleEntryList != null) {
                        for (i = 0; i < crtSubtitleEntryList.size(); i++) {
                            if (crtSubtitleEntryList.get(i).getSubtitleOption() == 6) {
                                importedEntryList.add(crtSubtitleEntryList.get(i));
                            }
                        }
                    }
                    crtSubtitleEntryList.clear();

                    SubtitleEntry disableEntry = new SubtitleEntry(mActivity.getResources().getString(R.string.disable), -2,-1);
                    // The rebuilt order is the disable entry first, then the mapped server
                    // entries, then the saved option-6 entries, and last the online search entry,
                    // which the selection screen recognises by its title.
                    crtSubtitleEntryList.add(0, disableEntry);

                    for (i = 0; entryArrayList != null && i < entryArrayList.size(); i++) {
                        VSSubtitleEntry vsSubtitleEntry = entryArrayList.get(i);
                        int subtitleEntryType = VideoCommonResource.transferToSubtitleEntryType(vsSubtitleEntry.getType());
                        // Types that map to -1 are dropped, and type-7 entries are kept only for
                        // text tracks while the current quality index exceeds 4096.
                        if (subtitleEntryType != -1) {
                            if (subtitleEntryType == 7) {
                                if (vsSubtitleEntry.getTrackCodec().equals("text") && VideoCommonResource.getCrtQualityIndex(mActivity) > 4096) {
                                    SubtitleEntry subtitleEntry = new SubtitleEntry(vsSubtitleEntry.getFileName(), subtitleEntryType, vsSubtitleEntry.getTrackLang(), "", "", vsSubtitleEntry.geTtrackId(), vsSubtitleEntry.getSubtitleStatus());
                                    crtSubtitleEntryList.add(subtitleEntry);
                                }
                            } else {
                                SubtitleEntry subtitleEntry = new SubtitleEntry(vsSubtitleEntry.getFileName(), subtitleEntryType, vsSubtitleEntry.getTrackLang(), "", "", vsSubtitleEntry.geTtrackId(), vsSubtitleEntry.getSubtitleStatus());
                                crtSubtitleEntryList.add(subtitleEntry);
                            }
                        }
                    }
                    crtSubtitleEntryList.addAll(importedEntryList);
                    SubtitleEntry subtitleEntry = new SubtitleEntry(mActivity.getResources().getString(R.string.subtitle_name_online_search), 5);
                    crtSubtitleEntryList.add(subtitleEntry);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            int index = -1;
            // Scans the whole list, so the last option-1 entry wins: for example, [disable, A
            // (option 2), B (option 1), search (option 5)] gives index 2.
            for (int i = 0; i < crtSubtitleEntryList.size(); i++) {
                if (crtSubtitleEntryList.get(i).getSubtitleOption() == 1) {
                    index = i;
                }
            }

            if (index > -1) {
                // back to setting fragment
                Intent intent = mActivity.getIntent();
                // Both the index and the chosen search result go into the intent, which the
                // selection screen reads to decide which rows are checked.
                intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, index);
                intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY, onlineEntry);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                    // Popping to the first back-stack entry with flag 1 (inclusive) removes every
                    // step added above the root, returning to the screen installed with addAsRoot.
                    fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), 1);
                }
            } else {
                QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.downloading_fail), 1);
            }
        }
    }

    private class SearchSubtitleTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (mVideoStationAPI != null && mVideoEntry != null) {
                // Queries the server for this video entry with an empty search string.
                ArrayList<VSSearchSubtitleEntry> searchSubtitleEntryList = mVideoStationAPI.getSearchSubtitleInfoList(mVideoEntry, "", new QtsHttpCancelController());
                if (searchSubtitleEntryList != null && searchSubtitleEntryList.size() != 0) {
                    // Old results are cleared only when the new search returns something, so a
                    // null or empty reply keeps the previous list.
                    mOnlineSubtitleEntryList.clear();
                    for (int i = 0; i < searchSubtitleEntryList.size(); i++) {
                        // Each result becomes an option-1 entry carrying its name, language, site
                        // and URL, and the URL is what the download task later sends.
                        mOnlineSubtitleEntryList.add(new SubtitleEntry(searchSubtitleEntryList.get(i).getFileName(),
                                1,
                                searchSubtitleEntryList.get(i).getLanguage(),
                                searchSubtitleEntryList.get(i).getSites(),
                                searchSubtitleEntryList.get(i).getUrl()));
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);

            try {
                // The task can finish after the user has left, so actions are not touched on a
                // detached or finishing activity.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                List<GuidedAction> actions = getActions();
                // Clearing the list and setting it again removes the loading placeholder.
                actions.clear();
                if (mOnlineSubtitleEntryList == null || mOnlineSubtitleEntryList.isEmpty()) {
                    // The no-result row gets id -1, so clicks on it are ignored.
                    actions.add(new GuidedAction.Builder(mActivity).id(-1).title(getResources().getString(R.string.subtitle_name_online_search_no_result)).build());
                } else {
                    for (int i = 0; i < mOnlineSubtitleEntryList.size(); i++) {
                        // Ids match list indices, which onGuidedActionClicked relies on.
                        actions.add(new GuidedAction.Builder(mActivity).id(i).title(mOnlineSubtitleEntryList.get(i).getSubtitleName()).build());
                    }
                }
                setActions(actions);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
