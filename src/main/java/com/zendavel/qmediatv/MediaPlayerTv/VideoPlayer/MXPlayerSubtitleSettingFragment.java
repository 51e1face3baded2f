/*
 * Builds a TV guided-step screen where the user picks a subtitle track and a character set, then
 * hands the video to an external player. Every choice is read from the hosting activity's intent
 * extras rather than kept in this fragment, so descriptions are refreshed from the intent whenever
 * the view is rebuilt. Pressing Play starts a background task that works out where the subtitle
 * lives: a local path, a file downloaded into the cache, or a server download URL. When the task
 * finishes, it builds a VIEW intent carrying the video, subtitle, resume position and orientation
 * extras, sets it as the activity result, and finishes the activity.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSettingFragment extends GuidedStepFragment {
    /**
     * Ids shared by the GuidedActions and the click switch; list actions use 0 and 1 and the Play
     * button uses 100, so button and list ids stay apart.
     */
    public final int ACTION_ID_SUBTITLE_SELECT_BTN = 0;
    public final int ACTION_ID_CHARSET_SELECT_BTN = 1;
    public final int ACTION_ID_PLAY_BTN = 100;

    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because the base onCreate builds the action lists through
        // onCreateActions, which reads mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View leanbackGuidanceStylistFrame =  super.onCreateView(inflater, container, savedInstanceState);

        // Runs on every view creation, so the descriptions follow the intent extras as they stand
        // at that moment, not only the values seen when the actions were first built.
        if(getActions() != null) {

            Intent intent = mActivity.getIntent();
            for (int i = 0; i < getActions().size(); i++) {
                GuidedAction action = getActions().get(i);
                // GuidedAction ids are longs; the ids used here fit in an int.
                int actionId = (int) action.getId();
                switch (actionId) {
                    case ACTION_ID_SUBTITLE_SELECT_BTN:
                        if(intent.hasExtra("key_selected_subtitle_entry")) {
                            SubtitleEntry subtitleEntry = intent.getParcelableExtra("key_selected_subtitle_entry");
                            if(subtitleEntry != null) {
                                action.setDescription(getSubtitleString(subtitleEntry));
                                // Without this notify the list keeps drawing the old description.
                                notifyActionChanged(i);
                            }
                        }
                        break;
                    case ACTION_ID_CHARSET_SELECT_BTN:
                        if(intent.hasExtra("key_selected_subtitle_charset")) {
                            String charSet = intent.getStringExtra("key_selected_subtitle_charset");
                            // Turns the raw charset string from the intent into display text.
                            action.setDescription(VideoCommonResource.composeFullCharSetName(mActivity, charSet));
                            notifyActionChanged(i);
                        }
                }
            }
        }
        return leanbackGuidanceStylistFrame;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.subtitle_settings);

        // Missing extra leaves the description null, which Guidance accepts.
        VideoInfo videoInfo = mActivity.getIntent().getParcelableExtra("video_info");
        String description = null;
        if (videoInfo != null) {
            description = videoInfo.getVideoEntry().getPictureTitle();
        }

        return new GuidanceStylist.Guidance(title,description,null,null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        super.onCreateActions(actions, savedInstanceState);

        Intent intent = mActivity.getIntent();
        // Defaults to 0 and clamps negatives, so -1 shows the first downloaded entry; a null list
        // or an index of size or more shows the "disable" label instead.
        int selectedSubtitleIndex = intent.getIntExtra("key_selected_subtitle_index",0);

        if(selectedSubtitleIndex < 0) {
            selectedSubtitleIndex = 0;
        }

        ArrayList<SubtitleEntry> downloadedSubs = MXPlayerSubtitleActivity.getSubtitleList();
        String selectedSubtitle = getResources().getString(R.string.disable);
        if(downloadedSubs != null && selectedSubtitleIndex < downloadedSubs.size()) {
            selectedSubtitle = downloadedSubs.get(selectedSubtitleIndex).getSubtitleName();
        }

        actions.add(new GuidedAction.Builder(mActivity)
                .id(ACTION_ID_SUBTITLE_SELECT_BTN)
                .title(getResources().getString(R.string.subtitle_track))
                .description(selectedSubtitle)
                .build());

        // UTF-8 fallback matches the default the play task uses.
        String selectedCharset = intent.getStringExtra("key_selected_subtitle_charset");
        if(selectedCharset == null) {
            selectedCharset = "UTF-8";
        }
        actions.add(new GuidedAction.Builder(mActivity)
                .id(ACTION_ID_CHARSET_SELECT_BTN)
                .title(getResources().getString(R.string.charset))
                .description(VideoCommonResource.composeFullCharSetName(mActivity, selectedCharset))
                .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PLAY_BTN)
                .title(getResources().getString(R.string.play))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int actionID = (int)action.getId();

        switch (actionID) {
            case ACTION_ID_SUBTITLE_SELECT_BTN:
                // Pushes a child guided step; the matching extra in the intent is what carries the
                // choice back.
                add(getFragmentManager(),new MXPlayerSubtitleSelectionFragment());
                break;
            case ACTION_ID_CHARSET_SELECT_BTN:
                add(getFragmentManager(), new MXPlayerSubtitleCharsetFragment());
                break;
            case ACTION_ID_PLAY_BTN:
                // Subtitle lookup may hit the network, so it runs off the main thread.
                new GetDownloadSubtitleUrlTask().execute();
                break;
        }
    }

    private class GetDownloadSubtitleUrlTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled in doInBackground and read by playToMxPlayer; an empty selSubtitleUrl means no
         * subtitle is passed to the player.
         */
        private VideoInfo videoInfo;
        private String selSubtitleUrl = "";
        private String selCharset = "UTF-8";
        private SubtitleEntry selSubtitle;
        private int resumeTime = 0;

        public GetDownloadSubtitleUrlTask() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Intent intent = mActivity.getIntent();
            selSubtitle = intent.getParcelableExtra("key_selected_subtitle_entry");
            videoInfo = intent.getParcelableExtra("video_info");
            // Defaults to 1 when the caller gave no resume time.
            resumeTime = intent.getIntExtra("video_resume_time",1);
            if(intent.hasExtra("key_selected_subtitle_charset")){
                selCharset = intent.getStringExtra("key_selected_subtitle_charset");
            }

            QCL_Server curServer = intent.getParcelableExtra("server");

            // Without both a subtitle and video info, the URL stays empty and playback starts with
            // no subtitle.
            if(selSubtitle != null && videoInfo != null) {
                VideoEntry video = videoInfo.getVideoEntry();

                // Local videos, or a null entry, use the subtitle's own path with no server call.
                if (video == null || video.isLocalFile()) {
                    selSubtitleUrl = selSubtitle.getPath();
                } else {
                    VSSubtitleEntry selVSSubtitleEntry = new VSSubtitleEntry();
                    // Options 1 and 2 get the SRT extension appended if the name lacks it and a
                    // fixed file name; other options send the subtitle name itself as the file
                    // name. For example, option 2 named "Movie" becomes "Movie" plus the
                    // extension, with file name "import".
                    selVSSubtitleEntry.setType(selSubtitle.getSubtitleOption());
                    // 1: subtitle downloaded online, 2: imported subtitle
                    if (selSubtitle.getSubtitleOption() == 1) {

                        if(!selSubtitle.getSubtitleName().contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)){
                            selSubtitle.setSubtitleName(selSubtitle.getSubtitleName() + VideoCommonResource.SUBTITLE_SRT_EXTENSTION);
                        }

                        selVSSubtitleEntry.setFileName("download");
                    } else if(selSubtitle.getSubtitleOption() == 2) {
                        if(!selSubtitle.getSubtitleName().contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)){
                            selSubtitle.setSubtitleName(selSubtitle.getSubtitleName() + VideoCommonResource.SUBTITLE_SRT_EXTENSTION);
                        }

                        selVSSubtitleEntry.setFileName("import");
                    } else {
                        selVSSubtitleEntry.setFileName(selSubtitle.getSubtitleName());
                    }

                    VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity.getApplicationContext()).getVideoStationAPI();
                    // On servers whose SSL flag is "1", the subtitle is downloaded into a
                    // "subtitle" folder under the cache and the local file path is used; on
                    // others, only a download URL is requested.
                    if(curServer != null && curServer.getSSL().equals("1")){
                        String outputPath = null;
                        File cacheDir = mActivity.getExternalCacheDir();

                        // Prefers external cache and falls back to internal cache when external
                        // storage gives null.
                        if(cacheDir != null){
                            outputPath = cacheDir.getAbsolutePath();
                        } else{
                            outputPath = mActivity.getCacheDir().getAbsolutePath();
                        }

                        File dstSubtitleFile;
                        dstSubtitleFile = videoStationAPI.downloadSubtitle(video, selVSSubtitleEntry, outputPath + "/subtitle/" + VideoCommonResource.renameDownloadSubtitleToLocal(selSubtitle.getSubtitleName()), 0, selCharset, new QtsHttpCancelController());

                        // A null or empty result leaves selSubtitleUrl empty, so the player gets
                        // an empty subtitle array.
                        if(dstSubtitleFile != null && !dstSubtitleFile.getPath().isEmpty()) {
                            selSubtitleUrl = dstSubtitleFile.getPath();
                        }
                    } else{
                        String url = videoStationAPI.getDownloadSubtitleUrl(video, selVSSubtitleEntry, 0, selCharset);

                        if(!url.isEmpty()) {
                            selSubtitleUrl = url;
                        }
                    }
                }
            }

            DebugLog.log("selSubtitleUrl: " + selSubtitleUrl);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean needHandleTsFileOutside) {
            // Runs on the main thread after doInBackground and plays whatever it resolved; the
            // Boolean result is not consulted.
            playToMxPlayer();
        }

        private void playToMxPlayer(){
            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            VideoEntry videoEntry = videoInfo.getVideoEntry();
            // A local entry plays from its own play URL, anything else from the VideoInfo URL; the
            // MIME type always comes from the entry.
            playIntent.setDataAndType(Uri.parse(((videoEntry != null && videoEntry.isLocalFile())? videoEntry.getPlayUrl() : videoInfo.getUrl())), videoEntry.getMime());

            // 1: MX Player Pro is installed
            if(VideoCommonResource.getMXPlayerInstallStatus(mActivity) == 1){
                playIntent.setPackage("com.mxtech.videoplayer.pro");
                playIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            } else{
                playIntent.setPackage("com.mxtech.videoplayer.ad");
                playIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            }

            // subs and subs.name are parallel one-element arrays: the subtitle location and its
            // display label.
            if(!selSubtitleUrl.isEmpty()) {
                Parcelable[] subs = new Parcelable[1];
                String[] subrt = new String[1];

                switch (selSubtitle.getSubtitleOption()){
                    case 1:
                        subrt[0] = mActivity.getString(R.string.subtitle_name_from_online);
                        break;
                    case 2:
                        subrt[0] = mActivity.getString(R.string.subtitle_name_from_imported);
                        break;
                    default:
                        subrt[0] = selSubtitle.getSubtitleName();
                        break;
                }

                // For local files the subtitle's path is used directly, which is the same value
                // doInBackground stored in selSubtitleUrl for that case.
                if (videoEntry.isLocalFile() == true) {
                    subs[0] = Uri.parse(selSubtitle.getPath());
                } else {
                    subs[0] = Uri.parse(selSubtitleUrl);
                }
                playIntent.putExtra("subs", subs);
                playIntent.putExtra("subs.name", subrt);
            } else{
                // An empty array still sets the extra, so the player is told there is no subtitle.
                playIntent.putExtra("subs", new Parcelable[0]);
            }

            // Local files always restart at 1, and a remote 0 becomes 1; a remote value such as
            // 5000 passes through unchanged.
            if(videoEntry.isLocalFile() || resumeTime == 0){
                resumeTime = 1;
            }

            playIntent.putExtra("position", resumeTime);
            playIntent.putExtra("orientation", 10);
            playIntent.putExtra("return_result", true);
            try {
                // The play intent is handed back as this activity's result rather than started
                // from here.
                mActivity.setResult(Activity.RESULT_OK, playIntent);
                mActivity.finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps option codes to localized labels: 1 online, 2 imported, 3 local, 7 the subtitle-track
     * title; any other code shows the entry's own name.
     */
    private String getSubtitleString(SubtitleEntry item){
        String subtitleName;
        switch (item.getSubtitleOption()) {
            case 1:
                subtitleName = getResources().getString(R.string.subtitle_name_from_online);
                break;
            case 2:
                subtitleName = getResources().getString(R.string.subtitle_name_from_imported);
                break;
            case 3:
                subtitleName = getResources().getString(R.string.subtitle_name_from_local);
                break;
            case 7:
                subtitleName = getResources().getString(R.string.subtitle_track);
                break;
            default:
                subtitleName = item.getSubtitleName();
        }

        return subtitleName;
    }
}
