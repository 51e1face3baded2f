/*
 * Rebuilds the preview programs of one Android TV home-screen channel in the background.
 * onStartJob reads the channel id from the job extras and starts a SyncProgramsTask; the task
 * checks that the channel row exists, deletes the channel's preview programs, then branches on the
 * station index (0 video, 1 photo, 2 music). Each branch obtains a session and schedules or
 * cancels a sid-verification job; the video and music branches also fetch lists from the station
 * API, turn the entries into Program objects and insert them through the TV provider. The
 * mSyncProgramsTask field is shared by the service and the task, so onStopJob can cancel the
 * running task and onPostExecute can clear it before calling jobFinished.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.PhotoStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Utils.Utils;
import com.zendavel.qmediatv.channel.model.Program;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.util.AndroidUtil;

public class SyncProgramsJobService extends JobService {
    private static final String TAG = "SyncProgramsJobService";

    /**
     * Set in onStartJob and cleared in onPostExecute, so onStopJob can cancel whatever sync is
     * still running.
     */
    private SyncProgramsTask mSyncProgramsTask;
    private final int PAGE_SIZE = 100;


    /**
     * Returning true tells the scheduler the work goes on asynchronously, so the job stays alive
     * until jobFinished is called from onPostExecute. Returning false, when there is no channel id
     * or when starting the task throws, ends the job at once with nothing pending.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        DebugLog.log("SyncProgramsJobServiceonStartJob() JobParameters: " + jobParameters);
        try {
            long channelId = getChannelId(jobParameters);
            // -1 is the sentinel getChannelId returns when the extras or the key are missing.
            if (channelId == -1) {
                return false;
            }
            DebugLog.log("SyncProgramsJobServiceonStartJob(): Scheduling syncing for programs for channel " + channelId);
            mSyncProgramsTask = new SyncProgramsTask(getApplicationContext(), channelId, jobParameters);
            mSyncProgramsTask.execute();
            return true;
        }catch(Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * cancel(true) may interrupt the background thread. Returning true asks the scheduler to run
     * the job again later.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLog.log("onStopJob on call");
        if (mSyncProgramsTask != null) {
            mSyncProgramsTask.cancel(true);
        }
        return true;
    }


    /**
     * The key is the platform's TvContract channel-id extra, so it reads the same value the system
     * puts into the job. Missing extras and a missing key both give -1.
     */
    private long getChannelId(JobParameters jobParameters) {
        DebugLog.log("getChannelId on call");
        PersistableBundle extras = jobParameters.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getLong("android.media.tv.extra.CHANNEL_ID", -1);
    }

    /**
     * The station index picks the branch in doInBackground. -1 matches no case there, so only the
     * delete of old programs happens.
     */
    private int getStationId(JobParameters jobParameters){
        DebugLog.log("getStationId on call");
        PersistableBundle extras = jobParameters.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getInt("station_index", -1);
    }

    /**
     * Transient extras are not persisted with the job, so the session is present only when the
     * scheduler still holds the Bundle it was given. Any failure, including a missing key, yields
     * null, and the station methods then look up or build a session themselves.
     */
    private QCL_Session getSession(JobParameters jobParameters){

        DebugLog.log("getSession on call");

        try {
            final Bundle bundle = (Bundle) jobParameters.getTransientExtras();

            if (bundle != null) {
                return bundle.getParcelable("channel_session");
            }
        }catch(Exception e){
            DebugLog.log(e);
        }

        return null;
    }

    /**
     * Inserts the programs one by one in list order and writes each new row id back into its
     * Program. An exception partway through leaves the earlier rows inserted and skips the rest;
     * it reaches the handler in doInBackground.
     */
    private void createPreviewPrograms(final long channelId, List<Program> programs , QCL_Session session) {
        DebugLog.log("createPreviewPrograms on call");

        for (Program program : programs) {
            PreviewProgram programObj = buildProgram(channelId, program, session);
            long programId = ContentUris.parseId(getContentResolver()
                    .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, programObj.toContentValues()));
            Log.d(TAG, "Inserted new program: " + programId);
            program.setProgramId(programId);
        }
    }

    /**
     * Deletes every preview program of this channel, so each sync replaces the channel's contents
     * instead of appending to them.
     */
    private void deletePrograms(long channelId) {
        DebugLog.log("deletePrograms on call");
        getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null);
    }



    /**
     * Maps a Program onto a PreviewProgram row. The poster comes from the card URL when there is
     * one, otherwise from the default drawable. Release date and duration are added only when they
     * carry a value.
     */
    private PreviewProgram buildProgram(long channelId, Program program , QCL_Session session) {
        DebugLog.log("buildProgram on call");
        Context context = getApplicationContext();
        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setChannelId(channelId)
                .setType(program.getType())
                .setPosterArtAspectRatio(program.getCardImageType())
                .setTitle(program.getTitle()).setDescription(program.getDescription());


        if (program.getCardImageUrl() != null) {
            String posterArtUrl = program.getCardImageUrl();
            // Only https poster URLs go through the transfer helper; other URLs are parsed
            // unchanged.
            if(posterArtUrl.startsWith("https")){
                // With no session or no server, the id stays empty and the cache name is built
                // from the entry id alone.
                String server_unique_id = "";
                if(session != null){
                    if(session.getServer() != null){
                        server_unique_id = session.getServer().getUniqueID();
                    }
                }

                // For example, server id "abc" and entry id "42" give "<cache dir>/abc42", so
                // posters from different servers with the same entry id do not share a cache file.
                String cacheFileName = getCacheFileName(context, server_unique_id+program.getEntryId());
                posterArtUrl = QmediaShareResource.getUrlFromTransferHttpServer(context, posterArtUrl, cacheFileName, server_unique_id);
            }


            builder.setPosterArtUri(Uri.parse(posterArtUrl));
        } else {
            // -1 is treated as "no default image", and then no poster URI is set at all.
            if(program.getDefaultImageResId() != -1){
                builder.setPosterArtUri(Utils.getResourceUri(context, program.getDefaultImageResId()));
            }

        }
        if (program.getLinkIntent() != null) {
            builder.setIntent(program.getLinkIntent());
        }
        // An empty or null year is left out instead of writing a blank release date.
        if(program.getYear()!= null && !program.getYear().isEmpty()){
            builder.setReleaseDate(program.getYear());
        }

        // A zero duration is left out of the row.
        if(program.getDuration() != 0){
            builder.setDurationMillis(program.getDuration());
        }

        return builder.build();
    }



    // video
    protected List<Program> cvtVideoEntry2Program(QCL_Session session , List<Object> videoEntryList){

        // Turns a mixed list into programs, using the list position as the program id. VideoEntry
        // and TVshowEntry elements fill in title, image and intent extras. An element of any other
        // type still yields a Program, holding only its id and the bare link intent. A null list
        // gives an empty result.
        DebugLog.log("cvtVideoEntry2Program on call");

        List<Program> ProgramList = new ArrayList<>();
        if(videoEntryList != null){
            Context context = getApplicationContext();
            for(int i = 0 ; i < videoEntryList.size() ; i++ ) {
                Intent appLinkIntent = new Intent(context, AppLinkActivity.class);
                // Station 0 tells AppLinkActivity this is a video link; the photo and music
                // conversions use 1 and 2, the same values as the station indexes in
                // doInBackground.
                appLinkIntent.putExtra("key_station", 0);
                Program program = new Program();
                program.setId(i);



                if(videoEntryList.get(i) instanceof VideoEntry) {
                    VideoEntry videoEntry = (VideoEntry)videoEntryList.get(i);
                    program.setEntryId(videoEntry.getMediaId());
                    program.setTitle(videoEntry.getPictureTitle());
                    program.setDescription(videoEntry.getExtOutline());
                    program.setType(0);
                    try {
                        // The duration string is in seconds and the row wants milliseconds, so
                        // "90" becomes 90000.
                        program.setDuration(Integer.parseInt(videoEntry.getDuration()) * 1000);
                    }catch(NumberFormatException exception){
                        // non-numeric or empty duration is left unset
                    }
                    TvUtil.writeVideoEntryToIntent(videoEntry, appLinkIntent);
                    // Only entries with mask 1 get a year and may use the poster image. Among
                    // TvContractCompat's aspect-ratio constants, 5 is the movie-poster ratio and 0
                    // is 16:9, so poster cards and thumbnail cards get different shapes.
                    if(videoEntry.getMask() == 1){
                        program.setYear(videoEntry.getExtYear());
                        if(videoEntry.getPosterPath() != null && !videoEntry.getPosterPath().isEmpty()){
                            program.setCardImageUrl(ImageDisplayHelper.getVS_ImagePosterUrl(session, videoEntry.getPosterPath(), false));
                            program.setDefaultImageResId(R.drawable.video_default_poster);
                            program.setCardImageType(5);

                        }else{
                            program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, videoEntry, false));
                            program.setDefaultImageResId(R.drawable.video_default_video);
                            program.setCardImageType(0);

                        }
                    }else {

                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, videoEntry, false));
                        program.setDefaultImageResId(R.drawable.video_default_video);
                        program.setCardImageType(0);

                    }
                }else if(videoEntryList.get(i) instanceof TVshowEntry){
                    TVshowEntry tvshow = (TVshowEntry)videoEntryList.get(i);
                    program.setEntryId(tvshow.getTvId());
                    program.setTitle(tvshow.getTvName());
                    program.setDefaultImageResId(R.drawable.video_default_poster);
                    program.setCardImageType(5);
                    program.setDescription(tvshow.getOutline());
                    TvUtil.writeTvShowEntryToIntent(tvshow, appLinkIntent);
                    // An air date of "2019-05-04" parses to a Date whose getYear() is 119, the
                    // years since 1900, so adding 1900 stores "2019". A date that fails to parse
                    // is logged and the year is left unset.
                    if(!tvshow.getAirDate().isEmpty()){
                        try{
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateFormat.parse(tvshow.getAirDate());
                            program.setYear(Integer.toString(date.getYear() + 1900));
                        }catch(Exception e){
                            DebugLog.log(e.toString());
                        }

                    }

                    // The show's own poster is preferred. Next comes the thumbnail of its first
                    // video. With neither, no URL is set and buildProgram falls back to
                    // video_default_poster.
                    if(tvshow.getPosterPath() != null && !tvshow.getPosterPath().isEmpty()){
                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImagePosterUrl(session, tvshow.getPosterPath(), true));
                    }else if(!tvshow.getFirstVideoMediaId().isEmpty()){
                        program.setCardImageUrl(ImageDisplayHelper.getVS_ImageUrl(session, tvshow.getFirstVideoMediaId(), false));
                    }

                }
                // Every program gets its intent, including elements that matched neither type.
                program.setLinkIntent(appLinkIntent);

                ProgramList.add(program);

            }
        }
        return ProgramList;
    }


    // photo
    protected List<Program> cvtPhotoAlbum2Program(QCL_Session session , List<Object> photoEntryList){
        // Only PhotoAlbumEntry elements become programs. Skipped elements still use up a list
        // position, so the ids can have gaps. The cards use the 1:1 aspect constant 3.
        DebugLog.log("cvtPhotoAlbum2Program on call");
        Context context = getApplicationContext();

        List<Program> ProgramList = new ArrayList<>();
        if(photoEntryList != null){

            for(int i = 0 ; i < photoEntryList.size() ; i++ ) {

                if(photoEntryList.get(i) instanceof PhotoAlbumEntry) {
                    PhotoAlbumEntry photoAlbum = (PhotoAlbumEntry)photoEntryList.get(i);
                    Program program = new Program();
                    program.setId(i);
                    program.setEntryId(photoAlbum.getPhotoAlbumId());
                    program.setTitle(photoAlbum.getAlbumTitle());
                    program.setDescription(PhotoCommonResource.getAlbumeString(context, photoAlbum));
                    program.setDefaultImageResId(R.drawable.photo_default_album);
                    program.setCardImageType(3);
                    // A cover URL is built only for albums with a non-empty, non-"0" photo count;
                    // albums that have no photos keep the default album drawable.
                    if(!photoAlbum.getPhotoCount().isEmpty() && !photoAlbum.getPhotoCount().equals("0")){
                        program.setCardImageUrl(photoAlbum.getAlbumCover().equals("") ? "" : ImageDisplayHelper.getPS_ImageUrl(session, photoAlbum.getAlbumCover(),
                                "image", ImageDisplayHelper.ThumbQuality.LARGE, "0"));
                    }
                    // The link intent carries the album id and a fixed api index, so
                    // AppLinkActivity can open this specific album under the photo station.
                    Intent Applinkintent = new Intent();
                    Applinkintent.setClass(context, AppLinkActivity.class);
                    Applinkintent.putExtra("key_title_res", photoAlbum.getAlbumTitle());
                    Applinkintent.putExtra("key_station", 1);
                    Applinkintent.putExtra("key_api_index", 6);
                    Applinkintent.putExtra("key_api_subdata", "");
                    Applinkintent.putExtra("key_link_id", photoAlbum.getPhotoAlbumId());
                    program.setLinkIntent(Applinkintent);

                   ProgramList.add(program);
                }

            }
        }
        return ProgramList;
    }

    /**
     * Each entry yields one program. The two synthetic entries made by createMusicProgram are
     * recognised only by their localized titles, so any track whose title equals one of those
     * strings also takes that branch. Real tracks get the album artist as description, a cover URL
     * and a link id. An empty title or artist is shown as the "unknown" string.
     */
    protected List<Program> cvtAudioEntry2Program(List<QCL_AudioEntry> audioList, final Context context) {
        DebugLog.log("cvtAudioEntry2Program on call");
        List<Program> programListInfo = new ArrayList<>();
        if(audioList != null) {

            for (int i = 0; i < audioList.size(); i++) {
                String description = context.getString(R.string.str_unknown);
                Intent appLinkIntent = new Intent(context, AppLinkActivity.class);
                appLinkIntent.putExtra("key_station",2);
                QCL_AudioEntry music = audioList.get(i);
                Program program = new Program();
                program.setId(i);
                program.setEntryId(music.getLinkID());
                program.setTitle(music.getTitle().isEmpty() ? description : music.getTitle());
                // The synthetic entries get fixed artwork and an api index but no link id, since
                // they stand for whole lists rather than single tracks.
                if(music.getTitle().equals(context.getString(R.string.tv_random_music_100))){
                    program.setDefaultImageResId(R.drawable.img_music_random100);
                    appLinkIntent.putExtra("key_api_index", 20);
                    appLinkIntent.putExtra("key_api_subdata", "");
                }else if(music.getTitle().equals(context.getString(R.string.tv_frequently_play_music))){
                    program.setDefaultImageResId(R.drawable.img_music_frequently);
                    appLinkIntent.putExtra("key_api_index", 22);
                    appLinkIntent.putExtra("key_api_subdata", "");
                }else{
                    program.setDescription(music.getAlbumArtist().isEmpty() ? description : music.getAlbumArtist());
                    // Tracks whose image path starts with "image/" get no cover URL, so
                    // buildProgram uses ic_music_default_album.
                    if(!music.getImagePath().startsWith("image/")){
                        program.setCardImageUrl(MusicCommonResource.generateCoverUrl(context, music, true));
                    }
                    program.setDefaultImageResId(R.drawable.ic_music_default_album);


                    appLinkIntent.putExtra("key_api_index", 26);
                    appLinkIntent.putExtra("key_api_subdata", "");
                    appLinkIntent.putExtra("key_link_id", music.getLinkID());
                }
                program.setLinkIntent(appLinkIntent);
                program.setCardImageType(3);
                programListInfo.add(program);
            }
        }
        return programListInfo;
    }



    /**
     * Compresses the bitmap to JPEG in memory, then inserts it into the MediaStore image
     * collection and returns the content URI string as a Uri. A null bitmap or a failed insert
     * gives null.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        DebugLog.log("getImageUri on call");
        if(inImage == null){
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        if(path == null){
            return null;
        }

        return Uri.parse(path);
    }

    /**
     * Builds a path inside the app cache directory from the given name; buildProgram uses it as
     * the poster cache target.
     */
    private String getCacheFileName(Context context, String fileName){
        DebugLog.log("getCacheFileName on call");
        return QCL_StorageHelper.getCacheDirectory(context).getPath() + File.separator + fileName;
    }

    /**
     * Runs one sync off the main thread. The constructor records the channel, the station index
     * and the job, and takes the session from the transient extras only on Android O or later,
     * because that API does not exist earlier. The station methods overwrite mSession, and
     * onPostExecute reports back with the same JobParameters.
     */
    private class SyncProgramsTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final long mChannelId;
        private final int mStationIndex;
        private QCL_Session mSession;
        private JobParameters mJobParameter;

        private SyncProgramsTask(Context context, long channelId, JobParameters jobParameters) {
            DebugLog.log("SyncProgramsTask on call");
            mContext = context;
            mChannelId = channelId;
            mJobParameter = jobParameters;
            mStationIndex = getStationId(jobParameters);
            DebugLog.log("AndroidUtil.isOOrLater = " + AndroidUtil.isOOrLater);
            if (AndroidUtil.isOOrLater) {
                mSession = SyncProgramsJobService.this.getSession(jobParameters);
            }
        }

        /**
         * Appends up to listLimit + needfillNum entries: this list's own quota plus any shortfall
         * the caller pre-counted from the other lists. It returns the shortfall still open. With a
         * limit of 4 and a need of 3: 9 entries adds 7 and returns 0; 5 entries adds 5 and returns
         * 2; 2 entries adds 2 and returns 3, because that list's own deficit was already part of
         * the need. A null list adds nothing and returns the need unchanged.
         */
        private int fillInsufficientList(ArrayList list , ArrayList entryList ,  int listLimit, int needfillNum){
            DebugLog.log("SyncProgramsTask fillInsufficientList on call");
            if(entryList == null){
                return needfillNum;
            }

            if(entryList.size() >= listLimit + needfillNum){
                list.addAll(entryList.subList(0, needfillNum + listLimit));
                needfillNum = 0;
            }else if(entryList.size() >= listLimit){
                list.addAll(entryList);
                needfillNum = needfillNum - (entryList.size() - listLimit);
            }else{
                list.addAll(entryList);
            }
            return needfillNum;
        }

        /**
         * Drops albums whose photo count is empty or "0", the same test cvtPhotoAlbum2Program uses
         * before it builds a cover URL.
         */
        private void removeEmptyAlbum(ArrayList<PhotoAlbumEntry> albumList){
            DebugLog.log("SyncProgramsTask removeEmptyAlbum on call");
            Iterator iterator = albumList.iterator();
            while(iterator.hasNext()){
                PhotoAlbumEntry entry = (PhotoAlbumEntry)iterator.next();
                if(entry.getPhotoCount().isEmpty() || entry.getPhotoCount().equals("0")){
                    iterator.remove();
                }
            }
        }

        /**
         * Works only when the channel row still exists; a missing channel makes the job a no-op.
         * Old programs are deleted before any fetch, so a failed fetch leaves the channel empty
         * rather than stale. Exceptions are logged and swallowed, and the result is always true,
         * so jobFinished never asks for a reschedule.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            DebugLog.log("SyncProgramsTask doInBackground on call");
            try (Cursor cursor = getContentResolver().query(TvContractCompat.buildChannelUri(mChannelId), null, null, null,null)){
                if (cursor != null && cursor.moveToNext()) {
                    Channel channel = Channel.fromCursor(cursor);

                    deletePrograms(mChannelId);
                    DebugLog.log("Channel " + mChannelId + " is browsable? "
                            + channel.isBrowsable());
                    switch(mStationIndex){
                        case 0:

                            createVideoProgram();
                            break;
                        case 1:

                            createPhotoProgramByQuMagie();
                            break;
                        case 2:
                            createMusicProgram();
                            break;
                    }



                }
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
            return true;
        }

        /**
         * Runs on the main thread. Clears the shared field, then passes !true, that is false, to
         * jobFinished so the job is not rescheduled. AsyncTask does not call this method after
         * cancel, so a cancelled sync relies on onStopJob's return value instead.
         */
        @Override
        protected void onPostExecute(Boolean isLoadingCompleted) {
            DebugLog.log("SyncProgramsTask onPostExecute on call");
            super.onPostExecute(isLoadingCompleted);
            mSyncProgramsTask = null;
            jobFinished(mJobParameter, !isLoadingCompleted);
        }

        /**
         * One result controller and one cancel controller serve every station call made by this
         * task.
         */
        private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
        private QtsHttpCancelController mCancelController = new QtsHttpCancelController();

        /**
         * Reuses the session from the job extras when there is one, and otherwise gets a video
         * session for the first server. It then fetches four video lists, fills them up to fixed
         * quotas and inserts the combined result as preview programs.
         */
        public void createVideoProgram(){
            DebugLog.log("SyncProgramsTask createVideioProgram on call");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            if(mSession == null){
                helper.initSessionManager(mContext);
                mSession = helper.getVideoSession(helper.getFirstServer(mContext), mCommandResultController);
            }
            // With a usable session (sid and server present), a sid-verification job is scheduled
            // for this channel and station using the server id and both verify cgi values.
            // Otherwise any pending verification for the channel is cancelled. The other station
            // methods follow the same pattern.
            if ((mSession != null) && (!TextUtils.isEmpty(mSession.getSid())) && (mSession.getServer() != null)) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID() , TvUtil.getStationVerifyCgi(mStationIndex, mSession) ,
                        TvUtil.getSystemVerifyCgi(mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            VideoStationAPI api = resource.getQMediaAPI(mContext).getVideoStationAPI();
            if(api != null){
                XMLVideoListData allVideoFileList = new XMLVideoListData();
                api.getSystemCollectionVideoList(allVideoFileList, 0, 14, 1, 0, 2, mSession.getServer().isTVRemoteServer(), mCancelController);
                ArrayList<VideoEntry> videoUnwatched = allVideoFileList.getAllVideoFileList();
                if(videoUnwatched != null) {
                    for (VideoEntry entry : videoUnwatched) {
                        // The entries of this first list are always placed first in the channel,
                        // and cvtVideoEntry2Program turns this outline into the card description.
                        entry.setExtOutline(mContext.getString(R.string.continue_wacthing));
                    }
                }

                XMLVideoListData mostPopular  = new XMLVideoListData();
                api.getClassificationVideoList(mostPopular, "", "1", 18, 1, 0, 14, "", "", "", "", null, mCancelController);
                ArrayList<VideoEntry> videoMostPopular = mostPopular.getAllVideoFileList();


                XMLVideoListData tvShow = new XMLVideoListData();
                api.getTVshowList(tvShow, "2", 18, 1, 0, 14, "", "", "", "", mCancelController);
                ArrayList<TVshowEntry> tvShow_list = tvShow.getTVshowlist();


                XMLVideoListData allVideos = new XMLVideoListData();
                api.getSystemCollectionVideoList(allVideos, 0, 18, 1, 0, 50, mSession.getServer().isTVRemoteServer(), mCancelController);
                ArrayList<VideoEntry> videoMoreRandom = allVideos.getAllVideoFileList();
                Iterator iterator = videoMoreRandom.iterator();
                while(iterator.hasNext()){
                    VideoEntry entry = (VideoEntry)iterator.next();
                    // Entries with mask 1 or 2 are dropped from this last list, so the filler part
                    // holds only entries of other masks.
                    if(entry.getMask() == 1 || entry.getMask() == 2){
                        iterator.remove();

                    }
                }

                // Each of the last three lists has a quota of 4, and any shortfall is carried over
                // to the lists after it. For example, with 2 popular, 6 shows and 10 random
                // entries, the need is 2: popular adds 2 and returns 2, shows adds all 6 and
                // returns 0, and random adds 4, making 12 entries after the first list.
                int recentlyLen = 4;
                int tvShowLen = 4;
                int randomLen = 4;

                int needFillNum = 0;
                if(videoMostPopular.size() < recentlyLen){
                    needFillNum = recentlyLen - videoMostPopular.size();
                }
                if(tvShow_list.size() < tvShowLen){
                    needFillNum = needFillNum + (tvShowLen - tvShow_list.size());
                }
                if(videoMoreRandom.size() < randomLen){
                    needFillNum = needFillNum + (randomLen - videoMoreRandom.size());
                }

                ArrayList<Object> videoList = new ArrayList<>();

                videoList.addAll(videoUnwatched);
                needFillNum = fillInsufficientList(videoList, videoMostPopular, recentlyLen, needFillNum);
                needFillNum = fillInsufficientList(videoList, tvShow_list, tvShowLen ,needFillNum);
                fillInsufficientList(videoList, videoMoreRandom, randomLen , needFillNum);
                List<Program> Programs = new ArrayList<>();
                Programs.addAll(cvtVideoEntry2Program(mSession , videoList));
                SyncProgramsJobService.this.createPreviewPrograms(mChannelId, Programs , mSession);

                // The channel is asked to become browsable only when at least one program was
                // inserted.
                if (!Programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }
            }


        }

        /**
         * First asks the helper for an existing photo session and falls back to the first server.
         * It then fetches two album lists that differ only in one boolean flag, removes empty
         * albums from both and fills them to 5 each, sharing any shortfall. For example, 3 recent
         * and 10 random albums give a need of 2: recent adds 3 and returns 2, random adds 7,
         * making 10 programs.
         */
        public void createPhotoProgramByPhotoStation(){
            DebugLog.log("SyncProgramsTask createPhotoProgram on call by photo station");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            mSession = helper.getPhotoStationSession(mCommandResultController);
            if(mSession == null) {
                helper.initSessionManager(mContext);
                mSession = helper.getPhotoStationSession(helper.getFirstServer(mContext), mCommandResultController);
            }
            if ((mSession != null) && (!TextUtils.isEmpty(mSession.getSid())) && (mSession.getServer() != null)) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID(), TvUtil.getStationVerifyCgi(mStationIndex, mSession) , TvUtil.getSystemVerifyCgi(mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            PhotoStationAPI api = resource.getQMediaAPI(mContext).getPhotoStationAPI();

            if (api != null) {

                PhotoAlbumData getRecentAlbumList = new PhotoAlbumData();

                api.getAlbumListXML(getRecentAlbumList,
                        "DESC",
                        "0",
                        0,
                        50,
                        false,
                        false,
                        mCancelController);

                ArrayList<PhotoAlbumEntry> recentPhotoAlbumList = getRecentAlbumList.getAlbumList();

                PhotoAlbumData getRandomAlbumList = new PhotoAlbumData();
                api.getAlbumListXML(getRandomAlbumList,
                        "DESC",
                        "0",
                        0,
                        50,
                        true,
                        false,
                        mCancelController);

                ArrayList<PhotoAlbumEntry> RandomPhotoAlbumList = getRandomAlbumList.getAlbumList();

                removeEmptyAlbum(recentPhotoAlbumList);
                removeEmptyAlbum(RandomPhotoAlbumList);

                int recentlyLen = 5;
                int randomLen = 5;
                int needFillNum = 0;
                if(recentPhotoAlbumList.size() < recentlyLen){
                    needFillNum = recentlyLen - recentPhotoAlbumList.size();
                }
                if(RandomPhotoAlbumList.size() < randomLen){
                    needFillNum = needFillNum + (randomLen - RandomPhotoAlbumList.size());
                }


                ArrayList<Object> photoList = new ArrayList<>();
                needFillNum = fillInsufficientList(photoList, recentPhotoAlbumList, recentlyLen, needFillNum);
                fillInsufficientList(photoList, RandomPhotoAlbumList, randomLen , needFillNum);


                List<Program> Programs = new ArrayList<>();
                Programs.addAll(cvtPhotoAlbum2Program(mSession, photoList));
                SyncProgramsJobService.this.createPreviewPrograms(mChannelId, Programs , mSession);

                if (!Programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }

            }

        }

        // for qumagie
        private void createPhotoProgramByQuMagie(){
            // Looks up the photo session the same way as the photo-station method, falling back to
            // the first server, and schedules or cancels sid verification using the dedicated
            // photo verify cgi in place of the station one.
            DebugLog.log("SyncProgramsTask createPhotoProgram on call by qumagie");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            mSession = helper.getQuMagieSession(mCommandResultController);
            if(mSession == null){
                helper.initSessionManager(mContext);
                mSession = helper.getQuMagieSession(helper.getFirstServer(mContext), mCommandResultController);
            }
            if ((mSession != null) && (!TextUtils.isEmpty(mSession.getSid())) && (mSession.getServer() != null)) {

                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex,
                        mSession.getServer().getUniqueID() ,
                        TvUtil.getQuMagieVerifyCgi(mSession) ,
                        TvUtil.getSystemVerifyCgi(mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            resource.getQMediaAPI(mContext).getQuMagieStationAPI();

        }



        /**
         * Looks up an existing music session and otherwise gets one for the first server. It
         * fetches a random track list; when that list is non-empty, the two synthetic title-only
         * entries are put in front. For example, 8 tracks give 10 programs, the first two being
         * the list shortcuts. An empty or null list yields no programs and no browsable request.
         */
        public void createMusicProgram(){
            DebugLog.log("SyncProgramsTask createMusicProgram on call");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            mSession = helper.getMusicSession(mCommandResultController);
            if(mSession == null){
                helper.initSessionManager(mContext);
                mSession = helper.getMusicSession(helper.getFirstServer(mContext), mCommandResultController, false);
            }
            if ((mSession != null) && (!TextUtils.isEmpty(mSession.getSid())) && (mSession.getServer() != null)) {
                TvUtil.scheduleVerifySidForSyncPrograms(mContext, mChannelId, mStationIndex, mSession.getServer().getUniqueID() ,
                        TvUtil.getStationVerifyCgi(mStationIndex, mSession) ,  TvUtil.getSystemVerifyCgi(mSession));
            } else {
                TvUtil.cancelVerifySid(mContext, mChannelId);
            }
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            MusicStationAPI api = resource.getQMediaAPI(mContext).getMusicStationAPI();
            if(api != null){


                QCL_AudioEntry random_100 = new QCL_AudioEntry();
                random_100.setTitle(mContext.getString(R.string.tv_random_music_100));

                QCL_AudioEntry frequently_play_music = new QCL_AudioEntry();
                frequently_play_music.setTitle(mContext.getString(R.string.tv_frequently_play_music));

                QCL_AudioListInfo randomMusicList = new QCL_AudioListInfo();

                api.getRandomList(randomMusicList, 2, 8, mCommandResultController);

                List<QCL_AudioEntry> musicList = new ArrayList<>();
                if(randomMusicList.getAudioEntryList() != null){
                    musicList = randomMusicList.getAudioEntryList();
                }

                List<QCL_AudioEntry> musicBigList = new ArrayList<>();
                if(musicList != null && !musicList.isEmpty()){
                    musicBigList.add(random_100);
                    musicBigList.add(frequently_play_music);

                    musicBigList.addAll(musicList);

                }

                List<Program> Programs = new ArrayList<>();
                Programs.addAll(cvtAudioEntry2Program(musicBigList, mContext));
                SyncProgramsJobService.this.createPreviewPrograms(mChannelId, Programs , mSession);
                if (!Programs.isEmpty()) {
                    requestChannelBrowsable(mContext, mChannelId);
                }
            }

        }

        /**
         * Passes the channel to TvContractCompat.requestChannelBrowsable; the three station
         * methods call it only after at least one program was inserted.
         */
        private void requestChannelBrowsable(Context context, long channelId){
            DebugLog.log("SyncProgramsTask requestChannelBrowsable on call");
            TvContractCompat.requestChannelBrowsable(context, channelId);
        }


    }
}
