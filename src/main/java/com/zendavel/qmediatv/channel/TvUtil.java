/*
 * Helpers that publish app channels to the Android TV home screen through the TV provider and
 * drive their background refresh through JobScheduler. updateChannel finds or creates a preview
 * channel. The scheduling methods register three kinds of job: a one-off channel-sync job under a
 * fixed id, a periodic program-sync job per channel and a periodic session-check job per channel,
 * with per-channel job ids derived from the channel id so that rescheduling replaces the earlier
 * job. Video and TV-show entries are flattened into Intent extras under numbered keys and rebuilt
 * on the other side, so each write method and its matching read method must keep identical
 * index-to-field mappings. The remaining methods build session-check URLs from a session's
 * protocol, host, port and session id.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.zendavel.qdk.qtshttpapi.qumagiestation.HTTPRequestConfig;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.channel.model.Subscription;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class TvUtil {

    /**
     * Columns read for every channel row. Channel.fromCursor fills only these, so display name and
     * description are the values updateChannel compares against a subscription, and the id is the
     * value job ids are derived from.
     */
    private static final String[] CHANNELS_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE,
            TvContractCompat.Channels.COLUMN_DESCRIPTION
    };

    /**
     * Prefix for TV-show intent extra keys, with the field index appended: index 1 gives
     * "tvshow_entry_extra_pref_1", and the season list adds a further "_j" suffix.
     */
    public static final String TVSHOW_ENTRY_EXTRA_PREF = "tvshow_entry_extra_pref_";
    public static final String VIDEO_ENTRY_EXTRA_PREF = "video_entry_extra_pref_";
    /**
     * Upper bound of the field loops in the intent read/write methods. Each loop returns from its
     * default branch at the first unmapped index (18 for videos, 20 for TV shows), so the bound is
     * never reached.
     */
    public static final int VIDEO_ENTRY_EXTRA_SIZE = 50;
    /**
     * Offsets added to a channel id to form job ids: channel 5 gives program-sync job 1005 and
     * session-check job 2005, kept apart from each other and from CHANNEL_JOB_ID.
     */
    private static final long CHANNEL_JOB_ID_OFFSET = 1000;
    private static final long SID_VERIFY_JOB_ID_OFFSET = 2000;
    /**
     * Fixed id of the one-off channel-sync job. Scheduling again under the same id replaces the
     * pending job, and cancelSyncingChannel cancels by this id.
     */
    public static final int CHANNEL_JOB_ID = 1;

    /**
     * Keys inside the job extras bundles built below: the station index carries the backend id,
     * and the URL keys carry the verification addresses passed to
     * scheduleVerifySidForSyncPrograms.
     */
    public static final String EXTRA_CHANNEL_STATION_INDEX = "station_index";
    public static final String EXTRA_SERVER_ID_INDEX = "serverid_index";
    public static final String EXTRA_VERIFY_STATION_SID_URL = "verify_station_sid_url";
    public static final String EXTRA_VERIFY_SYSTEM_SID_URL = "verify_system_sid_url";
    public static final String EXTRA_CHANNEL_SESSION = "channel_session";

    /**
     * 1000*60*60*4 = 14,400,000 ms between program syncs; the delay below is 60,000 ms and the
     * session-check period 1,800,000 ms, all within int range.
     */
    private static final int PROGRAM_SCHEDULE_PERIOD = 1000 * 60 * 60 * 4;  // 4 hours
    private static final int PROGRAM_SCHEDULE_DELAY = 1000 * 60; // 1min
    private static final int SIDVERIFY_SCHEDULE_PERIOD = 1000 * 60 * 30; // 30min

    /**
     * Returns the provider id of this subscription's channel. Rows are scanned in cursor order,
     * and the first row whose display name or description matches decides the outcome. A name
     * match returns that id at once and writes nothing. A description-only match rewrites that row
     * with the subscription's values. No match inserts a new channel. The subscription's name and
     * description must be non-null, since equals is called on them.
     */
    public static long updateChannel(Context context, Subscription subscription) {
        long retChannelId = -1;
        Cursor cursor = context.getContentResolver().query(
            TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);
        // A null or empty cursor skips the scan, so the code falls through to the insert path.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = Channel.fromCursor(cursor);
                // Within a row, the name is tested before the description, so a row matching both
                // counts as a name match and is left unchanged.
                if(subscription.getName().equals(channel.getDisplayName())) {
                    DebugLog.log("Channel "+channel.getId()+" already exists. Returning now");
                    return channel.getId();
                }else if(subscription.getDescription().equals(channel.getDescription())){
                    DebugLog.log("Channel "+channel.getId()+" already exists, but DisplayName are different");
                    retChannelId = channel.getId();
                    // The scan stops at the first description match, so later rows, even one with
                    // a matching name, are not examined.
                    break;
                }
            } while(cursor.moveToNext());
        }

        // Selecting the channel on the home screen launches SplashActivity through this app link
        // intent.
        Intent intentAuthorize = new Intent(context, SplashActivity.class);
        Channel.Builder builder = new Channel.Builder();
        // The same builder values serve both update and insert, so a matched channel takes the new
        // name and description while keeping its id.
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(subscription.getName())
                .setDescription(subscription.getDescription())
                .setAppLinkIntent(intentAuthorize);

        if(retChannelId != -1){
            DebugLog.log("Update channel: "+subscription.getName()+", id: "+retChannelId);
            // The update path leaves the stored logo alone; only newly inserted channels get a
            // logo, stored below.
            context.getContentResolver().update(TvContractCompat.buildChannelUri(retChannelId),builder.build().toContentValues(),null,null);
        }else{
            DebugLog.log("Creating channel: "+subscription.getName());
            Uri uri = context.getContentResolver()
                    .insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
            DebugLog.log("channel insert at "+uri);
            // The new row id is parsed from the URI the provider returns for the insert; this id
            // is also the base for the channel's job ids.
            retChannelId = ContentUris.parseId(uri);
            // The subscription's logo resource is rasterized by convertToBitmap before being
            // stored for the new channel.
            ChannelLogoUtils.storeChannelLogo(context,retChannelId,TvUtil.convertToBitmap(context,subscription.getChannelLogo()));
        }
        return retChannelId;
    }

    /**
     * No provider rows are deleted or changed here. Each channel row found has its program-sync
     * job cancelled and re-registered with backend id -1 through
     * scheduleSyncingProgramsForChannel. Any exception from the query or the scheduling is logged
     * and ends the pass.
     */
    public static void clearAllChannels(Context mContext){
        try {
            Cursor cursor = mContext.getContentResolver().query(
                TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Channel channel = Channel.fromCursor(cursor);
                    scheduleSyncingProgramsForChannel(mContext, channel.getId(),-1);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Counts the channel rows the provider returns to this app, or gives 0 when the query yields
     * no cursor.
     */
    public static int getNumberOfChannels(Context mContext){
        Cursor cursor = mContext.getContentResolver().query(
                TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);
        int count = 0;
        if(cursor != null){
            count = cursor.getCount();
        }
        return count;
    }

    /** Converts a Vector drawable to a Bitmap. */
    public static Bitmap convertToBitmap(Context context, int vectorResId) {
        Drawable drawable = context.getDrawable(vectorResId);
        // Vector drawables are drawn onto an ARGB_8888 bitmap of the drawable's intrinsic size, so
        // a 48x48 vector yields a 48x48 bitmap. The bounds are set to the canvas size so the
        // drawing fills the whole bitmap.
        if (drawable instanceof VectorDrawable) {
            Bitmap b =
                    Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return b;
        } else {
            // Other resources fall back to BitmapFactory, which decodes raster images such as PNGs
            // and returns null for a resource it cannot decode.
            return BitmapFactory.decodeResource(context.getResources(), vectorResId);
        }
    }

    /**
     * Registers the one-off channel-sync job with SyncChannelJobService, requiring any network
     * and, when needDelay is true, waiting at least one minute. Nothing is scheduled when
     * checkIsFireTv reports true, and any exception is logged rather than thrown.
     */
    public static void scheduleSyncingChannel(Context mContext,boolean needDelay){
        try {
            if(!QmediaShareResource.checkIsFireTv(mContext)) {
                ComponentName componentName = new ComponentName(mContext, SyncChannelJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(CHANNEL_JOB_ID, componentName);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The extras bundle stays empty, so this job receives no parameters.
                PersistableBundle bundle = new PersistableBundle();
                if(needDelay){
                    builder.setMinimumLatency(PROGRAM_SCHEDULE_DELAY);
                }
                builder.setExtras(bundle);
                DebugLog.log("Scheduled channel creation.");
                scheduler.schedule(builder.build());
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Cancels only the fixed channel-sync job; per-channel program-sync and session-check jobs
     * stay scheduled.
     */
    public static void cancelSyncingChannel(Context mContext){
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        String logmsg = "Cancel job schedule";
        DebugLog.log(logmsg);
        scheduler.cancel(CHANNEL_JOB_ID);
    }

    /**
     * Registers a periodic job with SyncProgramsJobService for one channel, run every four hours
     * when any network is available. The extras carry the channel id under the TV provider's
     * channel-id key and backendId under the station index key.
     */
    public static void scheduleSyncingProgramsForChannel(Context mContext, long channelId, int backendId){
        ComponentName componentName = new ComponentName(mContext, SyncProgramsJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(getJobIdForChannelId(channelId), componentName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPeriodic(PROGRAM_SCHEDULE_PERIOD); //4hr
        PersistableBundle bundle = new PersistableBundle();
        bundle.putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId);
        bundle.putInt(EXTRA_CHANNEL_STATION_INDEX, backendId);
        builder.setExtras(bundle);
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling the job under this id first means each call leaves one program-sync job for
        // the channel, holding the new extras.
        scheduler.cancel(getJobIdForChannelId(channelId));
        scheduler.schedule(builder.build());
    }
    /**
     * This cancels the job id built by getJobIdForSidVerify, the id that
     * scheduleVerifySidForSyncPrograms registers.
     */
    public static void cancelVerifySid(Context mContext,long channelId){
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(getJobIdForSidVerify(channelId));
    }

    /**
     * Registers a 30-minute periodic job with VerifySidJobService for one channel. Its extras
     * carry the channel id, the backend id, the server id index and both verification URLs.
     * Nothing is scheduled when serverIdIndex is null or empty, and exceptions are printed instead
     * of thrown.
     */
    public static void scheduleVerifySidForSyncPrograms(Context mContext, long channelId, int backendId, String serverIdIndex, String verifyStationSidUrl, String verifySystemSidUrl){
        try {
            if (!TextUtils.isEmpty(serverIdIndex)) {

                ComponentName componentName = new ComponentName(mContext, VerifySidJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(getJobIdForSidVerify(channelId), componentName);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setPeriodic(SIDVERIFY_SCHEDULE_PERIOD); //30min
                PersistableBundle bundle = new PersistableBundle();
                bundle.putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId);
                bundle.putInt(EXTRA_CHANNEL_STATION_INDEX, backendId);
                bundle.putString(EXTRA_SERVER_ID_INDEX, serverIdIndex);
                bundle.putString(EXTRA_VERIFY_STATION_SID_URL, verifyStationSidUrl);
                bundle.putString(EXTRA_VERIFY_SYSTEM_SID_URL, verifySystemSidUrl);
                builder.setExtras(bundle);
                JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // As with program sync, the job under this channel's verify id is cancelled before
                // scheduling, so repeat calls replace the job rather than add one.
                scheduler.cancel(getJobIdForSidVerify(channelId));
                scheduler.schedule(builder.build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a VideoEntry from extras written by writeVideoEntryToIntent. Each index selects one
     * field and one extra type: index 3 is read as an int width and index 8 as a long file size. A
     * missing key gives null for strings and 0 for numbers. Both methods must keep the same index,
     * field and type for each entry, or values come back as those defaults.
     */
    public static VideoEntry readVideoEntryFromIntent(Intent intent) {
        VideoEntry data = new VideoEntry();
        for (int index = 0; index < VIDEO_ENTRY_EXTRA_SIZE; index++) {
            final String PREF_KEY = VIDEO_ENTRY_EXTRA_PREF + index;

            switch (index) {
                case 0: {
                    data.setMediaId(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 1: {
                    data.setPictureTitle(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 2: {
                    data.setDuration(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 3: {
                    data.setWidth(intent.getIntExtra(PREF_KEY, 0));
                    break;
                }
                case 4: {
                    data.setHeight(intent.getIntExtra(PREF_KEY, 0));
                    break;
                }
                case 5: {
                    data.setDateModified(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 6: {
                    data.setAddToDbTime(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 7: {
                    data.setDateTime(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 8: {
                    data.setFileSize(intent.getLongExtra(PREF_KEY,0));
                    break;
                }
                case 9: {
                    data.setMime(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 10: {
                    data.setVideoCodec(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 11: {
                    data.setAudioCodec(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 12: {
                    data.setPrefix(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 13: {
                    data.setMask(intent.getIntExtra(PREF_KEY,0));
                    break;
                }
                case 14: {
                    data.setColorLevel(intent.getIntExtra(PREF_KEY,0));
                    break;
                }
                case 15: {
                    data.setRating(intent.getIntExtra(PREF_KEY,0));
                    break;
                }
                case 16: {
                    data.setKeywords(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 17: {
                    data.setComment(intent.getStringExtra(PREF_KEY));
                    break;
                }
                default: {
                    // Index 18 is the first unmapped one, so the loop ends here after reading
                    // fields 0 to 17.
                    return data;
                }
            }
        }
        return data;
    }

    /**
     * Counterpart of readVideoEntryFromIntent, writing fields 0 to 17 under
     * "video_entry_extra_pref_0" through "video_entry_extra_pref_17". The putExtra overload used
     * follows each getter's type, and that type decides which getter the reader needs.
     */
    public static void writeVideoEntryToIntent(VideoEntry video, Intent intent) {
        for (int index = 0; index < VIDEO_ENTRY_EXTRA_SIZE; index++) {
            final String PREF_KEY = VIDEO_ENTRY_EXTRA_PREF + index;

            switch (index) {
                case 0: {
                    intent.putExtra(PREF_KEY, video.getMediaId());
                    break;
                }
                case 1:  {
                    intent.putExtra(PREF_KEY, video.getPictureTitle());
                    break;
                }
                case 2: {
                    intent.putExtra(PREF_KEY, video.getDuration());
                    break;
                }
                case 3: {
                    intent.putExtra(PREF_KEY, video.getWidth());
                    break;
                }
                case 4: {
                    intent.putExtra(PREF_KEY, video.getHeight());
                    break;
                }
                case 5: {
                    intent.putExtra(PREF_KEY, video.getDateModified());
                    break;
                }
                case 6: {
                    intent.putExtra(PREF_KEY, video.getAddToDbTime());
                    break;
                }
                case 7: {
                    intent.putExtra(PREF_KEY, video.getDateTime());
                    break;
                }
                case 8: {
                    intent.putExtra(PREF_KEY, video.getFileSize());
                    break;
                }
                case 9: {
                    intent.putExtra(PREF_KEY, video.getMime());
                    break;
                }
                case 10: {
                    intent.putExtra(PREF_KEY, video.getVideoCodec());
                    break;
                }
                case 11: {
                    intent.putExtra(PREF_KEY, video.getAudioCodec());
                    break;
                }
                case 12: {
                    intent.putExtra(PREF_KEY, video.getPrefix());
                    break;
                }
                case 13: {
                    intent.putExtra(PREF_KEY, video.getMask());
                    break;
                }
                case 14: {
                    intent.putExtra(PREF_KEY, video.getColorLevel());
                    break;
                }
                case 15: {
                    intent.putExtra(PREF_KEY, video.getRating());
                    break;
                }
                case 16: {
                    intent.putExtra(PREF_KEY, video.getKeywords());
                    break;
                }
                case 17: {
                    intent.putExtra(PREF_KEY, video.getComment());
                    break;
                }
                default: {
                    // Stops at index 18, matching the reader.
                    return;
                }
            }
        }
    }


    /**
     * Rebuilds a TVshowEntry from extras written by writeTvShowEntryToIntent, using the same
     * index-to-field table. Defaults for absent keys differ per field: media type 3, recently
     * played season and season order 1, progress 0f, other numbers 0 and strings null.
     */
    public static TVshowEntry readTvShowEntryFromIntent(Intent intent) {
        TVshowEntry data = new TVshowEntry();
        for (int index = 0; index < VIDEO_ENTRY_EXTRA_SIZE; index++) {
            final String PREF_KEY = TVSHOW_ENTRY_EXTRA_PREF + index;

            switch (index) {
                case 0: {
                    data.setMediaType(intent.getIntExtra(PREF_KEY, 3));
                    break;
                }
                case 1: {
                    data.setTvName(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 2: {
                    data.setTvId(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 3: {
                    // Season entries sit under "tvshow_entry_extra_pref_3_0", "_3_1" and so on.
                    // Reading stops at the first missing suffix, and setSeasonList is called once
                    // per entry found, in order; with no seasons written it is never called.
                    for(int j=0; intent.hasExtra(PREF_KEY+"_"+j);j++) {
                        data.setSeasonList(intent.getStringExtra(PREF_KEY+"_"+j));
                    }
                    break;
                }
                case 4: {
                    data.setImdbId(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 5: {
                    data.setOutline(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 6: {
                    data.setActors(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 7: {
                    data.setGenre(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 8: {
                    data.setCreators(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 9: {
                    data.setRating(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 10: {
                    data.setMaxSeason(intent.getIntExtra(PREF_KEY,0));
                    break;
                }
                case 11: {
                    data.setFirstVideoMediaId(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 12: {
                    data.setRecentlyPlayMediaId(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 13: {
                    data.setRecentlyPlaySeason(intent.getIntExtra(PREF_KEY, 1));
                    break;
                }
                case 14: {
                    data.setRecentlyPlaySeasonOrder(intent.getIntExtra(PREF_KEY, 1));
                    break;
                }
                case 15: {
                    data.setRecentlyPlayProgress(intent.getFloatExtra(PREF_KEY, 0f));
                    break;
                }
                case 16: {
                    data.setRecentlyPlayLastUpdate(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 17: {
                    data.setVideoCount(intent.getIntExtra(PREF_KEY,0));
                    break;
                }
                case 18: {
                    data.setPosterPath(intent.getStringExtra(PREF_KEY));
                    break;
                }
                case 19: {
                    data.setAirDate(intent.getStringExtra(PREF_KEY));
                    break;
                }
                default: {
                    // Index 20 is the first unmapped one, ending the loop after fields 0 to 19.
                    return data;
                }
            }
        }
        return data;
    }

    /**
     * Counterpart of readTvShowEntryFromIntent, writing fields 0 to 19 under the TV-show prefix.
     * Index 3 is written as one extra per season instead of a single value.
     */
    public static void writeTvShowEntryToIntent(TVshowEntry data, Intent intent) {
        for (int index = 0; index < VIDEO_ENTRY_EXTRA_SIZE; index++) {
            final String PREF_KEY = TVSHOW_ENTRY_EXTRA_PREF + index;

            switch (index) {
                case 0: {
                    intent.putExtra(PREF_KEY, data.getMediaType());
                    break;
                }
                case 1: {
                    intent.putExtra(PREF_KEY, data.getTvName());
                    break;
                }
                case 2: {
                    intent.putExtra(PREF_KEY, data.getTvId());
                    break;
                }
                case 3: {
                    // getSeasonList must not return null here. A list of three seasons produces
                    // keys ending "_3_0", "_3_1" and "_3_2".
                    for (int j = 0; j < data.getSeasonList().size(); j++) {
                        intent.putExtra(PREF_KEY + "_" + j, data.getSeasonList().get(j));
                    }
                    break;
                }
                case 4: {
                    intent.putExtra(PREF_KEY, data.getImdbId());
                    break;
                }
                case 5: {
                    intent.putExtra(PREF_KEY, data.getOutline());
                    break;
                }
                case 6: {
                    intent.putExtra(PREF_KEY, data.getActors());
                    break;
                }
                case 7: {
                    intent.putExtra(PREF_KEY, data.getGenre());
                    break;
                }
                case 8: {
                    intent.putExtra(PREF_KEY, data.getCreators());
                    break;
                }
                case 9: {
                    intent.putExtra(PREF_KEY, data.getRating());
                    break;
                }
                case 10: {
                    intent.putExtra(PREF_KEY, data.getMaxSeason());
                    break;
                }
                case 11: {
                    intent.putExtra(PREF_KEY, data.getFirstVideoMediaId());
                    break;
                }
                case 12: {
                    intent.putExtra(PREF_KEY, data.getRecentlyPlayMediaId());
                    break;
                }
                case 13: {
                    intent.putExtra(PREF_KEY, data.getRecentlyPlaySeason());
                    break;
                }
                case 14: {
                    intent.putExtra(PREF_KEY, data.getRecentlyPlaySeasonOrder());
                    break;
                }
                case 15: {
                    intent.putExtra(PREF_KEY, data.getRecentlyPlayProgress());
                    break;
                }
                case 16: {
                    intent.putExtra(PREF_KEY, data.getRecentlyPlayLastUpdate());
                    break;
                }
                case 17: {
                    intent.putExtra(PREF_KEY, data.getVideoCount());
                    break;
                }
                case 18: {
                    intent.putExtra(PREF_KEY, data.getPosterPath());
                    break;
                }
                case 19: {
                    intent.putExtra(PREF_KEY, data.getAirDate());
                    break;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Channel id plus 1000, truncated to int by the cast: channel 42 gives job id 1042.
     */
    private static int getJobIdForChannelId(long channelId) {
        return (int) (CHANNEL_JOB_ID_OFFSET + channelId);
    }
    /**
     * Channel id plus 2000: channel 42 gives 2042, the same id cancelVerifySid computes for that
     * channel.
     */
    private static int getJobIdForSidVerify(long channelId) {
        return (int) (SID_VERIFY_JOB_ID_OFFSET + channelId);
    }

    public static String getStationVerifyCgi(int backendId, QCL_Session session){
        String retCgi = "";
        String cgiContent = "";
        switch (backendId) {
            case 0: //Video Station
                cgiContent = "://%s:%s/video/api/list.php?sid=%s&t=albums&s=name&sd=ASC";
                break;
            case 1: //Photo Station
                cgiContent = "://%s:%s/photo/api/utility.php?a=lastUpdate&sid=%s";
                break;
            case 2: //Music Station
                // The port goes through %d here and %s in the other patterns; both render the int
                // from getPortInt as plain digits.
                cgiContent = "://%s:%d/musicstation/api/as_localplayback.php?act=checkstatus&sid=%s";
        }
        String protocol = "http";
        if (session.getSSL().equals("https://")) {
            protocol += "s";
        }
        retCgi = protocol+ String.format(cgiContent, session.getServerHost(), session.getPortInt(), session.getSid());
        return retCgi;
    }
    /**
     * Builds the QuMagie session-check URL from the pattern HTTPRequestConfig returns for the
     * session's NAS app version, prefixed with the scheme chosen as in getStationVerifyCgi. The
     * format arguments are host, port, session id and 0, consumed in order by the pattern's
     * placeholders. When the pattern places host and port first, sid=%s and json=%d take the last
     * two.
     */
    public static String getQuMagieVerifyCgi(QCL_Session session){
        String retCgi = "";
        String cgiContent = HTTPRequestConfig.getQuMagieUrl(session.getNASAppVersion(),"utility.php?a=lastUpdate&sid=%s&json=%d");
        String protocol = "http";
        if (session.getSSL().equals("https://")) {
            protocol += "s";
        }
        retCgi = protocol+ String.format(cgiContent, session.getServerHost(), session.getPortInt(), session.getSid(), 0);
        return retCgi;
    }
    public static String getSystemVerifyCgi(QCL_Session session){

        String cgiContent = "";
        if(session!=null && !TextUtils.isEmpty(session.getSystemSid())) {
            cgiContent = "://%s:%s/cgi-bin/authLogin.cgi?sid=%s";
            String protocol = "http";

            if (session.getSSL().equals("https://")) {
                protocol += "s";
            }
            cgiContent = protocol+String.format(cgiContent, session.getServerHost(), session.getPortInt(), session.getSystemSid());
        }
        return cgiContent;
    }
}
