/*
 * Builds a leanback settings screen for video playback with two parent actions, one for playback
 * quality and one for the default player, and each opens a radio list of sub-actions. Both choices
 * are read from and written to the default SharedPreferences under pref_video_quality and
 * pref_open_3rd_party. The quality choices depend on the stored player value and on the station
 * info cached in the in-memory video session, so picking a player rebuilds the quality action in
 * place. Titles and stored ints are kept in parallel lists, and a clicked sub-action is mapped
 * back to its int by the index of its title.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoSettingsFragment extends BaseGuidedStepFragment implements GuidedActionAdapter.FocusListener{

    public final static int ACTION_VIDEO_QUALITY_ID = 0;
    public final static int ACTION_DEFAULT_PLAYER_ID = 1;
    Activity mActivity = null;
    /**
     * Each title list is parallel to the value list declared after it, so the int stored in
     * preferences for a title sits at the same index.
     */
    List<String> mQualityList = null, mDefaultPlayerList = null;
    List<Integer> mQualityValueList = null, mDefaultPlayerValueList = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because GuidedStepFragment calls onCreateActions from its own
        // onCreate, and the action builders read mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_video);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        super.onCreateActions(actions, savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);


        createQualityAction(actions, pref);

        createDefaultPlayerAction(actions, pref);


    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action){
        // Only a sub-action that ends up checked is handled; returning true collapses the
        // sub-action list, and returning false leaves it open.
        if (action.isChecked()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = prefs.edit();
            String title = action.getTitle().toString();
            // The choice is matched by its title text, and the quality list is tested first, so a
            // title found in both lists is treated as a quality.
            if (mQualityList.contains(title)) {
                int open3rdParty = prefs.getInt("pref_open_3rd_party", 0);
                // When the stored player value is 2, the quality is neither saved nor shown. This
                // matches createQualityAction, which offers no transcoded entries for that value.
                if (open3rdParty != 2) {
                    editor.putInt("pref_video_quality", mQualityValueList.get(mQualityList.indexOf(title)));
                    editor.apply();
                    findActionById(ACTION_VIDEO_QUALITY_ID).setDescription(title);
                    notifyActionChanged(findActionPositionById(ACTION_VIDEO_QUALITY_ID));
                }
            } else if (mDefaultPlayerList.contains(title)) {
                editor.putInt("pref_open_3rd_party", mDefaultPlayerValueList.get(mDefaultPlayerList.indexOf(title)));
                editor.apply();
                findActionById(ACTION_DEFAULT_PLAYER_ID).setDescription(title);
                notifyActionChanged(findActionPositionById(ACTION_DEFAULT_PLAYER_ID));
                // Changing the player can change which quality entries exist. The quality action
                // is therefore rebuilt and swapped into the current action list at its old
                // position, and the list is set again to refresh the view.
                createQualityAction(getActions(), prefs);
                setActions(getActions());
                notifyActionChanged(findActionPositionById(ACTION_VIDEO_QUALITY_ID));
            }
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        super.onGuidedActionFocused(action);
        DebugLog.log("onGuidedActionFocused:" + action.getTitle());
        // Only the action whose title equals the qmedia string gets extra text in the guidance
        // area; focusing any other action clears that text.
        if(getString(R.string.qmedia).equals(action.getTitle())){
            String decs = getString(R.string.settings_video_player_decs);
            getGuidanceStylist().getDescriptionView().setText(decs);
        }else{
            getGuidanceStylist().getDescriptionView().setText(null);
        }
    }

    /**
     * Transcoded resolutions are offered only when the stored player value is neither 2 nor 3 and
     * the cached station info reports RtTranscode as TRUE, ignoring case, with XRtt equal to 1.
     * Otherwise only the original-file entry is listed.
     */
    private void createQualityAction(List<GuidedAction> actions, SharedPreferences pref){

        boolean rt_transcode;
        int open_3rd = pref.getInt("pref_open_3rd_party", 0);
        if(open_3rd == 2 ||
            open_3rd == 3){
            rt_transcode = false;
        }else{
            // The session kept from the login tells whether the station transcodes, so the UI
            // thread makes no network call; without one transcoding is treated as off.
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory();
            if(session != null && session.getExtraInfo("VideoLoginInfo") != null) {
                VSStationInfo vsStationInfo = (VSStationInfo) session.getExtraInfo("VideoLoginInfo");
                if (vsStationInfo != null && vsStationInfo.getRtTranscode().equalsIgnoreCase("TRUE")) {
                    rt_transcode = vsStationInfo.getXRtt() == 1;
                } else {
                    rt_transcode = false;
                }
            }else{
                rt_transcode = false;
            }
        }

        mQualityList = new ArrayList<>();
        if(rt_transcode){
            mQualityList.add("240P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("360P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("480P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("720P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("1080P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add(mActivity.getString(R.string.str_original_quality) + " (" + mActivity.getString(R.string.rt_transcode) + ")");
        }
        // The original-file entry is always added last and pairs with value 0, so the list never
        // ends up empty.
        mQualityList.add(mActivity.getString(R.string.str_origin_file_quality));

        mQualityValueList = new ArrayList<>();
        if(rt_transcode) {
            mQualityValueList.add(4097);
            mQualityValueList.add(4098);
            mQualityValueList.add(4099);
            mQualityValueList.add(4100);
            mQualityValueList.add(4101);
            mQualityValueList.add(4102);
        }
        mQualityValueList.add(0);

        // Example: with transcoding on, a stored 4099 is at index 2, so the 480P entry becomes
        // both the description and the checked item. With transcoding off, the stored value is
        // ignored and 0 selects the single original entry.
        int video_quality = pref.getInt("pref_video_quality", 0);
        if(!rt_transcode){
            video_quality = 0;
        }

        if (mQualityList != null && !mQualityList.isEmpty()) {
            String origin_quality = mActivity.getString(R.string.str_origin_file_quality);
            GuidedAction qualityAction = createParentAction(ACTION_VIDEO_QUALITY_ID, R.string.video_playback_resolution,
                    (rt_transcode ? mQualityList.get(mQualityValueList.indexOf(video_quality)) : origin_quality));
            initSubActions(qualityAction, mQualityList, mQualityValueList.indexOf(video_quality));

            // Looks for an existing quality action so that a rebuild keeps its place. On first
            // creation none exists, and the action is appended ahead of the player action.
            int position = 0;
            while(position < actions.size()){
                if(actions.get(position).getId() == ACTION_VIDEO_QUALITY_ID){
                    break;
                }
                position++;
            }

            if(position<actions.size()) {
                actions.set(position, qualityAction);
            }else{
                actions.add(qualityAction);
            }
        }
    }

    private void createDefaultPlayerAction(List<GuidedAction> actions, SharedPreferences pref){
        // Titles and values come from paired resource arrays, with a separate pair when
        // checkIsFireTv is true. The stored player value picks the description and the checked
        // sub-action by its index in the value array.
        boolean b_is_fire_tv = QmediaShareResource.checkIsFireTv(mActivity);

        mDefaultPlayerList = Arrays.asList(mActivity.getResources()
                .getStringArray((b_is_fire_tv ? R.array.pref_video_default_player_fire_tv : R.array.pref_video_default_player)));
        int[] defaultPlayerIntValue = mActivity.getResources()
                .getIntArray((b_is_fire_tv ? R.array.pref_video_default_player_value_fire_tv : R.array.pref_video_default_player_value));
        mDefaultPlayerValueList = new ArrayList<>();
        for(int i=0; i < defaultPlayerIntValue.length; i++){
            mDefaultPlayerValueList.add(defaultPlayerIntValue[i]);
        }

        int defaultPlayer = pref.getInt("pref_open_3rd_party", 0);
        if(mDefaultPlayerList != null && !mDefaultPlayerList.isEmpty()) {
            GuidedAction playerAction = createParentAction(ACTION_DEFAULT_PLAYER_ID, R.string.default_player,
                    mDefaultPlayerList.get(mDefaultPlayerValueList.indexOf(defaultPlayer)));
            initSubActions(playerAction, mDefaultPlayerList, mDefaultPlayerValueList.indexOf(defaultPlayer));
            // The action is appended rather than replaced, so this method is meant for the first
            // build of the action list.
            actions.add(playerAction);
        }
    }

    /**
     * Replaces the parent's sub-actions with one per title. Sharing DEFAULT_CHECK_SET_ID makes
     * them a radio group, and the entry at detaultChecked starts checked; none is checked if that
     * index matches no entry.
     */
    private void initSubActions(GuidedAction parentAction, List<String> subStrList, int detaultChecked ){

        List<GuidedAction> subQualityActions = parentAction.getSubActions();
        subQualityActions.clear();
        for(int i=0;i<subStrList.size();i++) {
            subQualityActions.add(new GuidedAction.Builder(getActivity())
                    .title(subStrList.get(i))
                    .description("")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked((i == detaultChecked) ? true : false)
                    .build());
        }
    }
}
