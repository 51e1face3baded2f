/*
 * Shows a leanback guided-step screen where the user picks genre, year, director and cast filters
 * for the video station, then opens a content grid with the chosen ids. onCreate reads the tab
 * type and subtype from the launching intent. onCreateActions builds four parent actions that read
 * "any" and starts a background task, which fetches filter info and fills each parent with
 * checkbox sub-actions. Sub-action clicks rewrite the parent's description from its checked
 * titles, Apply turns checked positions into entry ids, and Clear unchecks everything. The fetched
 * mFilterInfo is shared by the task and the Apply handler, and a loading overlay is shown while
 * the fetch runs.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

import java.util.List;

public class FilterFragment extends BaseGuidedStepFragment {
    protected final String TAG = FilterFragment.class.getSimpleName();

    public static final String KEY_API_INDEX = "key_api_index";
    public static final String KEY_API_SUBDATA = "key_api_subdata";

    /**
     * Ids 0 to 3 are the parent actions and 4 to 5 the buttons; onGuidedActionClicked compares
     * against the button ids.
     */
    public static final int ACTION_GENRE_ID = 0;
    public static final int ACTION_YEAR_ID = 1;
    public static final int ACTION_DIRECTOR_ID = 2;
    public static final int ACTION_CAST_ID = 3;
    public static final int ACTION_APPLY_BTN_ID = 4;
    public static final int ACTION_CLEAR_BTN_ID = 5;

    private Activity mActivity = null;
    private VSFilterInfo mFilterInfo = null;
    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Passed to getFilterInfo with each fetch request.
     */
    private QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    private LoadingLinearLayout mLoadingLayout = null;
    private GetFilterInfoAsyncTask mTask = null;
    /**
     * Placeholder until onCreate replaces it with the intent values that doInBackground uses to
     * choose the mode.
     */
    private TabInfo mTabInfo = new TabInfo(-1, "");

    private GuidedAction mGenreAction = null;
    private GuidedAction mYearAction = null;
    private GuidedAction mDirectorAction = null;
    private GuidedAction mCastAction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mActivity and mTabInfo must be set before super.onCreate, because the leanback
        // GuidedStepFragment calls onCreateActions and onCreateButtonActions from its onCreate,
        // and both use mActivity.
        mActivity = getActivity();
        mVideoStationAPI = QmediaShareResource.getSingletonObject()
                .getQMediaAPI(getActivity().getApplicationContext())
                .getVideoStationAPI();
        // The type id falls back to -1 when the extra is absent.
        int typeId = mActivity.getIntent().getIntExtra(KEY_API_INDEX, -1);
        String subData = mActivity.getIntent().getStringExtra(KEY_API_SUBDATA);
        mTabInfo = new TabInfo(typeId, subData);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A fresh overlay is made each time the view is created, and it is shown only if the fetch
        // is still running, for example when the view is rebuilt mid-fetch.
        mLoadingLayout = new LoadingLinearLayout(getActivity().getApplicationContext());
        FrameLayout frameLayout = (FrameLayout)v.findViewById(R.id.guidedstep_background_view_root);
        if(frameLayout != null) {
            frameLayout.addView(mLoadingLayout);
            if(mLoadingLayout != null &&
                    mTask != null &&
                    mTask.getStatus() == AsyncTask.Status.RUNNING)
                mLoadingLayout.setVisibility(View.VISIBLE);
            else
                mLoadingLayout.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.movie_tvshow_filter_menu);
        Drawable icon = mActivity.getDrawable(R.drawable.ic_setting_filter);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        String anyStringKey = mActivity.getString(R.string.any);
        mGenreAction = createParentAction(ACTION_GENRE_ID, R.string.sorting_by_genre, anyStringKey);
        actions.add(mGenreAction);
        mYearAction = createParentAction(ACTION_YEAR_ID, R.string.year, anyStringKey);
        actions.add(mYearAction);
        mDirectorAction = createParentAction(ACTION_DIRECTOR_ID, R.string.detail_intro_video_director, anyStringKey);
        actions.add(mDirectorAction);
        mCastAction = createParentAction(ACTION_CAST_ID, R.string.detail_intro_video_cast, anyStringKey);
        actions.add(mCastAction);

        //get data from server
        mTask = new GetFilterInfoAsyncTask();
        mTask.execute();
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_APPLY_BTN_ID).
                title(mActivity.getString(R.string.apply)).build());
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_CLEAR_BTN_ID).
                title(mActivity.getString(R.string.clear)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (action.getId() == ACTION_APPLY_BTN_ID) {
            // Apply does nothing until the filter info has arrived.
            if (mFilterInfo != null) {
                String genreIdStr = getFilterIdsString(mGenreAction, mFilterInfo.getGenreList());
                String yearIdStr = getFilterIdsString(mYearAction, mFilterInfo.getYearList());
                String directorIdStr = getFilterIdsString(mDirectorAction, mFilterInfo.getDirectorList());
                String castIdStr = getFilterIdsString(mCastAction, mFilterInfo.getActorList());
                Intent mIntent = new Intent(mActivity, ContentGridActivity.class);
                // The tab type and subtype are forwarded so the grid queries the same mode that
                // the filters were loaded for.
                mIntent.putExtra("key_station", 3);
                mIntent.putExtra("key_title_res", mActivity.getString(R.string.movie_tvshow_filter_menu));
                mIntent.putExtra(KEY_API_INDEX, mTabInfo.getTypeId());
                mIntent.putExtra(KEY_API_SUBDATA, mTabInfo.getSubType());
                // Each id string joins the ids of the checked entries with ";", for example
                // checked positions 0 and 2 with ids 7 and 9 give "7;9", and it is empty when
                // nothing is checked.
                mIntent.putExtra("GENRE_IDS", genreIdStr);
                mIntent.putExtra("YEAR_IDS", yearIdStr);
                mIntent.putExtra("DIRECTOR_IDS", directorIdStr);
                mIntent.putExtra("CAST_IDS", castIdStr);
                startActivity(mIntent);
            }
        } else if (action.getId() == ACTION_CLEAR_BTN_ID) {
            // getActions holds only the four parent actions, since the buttons live in a separate
            // list; each parent is unchecked, reset to "any" and refreshed by its index.
            for (int i = 0; i < getActions().size(); i++) {
                GuidedAction subAction = getActions().get(i);
                for (int j = 0; j < subAction.getSubActions().size(); j++) {
                    subAction.getSubActions().get(j).setChecked(false);
                }
                subAction.setDescription(mActivity.getString(R.string.any));
                notifyActionChanged(i);
            }
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Finds the parent whose sub-action list holds the clicked item; if none does,
        // parentAction stays null and the description update is skipped.
        GuidedAction parentAction = null;
        for (int i = 0; i < getActions().size(); i++) {
            GuidedAction subAction = getActions().get(i);
            if(subAction.getSubActions().contains(action)) {
                parentAction = getActions().get(i);
            }
        }
        updateActionDescription(parentAction);
        // Returning false keeps the sub-action list open, so several entries can be checked in
        // turn.
        return false;
    }

    /**
     * Joins the titles of checked sub-actions with commas, for example "Drama,Comedy", and falls
     * back to "any" when none is checked.
     */
    protected void updateActionDescription(GuidedAction action) {
        if(action != null) {
            List<GuidedAction> list = action.getSubActions();
            String descriptionText = "";
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    descriptionText += ((descriptionText.isEmpty()) ? "" : ",") + list.get(i).getTitle();
                }
            }
            descriptionText = descriptionText.isEmpty() ? mActivity.getString(R.string.any) : descriptionText;
            action.setDescription(descriptionText);
            notifyActionChanged(getActions().indexOf(action));
        }
    }

    /**
     * Relies on sub-action i matching filter entry i, as initSubActions builds them. The loop
     * stops at the shorter list, so an empty filter list gives "" even though its single "any"
     * placeholder is checked.
     */
    protected String getFilterIdsString(GuidedAction action, List<VSFilterEntry> mFilterList) {
        String result = "";
        List<GuidedAction> list = action.getSubActions();
        for (int i = 0; (i < list.size() && i < mFilterList.size()); i++) {
            if (list.get(i).isChecked()) {
                result = result + ((result.isEmpty()) ? "" : ";") + mFilterList.get(i).getId();
            }
        }
        return result;
    }

    /**
     * Rebuilds the sub-actions from scratch. defaultId is the index of the entry checked at first,
     * and -1 leaves every entry unchecked. An empty list yields one checked "any" item in the
     * default check set instead of checkboxes.
     */
    private void initSubActions(GuidedAction action, List<VSFilterEntry> mFilterInfoList, int defaultId) {
        List<GuidedAction> subActions = action.getSubActions();
        subActions.clear();
        if (mFilterInfoList.isEmpty()) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(mActivity.getString(R.string.any))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(true)
                    .build());
        } else {
            for (int i = 0; i < mFilterInfoList.size(); i++) {
                subActions.add(new GuidedAction.Builder(getActivity())
                        .title(mFilterInfoList.get(i).getName())
                        .description("")
                        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                        .checked(i == defaultId)
                        .build());
            }
        }
    }

    //Loads the filter info from the server
    private class GetFilterInfoAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs on the UI thread before the fetch starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mLoadingLayout != null)
                mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Always true; onPostExecute ignores it and tests mFilterInfo instead.
            boolean apiResult = true;
            int modeId = -1;
            if(mTabInfo != null) {
                // Picks mode 1 for type id 52 or subtype "2", otherwise 0 for type id 51 or
                // subtype "1", and otherwise stays -1. For example, type 10 with subtype "1" gives
                // 0, since the first test fails.
                if(mTabInfo.getTypeId() == 52 ||
                        mTabInfo.getSubType().equals("2")) {
                    modeId = 1; //tv_show
                } else if(mTabInfo.getTypeId() == 51 ||
                        mTabInfo.getSubType().equals("1")) {
                    modeId = 0;  //movie
                }
            }

            // Written on the worker thread, then read on the UI thread by onPostExecute and the
            // Apply handler.
            mFilterInfo = mVideoStationAPI.getFilterInfo(modeId ,mCancelController);
            return apiResult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Back on the UI thread, so the actions can be rebuilt here.
            updateActions(mFilterInfo);
            if(mLoadingLayout != null)
                mLoadingLayout.setVisibility(View.GONE);
        }

        /**
         * If the fetch returned null, the parents keep their empty sub-action lists and their
         * "any" descriptions. Every list is built with nothing checked, and setActions is given
         * the same list so the views redraw with the new sub-actions.
         */
        public void updateActions(VSFilterInfo mFilterInfo) {
            if (mFilterInfo != null) {
                //update view
                initSubActions(mGenreAction, mFilterInfo.getGenreList(), -1);
                initSubActions(mYearAction, mFilterInfo.getYearList(), -1);
                initSubActions(mDirectorAction, mFilterInfo.getDirectorList(), -1);
                initSubActions(mCastAction, mFilterInfo.getActorList(), -1);
                setActions(getActions());
            }
        }
    }
}
