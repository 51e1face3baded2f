package com.zendavel.media;

import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.media.util.WeakHandler;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    public interface OnQualitySelectListener {
        void onClickConfirm(int quality);
    }

    // display surface
    private SurfaceView mSurface = null;
    private IPlayerCallback playerCb;

    // media player

    private org.videolan.libvlc.MediaPlayer mVLCMediaPlayer = null;

    private boolean resetPlayback = false;

    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();


    private boolean isMultiZoneMode = false;
    private static boolean isRealTimeLocalSubtitleDelay = false;

    private long seekOffsetPos = 0;

    private static long realTimeLocalSubtitleDelayTime = 0;

    private boolean mCanSeek;

    private boolean AutoShowOverlayAfterOperation = true;

    /**
     * -1 marks that no seek is waiting for the media to become seekable.
     */
    private long mReadyForSeekPos = -1;

    private static class VideoPlayerHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment qnapPlayListPlayerFragment = getOwner();
            // The handler only weakly holds the fragment, so a message that arrives after the
            // fragment is gone is dropped.
            if (qnapPlayListPlayerFragment == null) return;

            switch (msg.what) {
                case 1: // fade out overlay
                    qnapPlayListPlayerFragment.hideOverlay(false);
                    break;
                case 2: // show progress
                    int pos = qnapPlayListPlayerFragment.setOverlayProgress();
                    if (qnapPlayListPlayerFragment.canShowProgress()) {
                        msg = obtainMessage(2);
                        // Reschedules the tick to land on the next whole second of playback: at
                        // pos 2350 the delay is 650 ms, so the next update comes at 3000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case 3: // surface size
                    qnapPlayListPlayerFragment.changeSurfaceSize();
                    break;
                case 4: // fade out info
                    qnapPlayListPlayerFragment.fadeOutInfo();
                    break;
                case 5: // hide ratio hint
                    qnapPlayListPlayerFragment.hideRatioHint();
                    break;
            }
        }
    }
    private static class VideoPlayerEventHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerEventHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment qnapPlayListPlayerFragment = getOwner();
            // The handler only weakly holds the fragment, so a message that arrives after the
            // fragment is gone is dropped.
            if (qnapPlayListPlayerFragment == null) return;
            try {
                // The libvlc event code travels in the message bundle under "event", not in
                // msg.what.
                switch (msg.getData().getInt("event")) {
                    case MediaPlayer.Event.Stopped:
                        Log.i("QNAP", "MediaPlayerStopped");
                        // The player is stopped again here when libvlc reports Stopped, before the
                        // callback and the black background.
                        qnapPlayListPlayerFragment.mVLCMediaPlayer.stop();
                        qnapPlayListPlayerFragment.playerCb.onPlayerStop();
                        qnapPlayListPlayerFragment.mSurface.setBackgroundColor(Color.BLACK);
                        break;
                    case MediaPlayer.Event.Paused:
                        Log.i("QNAP", "MediaPlayerPaused");
                        qnapPlayListPlayerFragment.playerCb.onPlayerPause();
                        break;
                    case MediaPlayer.Event.SeekableChanged:
                        Log.i("QNAP", "SeekableChanged : " + qnapPlayListPlayerFragment.mVLCMediaPlayer.isSeekable());
                        // A stored seek is applied only once the media reports it is seekable, and
                        // only for a positive position; -1 means nothing is pending.
                        if (qnapPlayListPlayerFragment.mVLCMediaPlayer.isSeekable() && (qnapPlayListPlayerFragment.mReadyForSeekPos>0))
                        {
                            Log.i("QNAP", "SeekableChanged : settime" + qnapPlayListPlayerFragment.mReadyForSeekPos);
                            qnapPlayListPlayerFragment.mVLCMediaPlayer.setTime(qnapPlayListPlayerFragment.mReadyForSeekPos);
                            // Cleared so the stored seek runs once, not on every later
                            // SeekableChanged.
                            qnapPlayListPlayerFragment.mReadyForSeekPos = -1;
                        }
                        // falls through to Playing
                    case MediaPlayer.Event.Playing:
                        Log.i("QNAP", "MediaPlayerPlaying");
                        if (qnapPlayListPlayerFragment.AutoShowOverlayAfterOperation )
                        {
                            qnapPlayListPlayerFragment.showOverlay();
                        }

                        qnapPlayListPlayerFragment.setESTrackLists(true);
                        qnapPlayListPlayerFragment.setESTracks();
                        qnapPlayListPlayerFragment.playerCb.onPlayerPlay();

                        Media vlc_media3 = (Media) qnapPlayListPlayerFragment.mVLCMediaPlayer.getMedia();
                        for (int i = 0; i < vlc_media3.getTrackCount(); i++) {
                            try {
                                IMedia.Track media_track3 = vlc_media3.getTrack(i);
                                if (media_track3 != null) {
                                    Log.i("QNAP", "----- Current MediaTrack info" + i + "-----");
                                    Log.i("QNAP", "Codec: " + (media_track3.codec != null ? media_track3.codec : "null"));
                                    if(media_track3.codec != null && !MediaFormatUtil.VerifyVideoFormatSupport(media_track3.codec))
                                    {
                                        qnapPlayListPlayerFragment.stop();
                                        qnapPlayListPlayerFragment.encounteredError();
                                        qnapPlayListPlayerFragment.playerCb.encounterError();
                                        // This break leaves only the track loop; the rest of the
                                        // Playing case and the overlay update still run.
                                        break;
                                    }

                                    if(media_track3.codec != null && !MediaFormatUtil.VerifyAudioFormatSupport(media_track3.codec))
                                    {
                                        Toast.makeText(qnapPlayListPlayerFragment.getContext(), qnapPlayListPlayerFragment.getString(R.string.unsupported_audio_format), Toast.LENGTH_SHORT).show();
                                        // An audio track id of -1 turns audio off so the video can
                                        // keep playing.
                                        qnapPlayListPlayerFragment.mVLCMediaPlayer.setAudioTrack(-1);
                                    }
                                    Log.i("QNAP", "originalCodec: " + (media_track3.originalCodec != null ? media_track3.originalCodec : "null"));
                                    Log.i("QNAP", "id: " + media_track3.id);
                                    Log.i("QNAP", "level): " + media_track3.level);
                                    Log.i("QNAP", "bitrate: " + media_track3.bitrate);
                                    Log.i("QNAP", "----- End MediaTrack info" + i + "-----");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (qnapPlayListPlayerFragment.mVLCMediaPlayer != null) {
                            DebugLog.log("QNAP (0817)MediaPlayerPlaying vlc time: " + qnapPlayListPlayerFragment.mVLCMediaPlayer.getTime());
                        }
                        DebugLog.log("QNAP (0817)MediaPlayerPlaying seek: " + qnapPlayListPlayerFragment.seekOffsetPos);
                        // These static flags are shared by every instance and act once: they are
                        // cleared at the end of the first Playing event that sees them.
                        if(QnapPlayListPlayerFragment.isRealTimeLocalSubtitleDelay)
                        {
                            // Add User Selected Subtitle File (Also include Seek)
                            if (qnapPlayListPlayerFragment.mSubtitleSelectedFiles.size() > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                                for (String file : qnapPlayListPlayerFragment.mSubtitleSelectedFiles) {
                                    DebugLog.log("QNAP(0817)setAdvancedSubtitle user-selected subtitle: " + file);
                                    qnapPlayListPlayerFragment.mVLCMediaPlayer.addSlave(0, file, true);
                                }
                            }

                            DebugLog.log("QNAP (0817)Current Subtitle Delay Time: " + qnapPlayListPlayerFragment.mVLCMediaPlayer.getSpuDelay());

                            if (QnapPlayListPlayerFragment.realTimeLocalSubtitleDelayTime != 0) {
                                // Get the current PlayerTime(Also include Seek Operation)
                                long delayTime = qnapPlayListPlayerFragment.getPlayTimeWithSeekTime() * -1000;
                                qnapPlayListPlayerFragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                                DebugLog.log("QNAP (0817)Has Subtitle Seek Delay Time: " + delayTime / 1000000 + " sec");
                            } else {
                                // Without a pending delay value, the subtitle delay is still
                                // shifted when playback was started with a seek offset.
                                if (qnapPlayListPlayerFragment.seekOffsetPos != 0) {
                                    // Get the current PlayerTime
                                    long delayTime = qnapPlayListPlayerFragment.getPlayTimeWithSeekTime() * -1000;
                                    qnapPlayListPlayerFragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                                    DebugLog.log("QNAP (0817)Seek then Add Subtitle Delay Time: " + delayTime / 1000000 + " sec");
                                }
                            }

                            QnapPlayListPlayerFragment.isRealTimeLocalSubtitleDelay = false;
                            QnapPlayListPlayerFragment.realTimeLocalSubtitleDelayTime = 0;
                        }

                        break;
                    case MediaPlayer.Event.EndReached:
                        Log.i("QNAP", "MediaPlayerEndReached");
                        // In multi-zone mode the fragment skips its own end handling, but the
                        // callback below is still told the end was reached.
                        if(!qnapPlayListPlayerFragment.isMultiZoneMode)
                        {
                            qnapPlayListPlayerFragment.endReached();
                        }

                        // With a positive seek offset, the next playback is marked to start again
                        // from the reset state.
                        if(qnapPlayListPlayerFragment.seekOffsetPos > 0)
                        {
                            qnapPlayListPlayerFragment.resetPlayback = true;
                        }

                        qnapPlayListPlayerFragment.playerCb.onPlayerEnd();

                        break;
                    case MediaPlayer.Event.EncounteredError:
                        Log.i("QNAP", "MediaPlayerEncounteredError");
                        qnapPlayListPlayerFragment.encounteredError();
                        qnapPlayListPlayerFragment.playerCb.encounterError();
                        break;
                    case MediaPlayer.Event.PositionChanged:
                        // The first position change is taken as the point from which seeking is
                        // allowed.
                        if(!qnapPlayListPlayerFragment.mCanSeek)
                        {
                            qnapPlayListPlayerFragment.mCanSeek=true;
                        }

                        // Clears the black background set on Stop once frames are moving again.
                        qnapPlayListPlayerFragment.mSurface.setBackgroundResource(0);

                        break;
                    case MediaPlayer.Event.TimeChanged:
                        break;
                    case MediaPlayer.Event.Vout:
                        Log.i("QNAP", "MediaPlayerVout");
                        qnapPlayListPlayerFragment.handleVout(msg);
                        qnapPlayListPlayerFragment.playerCb.onVideoOut();
                        break;
                    default:
                        Log.e("QNAP", String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                        break;
                }
                // This runs after every event, including unhandled ones, but is skipped when an
                // exception ends the handler early.
                qnapPlayListPlayerFragment.updateOverlayPausePlay();

            } catch (Exception e) {
                // Any exception from an event is logged and swallowed, so one bad event cannot
                // crash the handler thread.
                e.printStackTrace();
                return;
            }
        }
    }
}
