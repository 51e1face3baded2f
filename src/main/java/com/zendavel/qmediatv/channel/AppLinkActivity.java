/*
 * Handles deep links into the app by showing a loading screen with a background for the target
 * station. It then runs LoadContentTask in the background to make sure a session exists for the
 * video, photo or music station named in the intent, and opens the matching content. Each loader
 * first tries the cached session; if that is missing or has an empty sid, it reinitialises the
 * session manager and asks for a session on the first server. On success the task starts the next
 * screen and returns true, so onPostExecute finishes this activity. On failure it posts a message
 * to mLoginErrorHandler and returns false, leaving the handler to show an alert and finish.
 */
package com.zendavel.qmediatv.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class AppLinkActivity extends Activity {

    /**
     * Reads all its inputs from the launching intent in its constructor, so it must be built while
     * getIntent() still holds the deep-link extras.
     */
    private class LoadContentTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity = AppLinkActivity.this;
        private int stationIndex = -1;

        private TabInfo tabInfo = null;
        private int apiIndex = -1;
        private String linkId = null;

        private QmediaConnectionHelper helper;
        private QBW_CommandResultController resultController;
        private QtsHttpCancelController cancelController;

        public LoadContentTask() {
            helper = QmediaConnectionHelper.getSingletonObject();
            resultController = new QBW_CommandResultController();
            cancelController = new QtsHttpCancelController();


            final Intent intent = getIntent();

            // Uses the same 0/1/2 station codes as doInBackground and onCreate; the value is -1
            // when the extra is absent.
            stationIndex = intent.getIntExtra("key_station", -1);
            int apiSubCatIndex = intent.getIntExtra("key_api_index", -1);
            String apiSubData = intent.getStringExtra("key_api_subdata");
            // The API type used by the music loader comes from a TabInfo built from the
            // sub-category index and sub-data, not from an extra directly.
            tabInfo = new TabInfo(apiSubCatIndex, apiSubData);
            apiIndex = tabInfo.getTypeId();
            // Only the music loader's type-26 list request reads linkId.
            linkId = intent.getStringExtra("key_link_id");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An unknown station index falls through with true, so the activity simply finishes.
            boolean needFinish = true;
            // 0: video station, 1: photo station, 2: music station
            switch (stationIndex) {
                case 0:
                    needFinish = loadVideoContent();
                    break;
                case 1:
                    needFinish = loadPhotoContent();
                    break;
                case 2:
                    needFinish = loadMusicContent();
                    break;
                default:
                    break;
            }
            return needFinish;
        }

        @Override
        protected void onPostExecute(Boolean needFinish) {
            super.onPostExecute(needFinish);
            // A false result means a login error was posted, and the handler finishes the
            // activity, either after its alert or at once.
            if (needFinish) {
                AppLinkActivity.this.finish();
            }
        }

        private boolean loadMusicContent() {
            QCL_Session musicSession = helper.getMusicSession(resultController);
            // A null session or an empty sid counts as not logged in. The fallback reinitialises
            // the session manager and asks for a music session on the first server.
            if (musicSession == null || musicSession.getSid().isEmpty()) {
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server2 = helper.getFirstServer(activity);
                musicSession = helper.getMusicSession(server2, resultController, false);
            }
            MusicStationAPI musicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(activity).getMusicStationAPI();
            // Checked again after the fallback. A second failure reports the station name together
            // with the error code that resultController now holds.
            if (musicSession == null || musicSession.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.music_station));
                mLoginErrorHandler.sendMessage(msg);
                return false;
            } else {
                musicStationAPI.setSession(musicSession);
                AudioPlayerManager audioPlayerManager = AudioPlayerManager.initialize(getApplicationContext(), null);
                QCL_AudioListInfo listInfo = new QCL_AudioListInfo();
                // Types 20 and 22 fetch a spotlight list. Type 26 fetches the list identified by
                // linkId, sorted by track ascending. Any other type fetches nothing.
                switch (this.apiIndex) {
                    case 20:
                    case 22:
                        musicStationAPI.getSpotlightMusicList(listInfo, apiIndex, 100, resultController);
                        break;
                    case 26:
                        musicStationAPI.getSpecificList(listInfo, linkId, apiIndex, 100, 0, QtsMusicStationDefineValue.MusicSortingType.TRACK, QtsMusicStationDefineValue.SortingDirection.ASC, resultController);
                        break;
                    default:
                        break;
                }
                // An empty result is reported with what = 2. The handler has no case for 2, so it
                // shows the generic connection-failure text.
                if (listInfo.getTotalCounts() == 0) {
                    Message msg = createLoginErrorMsg(activity.getString(R.string.music_station));
                    msg.what = 2;
                    mLoginErrorHandler.sendMessage(msg);
                    return false;
                }
                // The fetched entries are copied before being handed to the player, and playback
                // starts at index 0; the music player screen is opened after that.
                ArrayList<QCL_AudioEntry> mAudioEntryList = MusicCommonResource.copyAudioList(listInfo.getAudioEntryList());
                audioPlayerManager.playbackFileList(activity, mAudioEntryList, 0, null, true);

                Intent intent = new Intent(activity, MusicPlayerActivity.class);
                startActivity(intent);
            }
            return true;
        }

        private boolean loadPhotoContent() {
            QCL_Session photoSession = helper.getPhotoSession(resultController);
            if (photoSession == null || photoSession.getSid().isEmpty()) {
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server2 = helper.getFirstServer(activity);
                photoSession = helper.getPhotoSession(server2, resultController);
            }
            if (photoSession == null || photoSession.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.photo_station));
                mLoginErrorHandler.sendMessage(msg);
                return false;
            } else {
                // Reuses the launching intent, retargeted to the content grid, so all its
                // deep-link extras reach that screen; CLEAR_TOP drops activities above an existing
                // instance of it.
                Intent intent = getIntent();
                intent.setClass(activity, ContentGridActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }

        private boolean loadVideoContent() {
            QCL_Session videoSession = helper.getVideoSession(resultController);
            if (videoSession == null || videoSession.getSid().isEmpty()) {
                helper.initSessionManager(activity.getApplicationContext());
                QCL_Server server2 = helper.getFirstServer(activity);
                videoSession = helper.getVideoSession(server2, resultController);
            }
            if (videoSession == null || videoSession.getSid().isEmpty()) {
                Message msg = createLoginErrorMsg(activity.getString(R.string.video_station));
                mLoginErrorHandler.sendMessage(msg);
                return false;
            } else {
                // A video entry in the extras plays directly. A TV-show entry opens the detail
                // screen in poster mode after its static video entry, movie list and season list
                // are cleared. With neither extra nothing opens, but true is still returned and
                // the activity finishes.
                if (getIntent().hasExtra("video_entry_extra_pref_0")) {
                    VideoEntry mVideoEntry = TvUtil.readVideoEntryFromIntent(getIntent());
                    VideoCommonResource.playVideo(activity, mVideoEntry, null);
                } else if (getIntent().hasExtra("tvshow_entry_extra_pref_0")) {
                    VideoDetailViewActivity.setTVshowEntry(TvUtil.readTvShowEntryFromIntent(getIntent()));
                    VideoDetailViewActivity.setVideoEntry(null);
                    VideoDetailViewActivity.setCurrentMoviesList(null);
                    VideoDetailViewActivity.setTVshowSeasonList(null);
                    VideoDetailViewActivity.isShowPosterMode(true);

                    Intent intent = new Intent(activity, VideoDetailViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            return true;
        }

        /**
         * Wraps the station name in a one-element array under the key the handler reads and takes
         * what from resultController. It must therefore run after the failing session request has
         * set the error code.
         */
        private Message createLoginErrorMsg(String stationName) {
            String[] noPermissionStationArray = {stationName};
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putStringArray("no_permission_station_array", noPermissionStationArray);
            msg.what = resultController.getErrorCode();
            msg.setData(bundle);
            return msg;
        }
    }

    /**
     * Maps the error code in what to an alert text. The alert's OK button finishes the activity,
     * and codes that produce no text finish it straight away.
     */
    private Handler mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(this) {
        @Override
        public void handleMessage(Message msg) {

            String notifyMessage = null;
            String[] noPrivilegeStationArray = null;
            Bundle data = msg.getData();
            if (data != null) {
                noPrivilegeStationArray = data.getStringArray("no_permission_station_array");
            }
            switch (msg.what) {
                // Code 0 produces no text, so the activity finishes without an alert.
                case 0:
                    break;
                case 1:
                    notifyMessage = m_activity.getString(R.string.noNetwork);
                    break;
                case 3:
                    notifyMessage = m_activity.getString(R.string.incorrect_username_or_password);
                    break;
                // Codes 113 and 116 report the station as not installed and 114 as not permitted,
                // with station names joined by slashes. If the array is missing, these cases also
                // finish without an alert.
                case 113:
                case 116:
                    if (noPrivilegeStationArray != null) {
                        String stationNameString = TextUtils.join("/", noPrivilegeStationArray);
                        notifyMessage = m_activity.getString(R.string.station_not_install, stationNameString);
                    }
                    break;
                case 114:
                    if (noPrivilegeStationArray != null) {
                        String stationNameString = TextUtils.join("/", noPrivilegeStationArray);
                        notifyMessage = m_activity.getString(R.string.user_no_permission, stationNameString);
                    }
                    break;
                // Any other code, including the 2 sent for an empty music list, gets the generic
                // connection-failure text.
                default:
                    notifyMessage = m_activity.getString(R.string.connect_fail_recommend_you_use_other_connection);
                    break;
            }

            if (notifyMessage != null) {
                QmediaShareResource.showAlertDialog(m_activity, m_activity.getString(R.string.login_failed), notifyMessage, -1, m_activity.getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if( (m_activity != null)&&(!m_activity.isFinishing()) ){
                            m_activity.finish();
                        }
                    }
                }, null, null);
            }else{
                if( (m_activity != null)&&(!m_activity.isFinishing()) ){
                    m_activity.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early if the activity is already finishing when it is created.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.loading_view);
        View backgroundView = findViewById(android.R.id.content);
        if (backgroundView != null) {
            // Uses the same station codes as LoadContentTask; an unknown or missing index gets the
            // main-page background.
            int stationIndex = getIntent().getIntExtra("key_station", -1);
            switch (stationIndex) {
                case 0:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_video);
                    break;
                case 1:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_photo);
                    break;
                case 2:
                    backgroundView.setBackgroundResource(R.drawable.bg_content_page_music);
                    break;
                default:
                    backgroundView.setBackgroundResource(R.drawable.bg_main_page);
                    break;
            }
        }
        ImageView imageView = (ImageView) findViewById(R.id.loading_image_view);
        if (imageView != null) {
            // The loading image's drawable is cast to an AnimationDrawable and started, so it
            // animates while the task runs.
            AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            anim.start();
        }
        // Without a station extra there is nothing to load, so the activity finishes before
        // starting the task; the background and animation above are still set up first.
        if (!getIntent().hasExtra("key_station")) {
            finish();
            return;
        }
        (new LoadContentTask()).execute();
    }
}
