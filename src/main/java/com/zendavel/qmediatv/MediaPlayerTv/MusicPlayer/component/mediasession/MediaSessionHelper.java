/*
 * Keeps one shared Android media session and publishes the music player's state to it.
 * initializeSession must run first, since every other method does nothing while no session exists.
 * Transport controls from the system arrive as callbacks and are turned into synthetic
 * media-button intents for the receiver. updateMetaData(QCL_AudioEntry) builds the text metadata
 * on a worker thread and publishes it. It then loads cover art with Glide on the main thread, and
 * the newest worker thread decides which result may reach the session. release() tears down the
 * session and clears the singleton.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.MediaButtonIntentReceiver;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.util.ArrayList;

public class MediaSessionHelper {

    private static final String TAG = "MediaSessionHelper -";
    private static final int PendingItentUniqeRequestCode_MediaButton = 123456789;
    /**
     * Fixed request code, so with FLAG_UPDATE_CURRENT repeated setUIActivity calls for the same
     * activity class reuse and update one PendingIntent.
     */
    private static final int PendingItentUniqeRequestCode_SessionActivity = 5566978;
    private static float defaultPlayBackSpeed = 1.0f;

    Context mContext = null;
    MediaSession mMediaSession = null;
    private MediaButtonIntentReceiver mReceiver = null;
    /**
     * The newest metadata worker; cover callbacks compare their own worker against it to find out
     * whether a later track has replaced them.
     */
    private volatile Thread mUpdateMetaDataThread = null;

    static MediaSessionHelper mInstance;
    /**
     * Transport actions advertised in every PlaybackState built by makePlayState, whatever the
     * current state.
     */
    private static Long availableAction =
            PlaybackState.ACTION_PLAY_PAUSE |
                    PlaybackState.ACTION_SKIP_TO_NEXT |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackState.ACTION_PAUSE |
                    PlaybackState.ACTION_PLAY |
                    PlaybackState.ACTION_STOP |
                    PlaybackState.ACTION_FAST_FORWARD |
                    PlaybackState.ACTION_PLAY_FROM_MEDIA_ID |
                    PlaybackState.ACTION_PLAY_FROM_SEARCH;

    /**
     * Created lazily; after release() sets it to null, the next call builds a fresh helper with no
     * context or session until initializeSession runs again.
     */
    public static MediaSessionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaSessionHelper();
        }
        return mInstance;
    }

    public void initializeSession(final Context context) {
        try {
            mContext = context;
            // Calling this again replaces the old session, which is deactivated and released first
            // so two sessions never coexist.
            if (mMediaSession != null) {
                releaseSessionResource();
            }
            mReceiver = new MediaButtonIntentReceiver();
            mMediaSession = new MediaSession(mContext, "MusicPlayer Session");
            // Both flags ask the system to route hardware buttons and transport controls to this
            // session's callback.
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setCallback(new MediaSession.Callback() {
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    final String intentAction = mediaButtonEvent.getAction();
                    // Only media-button intents are diverted; anything else gets the framework's
                    // default handling.
                    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                    // hand the button event to the receiver
                    if (mReceiver != null) {
                        mReceiver.onReceive(context, mediaButtonEvent);
                        // Returns false once the receiver has taken the event, and true only when
                        // no receiver exists.
                        return false;
                    }
                    return true;
                }
                public void onPlay() {
                    super.onPlay();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                }
                public void onPause() {
                    super.onPause();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
                }
                public void onSkipToNext() {
                    super.onSkipToNext();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                }
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                }
                public void onStop() {
                    super.onStop();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_STOP);
                }
                // Builds a matching ACTION_DOWN and ACTION_UP pair for one key code, like a
                // physical button press, and passes each to the receiver as a media-button intent.
                // Does nothing without a receiver.
                private void sendMediaButtonEvent(int mediaEvent) {
                    if (mReceiver != null) {
                        KeyEvent keyDownMediaEvent = new KeyEvent(KeyEvent.ACTION_DOWN, mediaEvent);
                        Intent keyDownMediaIntent  = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        keyDownMediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyDownMediaEvent);
                        mReceiver.onReceive(context, keyDownMediaIntent);

                        KeyEvent keyUpMediaEvent = new KeyEvent(KeyEvent.ACTION_UP, mediaEvent);
                        Intent keyUpMediaIntent  = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        keyUpMediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyUpMediaEvent);
                        mReceiver.onReceive(context, keyUpMediaIntent);
                    }
                }
            });
            Log.i(TAG, "initializeSession success!");

        } catch (Exception e) {
            // Any exception while building the session lands here; mMediaSession may then stay
            // null, and later calls skip their work.
            Log.e(TAG, "Create MediaSession Fail, some of the parameters are null or illeagal");
        }
    }

    public void setUIActivity(Class sessionUIActivityClass) {
        if (mMediaSession != null) {
            // The application context outlives any activity, which suits a PendingIntent held by
            // the system.
            Intent intent = new Intent(mContext.getApplicationContext(), sessionUIActivityClass);
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pi = PendingIntent.getActivity(mContext.getApplicationContext(), PendingItentUniqeRequestCode_SessionActivity, intent, pendingFlags);
            mMediaSession.setSessionActivity(pi);
            Log.i(TAG, "setUIActivity success! activity class is :" + sessionUIActivityClass);
        }
    }


    /**
     * Activates the session; the list itself is not used.
     * @param metaDataList
     */
    public void updateMetaData(ArrayList<MediaMetadataCompat> metaDataList) {
        if (mMediaSession != null) {
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
        }
    }


    public void updateMetaData(final MediaMetadata metaData) {
        if (mMediaSession != null) {
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            // Activation comes first so the metadata goes to an active session.
            mMediaSession.setMetadata(metaData);
            Log.i(TAG, "updateMetaData!!");
        }
    }

    /**
     * Each call interrupts the previous worker thread so only the newest track publishes metadata.
     * A thread publishes, and its cover load applies, only while it is still the current worker.
     */
    public void updateMetaData(final QCL_AudioEntry currentAudioFile) {
        // Interrupting and clearing under the instance lock pairs with the check at the publish
        // step, so an older worker cannot publish after this point.
        synchronized (this) {
            if (mUpdateMetaDataThread != null) {
                mUpdateMetaDataThread.interrupt();
                mUpdateMetaDataThread = null;
            }
        }
        mUpdateMetaDataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                final Thread ownerThread = this;
                String coverUrl = null;
                // A null entry throws on the worker thread, so the caller never sees the
                // exception.
                if (currentAudioFile == null) {
                    throw new IllegalArgumentException("mCurrentMediaItem is null in updateMediaSessionMetaData!");
                }
                MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();

                if (currentAudioFile.getTitle() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, currentAudioFile.getTitle());
                }
                if (currentAudioFile.getAlbum() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, currentAudioFile.getAlbum());
                }
                if (currentAudioFile.getArtist() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, currentAudioFile.getArtist());
                }
                Runnable coverAction = null;
                // Without an image path no art URI or cover load is added, and only the text
                // fields are published.
                if (currentAudioFile.getImagePath() != null) {
                    coverUrl = MusicCommonResource.generateCoverUrl(mContext, currentAudioFile, true);
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, coverUrl);
                    // Glide delivers these callbacks on the main thread. They add the bitmap to
                    // the same builder that already holds the text fields, so the second
                    // setMetadata carries text plus art.
                    final CustomTarget<Bitmap> coverTarget = new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Skips the result if the session was released or a newer call has
                            // replaced this worker.
                            if (MediaSessionHelper.this.mMediaSession == null || mUpdateMetaDataThread != ownerThread) {
                                return;
                            }
                            metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, resource);
                            MediaSessionHelper.this.mMediaSession.setMetadata(metaDataBuilder.build());
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On a failed load the bundled default song icon is used as the art,
                            // under the same stale checks as a successful load.
                            if (mContext == null || MediaSessionHelper.this.mMediaSession == null || mUpdateMetaDataThread != ownerThread) {
                                return;
                            }
                            Bitmap resource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_music_songs_default);
                            metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, resource);
                            MediaSessionHelper.this.mMediaSession.setMetadata(metaDataBuilder.build());
                        }
                    };
                    final String finalCoverUrl = coverUrl;
                    coverAction = new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null URL goes through the same target with the default
                            // drawable, so onResourceReady publishes it.
                            if (finalCoverUrl == null || finalCoverUrl.isEmpty()) {
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(Integer.valueOf(R.drawable.ic_music_songs_default))
                                        .into(coverTarget);
                                return;
                            }
                            // For a server cover, the request bundles the current music session's
                            // server ID and header map with the URL and the entry's image UID.
                            QCL_Session musicSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                            String ms_ImageUID = ImageDisplayHelper.getMS_ImageUID(currentAudioFile,false);
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(new ServerUrlWrapper(musicSession.getServer().getUniqueID(),
                                            finalCoverUrl,
                                            ms_ImageUID,
                                            QmediaShareResource.getHeaderMap(musicSession)))
                                    .into(coverTarget);
                        }
                    };
                }

                // Checks and publishes under the same lock used when a newer call interrupts. For
                // example, if call B interrupts worker A before A reaches this block, A publishes
                // nothing and posts no cover load.
                synchronized (MediaSessionHelper.this) {
                    if (!isInterrupted() && mUpdateMetaDataThread == this) {
                        // Text metadata is published at once from the worker thread. The session
                        // is read once into a local, so a release in between is skipped.
                        MediaSession session = mMediaSession;
                        if (session != null) {
                            session.setMetadata(metaDataBuilder.build());
                        }
                        if (coverAction != null) {
                            // Glide requests are started from the main looper, so the cover action
                            // is posted there rather than run on this worker.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(coverAction);
                        }
                    }
                }

            }
        };
        mUpdateMetaDataThread.start();
    }


    public void updatePlayerState(PlaybackState playState) {
        if (mMediaSession != null) {
            // A playback update also activates the session, so reporting state alone is enough to
            // make it visible.
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            mMediaSession.setPlaybackState(playState);
            Log.i(TAG, "updatePlayerState!!");
        }
    }

    /**
     * After this the helper is detached; callers must use getInstance() and initializeSession
     * again.
     */
    public void release() {
        releaseSessionResource();
        mInstance = null;
    }

    private void releaseSessionResource() {
        if (mMediaSession != null) {
            Log.i(TAG, "releaseSessionResource!!");
            // Deactivated before release, and the field is nulled so every later method sees no
            // session and skips its work.
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * The update time is the current elapsedRealtime, so controllers extrapolate position at 1.0
     * speed. For example, position 5000 with PLAYING means about 6000 ms one second later.
     */
    public static PlaybackState makePlayState(int mCurrentState, Long position) {
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
        stateBuilder.setActions(availableAction);
        stateBuilder.setState(mCurrentState, position, defaultPlayBackSpeed, SystemClock.elapsedRealtime());
        return stateBuilder.build();
    }

}
