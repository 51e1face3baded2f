package com.zendavel.media;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.media.media.MediaDatabase;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.media.util.ToolsExt;
import com.zendavel.media.util.WeakHandler;
import com.zendavel.media.vlc.AndroidDevices;
import com.zendavel.media.vlc.VLCInstance;
import com.zendavel.media.vlc.VLCOptions;
import com.zendavel.playerlibrary.EventHandler;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.medialibrary.Tools;
import org.videolan.medialibrary.interfaces.media.MediaWrapper;
import org.videolan.medialibrary.media.MediaWrapperImpl;

/**
 * This fragment drives a libVLC MediaPlayer. Control-bar clicks go to PlayerPanel, and quality,
 * audio, subtitle and speed choices are made through dialogs or the panel's own pickers.
 *
 * PlayerFragment
 *
 * Player fragment that drives a libVLC MediaPlayer on mSurface and mSubtitleSurface inside
 * mSurfaceFrame, and turns touches on the view into volume, brightness and seek gestures. It
 * receives video output callbacks and player events through the libVLC interfaces it implements.
 *
 * This fragment stores all the logics about how to interact with libVLC and decode media.
 *
 * <br/>SurfaceView for video is owned by this fragment.
 *
 * <br/>This fragment also serves as the abstraction layer to communication between libVLC and the other Activity.
 * The media list state is stored in this fragment.
 *
 * Fragment that plays a playlist item through LibVLC, or mirrors a multi-zone session. While
 * multi-zone is active, play time comes from MultiZoneParam and not from the local player.
 *
 * Playlist video player fragment built on libVLC. It owns the surfaces, the player and both
 * portrait and landscape control sets. Each control setter updates both sets and skips views not
 * yet inflated.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener,IPlayerFunc,
        IVLCVout.Callback, MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    // media player
    private MediaPlayer mVLCMediaPlayer = null;

    /**
     * Host that receives play, pause, stop, seek, quality and speed requests and the player's
     * lifecycle notices. It is set directly by the first newInstance overload, or by onAttach from
     * the activity or parent fragment; onAttach throws ClassCastException when it is still null
     * after both checks, so a fragment built through the other overloads needs a host that
     * implements IPlayerCallback.
     */
    private IPlayerCallback playerCb;

    /**
     * Read back from the "multiZoneParam" argument on each load(); a non-null value turns on
     * multi-zone mode, in which its itemTime, itemLength and volume replace the local player's
     * time, length and stream volume in the overlay and in getPlayTime.
     */
    private MultiZoneParam mMultiZoneParam;

    /**
     * Flipped by the lock button. While true, showOverlay leaves the play and pause buttons hidden
     * and hideOverlay skips its fade animations; the controls disabled by lockScreen stay disabled
     * until unlockScreen.
     */
    private boolean mIsLocked = false;

    /**
     * Receives control-bar actions (play, pause, next, previous, forward, backward, stop) and
     * touch gestures, and offers its own quality, subtitle and character-set pickers. newInstance
     * registers this fragment with it through setPlayListContainer, and onDestroy detaches it with
     * setContainer(null).
     */
    private PlayerPanel panel;

    /**
     * Track id to name maps rebuilt by setESTrackLists from the player's track descriptions. Being
     * TreeMaps, they iterate in ascending id order, so the row positions in the audio and subtitle
     * dialogs follow id order and are mapped back to ids by name.
     */
    private Map<Integer, String> mAudioTracksList;
    private Map<Integer, String> mSubtitleTracksList;

    /**
     * Index into mQualityItem of the quality in effect, read from the "qualityIndex" argument in
     * load(). The dialog path keeps the pending choice in mQualitySelectedItem and copies it here
     * only on OK.
     */
    private int mQualityIndex;
    /**
     * Quality names from the "qualityItem" argument; may be null, in which case the quality dialog
     * offers a single default-resolution entry.
     */
    private String mQualityItem[];
    /**
     * Built in onViewCreated around popupView. The advanced-option listeners and hideOverlay call
     * dismiss() on it, so onViewCreated must run before those paths.
     */
    private PopupWindow mPopupWindow;
    /**
     * Row chosen in the quality dialog but not yet applied; mLastQualitySelectedItem below keeps
     * the choice before it so resetQualityToLastSelectValue can roll mQualityIndex back.
     */
    private int mQualitySelectedItem;
    // The last quality item the user selected
    private int mLastQualitySelectedItem;

    /**
     * Row positions picked in the audio and subtitle dialogs. They index the dialog's name array,
     * not track ids; the OK handlers translate them back to ids.
     */
    private int mAudioTrackSeletedItem;
    private int mSubtitleSeletedItem;

    /**
     * Advanced-settings dialog built once in initAdvSetting with popupView as its content;
     * showAdvancedOptions refreshes the rows in popupView and shows it.
     */
    private AlertDialog advDialog;

    /**
     * When true, seeks are sent to playerCb.seek instead of the local player, and seekOffsetPos is
     * added to the local player time for the displayed position, for quality switches and for the
     * reported play time.
     */
    private boolean mSeekCallback = false;
    /**
     * Play state mirrored from the multi-zone session. The comments at its writes give 0 as stop,
     * 1 as playing and 2 as pause; 3 is written when the remote time reaches the item length and
     * by videoOut.
     */
    private int multiZoneStatus = 0;

    /**
     * Set in load() from whether mMultiZoneParam is non-null; many control paths branch on it to
     * talk to the host rather than the local player.
     */
    private boolean isMultiZoneMode = false;
    /**
     * Milliseconds added to the local player time when seek callbacks are on; kept at zero for
     * non-positive input by playLocation and updateSeekOffset, and reset to 0 by changeLocation.
     */
    private long seekOffsetPos = 0;

    /**
     * The current item as a URI string after load() rewrites it: http, https and file locations go
     * through LocationToUri, other paths through PathToUri, and content URIs are kept as given. It
     * is the key for every media database read and write in this fragment.
     */
    private String mLocation;

    /**
     * Kept so dismissAllSettingDlg can close the dialog-based quality chooser; stays null when the
     * panel's own picker is used.
     */
    private AlertDialog qualityDialog = null;
    /**
     * Rates offered by the speed dialog, in list order from slowest to fastest; parsed with
     * Float.parseFloat when a row is tapped, so each must stay a plain decimal string.
     */
    private String speed_025 = "0.25";
    private String speed_050 = "0.5";
    private String speed_075 = "0.75";
    private String speed_100 = "1";
    private String speed_125 = "1.25";
    private String speed_150 = "1.5";
    private String speed_175 = "1.75";
    private String speed_200 = "2";
    private String speed_400 = "4";
    /**
     * defaultIdx 3 is the position of "1" in the speed list. speedRadioSelectIdx of -1 means no
     * rate chosen yet and is replaced by defaultIdx when the speed dialog opens or load() runs;
     * playSpeed holds the rate the player reported after the last change.
     */
    private int defaultIdx = 3;
    private int speedRadioSelectIdx = -1;
    private float playSpeed = 1f;

    /**
     * Shared negative-button handler for the quality, audio and subtitle dialogs; it closes the
     * dialog and leaves every pending choice untouched, so nothing is applied.
     */
    DialogInterface.OnClickListener dlgCancelListener= new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Callback that the panel's own quality picker calls with the confirmed index.
     */
    public interface OnQualitySelectListener
    {
        public void onClickConfirm( int mLast);
    }

    /**
     * Opens the quality chooser after closing the advanced dialog and popup. When the panel
     * reports its own picker, that picker is opened; otherwise a single-choice AlertDialog is
     * built. Both paths end by saving the index into the arguments and asking the host to switch
     * quality at the current position, so the new stream can resume where the old one was.
     */
    private final View.OnClickListener mQualityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            advDialog.dismiss();
            mPopupWindow.dismiss();
            // The dialog list is a copy of mQualityItem, or a single localized default-resolution
            // entry when no list was given, so the dialog never shows an empty list.
            String[] qualityResList;
            if (mQualityItem != null)
                qualityResList=new String[mQualityItem.length];
            else
                qualityResList = new String[]{getActivity().getString(R.string.str_video_resolution_default)};
            // The pending choice starts at the current index, so pressing OK without tapping a row
            // re-applies the current quality; the previous pending choice is kept for
            // resetQualityToLastSelectValue.
            mLastQualitySelectedItem = mQualitySelectedItem;
            mQualitySelectedItem = mQualityIndex;
            int defaultValue = mQualityIndex;
            int index = 0;
            if (mQualityItem != null) {
                for (String item : mQualityItem) {
                    qualityResList[index] = item;
                    ++index;
                }
            }
            if (getActivity() == null)
                return;

            // The first call, with false and no listener, only asks whether the panel provides its
            // own picker; the second call, with true, opens it and hands over the confirm
            // listener.
            if (panel != null && panel.isShowCustomizeQuality(false, mQualityItem, mQualityIndex, null))
            {
                 mLastQualitySelectedItem = mQualityIndex;

                panel.isShowCustomizeQuality(true, mQualityItem, mQualityIndex, new OnQualitySelectListener(){

                    @Override
                    public void onClickConfirm(int idx ) {
                        // Resume position for the host: the remote item time in multi-zone mode,
                        // else the local player time. With seek callbacks on and a positive
                        // offset, the offset is added; for example a local time of 30,000 ms and
                        // an offset of 600,000 ms gives 630,000 ms.
                        long oldPos;
                        if(isMultiZoneMode)
                        {
                            oldPos =mMultiZoneParam.itemTime;
                        } else {
                            oldPos = mVLCMediaPlayer.getTime();
                        }
                        mQualitySelectedItem = idx;
                        mQualityIndex=mQualitySelectedItem;
                        // Storing the index in the arguments keeps the choice for the next load(),
                        // which reads "qualityIndex" back into mQualityIndex.
                        getBundle().putInt("qualityIndex", mQualityIndex);
                        if (mSeekCallback && seekOffsetPos > 0) {
                            oldPos += seekOffsetPos;
                        }
                        playerCb.onSelectQualityItem(mQualityIndex, oldPos);
                    }
                });
            }
            else {

                // Fallback chooser: a light-theme single-choice dialog. Tapping a row only updates
                // the pending choice; OK applies it through the host, Cancel or a touch outside
                // applies nothing.
                qualityDialog = getDialogBuilder(R.style.Theme_AppCompat_Light )
                        .setTitle(R.string.choose_video_quality)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                long oldPos;
                                if(isMultiZoneMode)
                                {
                                    oldPos =mMultiZoneParam.itemTime;
                                } else {
                                    oldPos = mVLCMediaPlayer.getTime();
                                }
                                // The pending row becomes the active quality only here, on OK.
                                mQualityIndex = mQualitySelectedItem;
                                getBundle().putInt("qualityIndex", mQualityIndex);
                                if (mSeekCallback && seekOffsetPos > 0) {
                                    oldPos += seekOffsetPos;
                                }
                                playerCb.onSelectQualityItem(mQualityIndex, oldPos);
                            }
                        }).setNegativeButton(R.string.cancel, dlgCancelListener)
                .setSingleChoiceItems(qualityResList, defaultValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Each tap shifts the previous pending row into mLastQualitySelectedItem
                        // before recording the new one.
                        mLastQualitySelectedItem = mQualitySelectedItem;
                        mQualitySelectedItem = item;
                    }
                }).create();
                // Touching outside dismisses the dialog like Cancel; setOwnerActivity ties it to
                // the hosting activity.
                qualityDialog.setCanceledOnTouchOutside(true);
                qualityDialog.setOwnerActivity(getActivity());
                qualityDialog.show();
            }
        }
    };

    /**
     * Lists the audio tracks in a single-choice dialog with the player's current track
     * preselected. OK maps the chosen row back to a track id by name, records it in the media
     * database entry for mLocation and sets it on the player; Cancel changes nothing.
     */
    private final View.OnClickListener mAudioTrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            // arrList keeps the raw track names for the id lookup on OK, while displayList shows a
            // localized label in place of the name "Disable".
            final String arrList[] = new String[mAudioTracksList.size()];
            String displayList[] = new String[mAudioTracksList.size()];
            int index = 0, defaultValue = 0;
            for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                arrList[index] = entry.getValue();
                if(entry.getValue() != null && !entry.getValue().isEmpty() && entry.getValue().equals("Disable")){
                    displayList[index] = getString(R.string.disable);
                }else{
                    displayList[index] = entry.getValue();
                }
                // The boxed key is unboxed for the comparison with the current track id; when no
                // key matches, the first row stays preselected.
                if (entry.getKey() == mVLCMediaPlayer.getAudioTrack())
                    defaultValue = index;
                ++index;
            }
            if (getActivity() == null)
                return;
            AlertDialog.Builder builder;
            // Dialog theme follows the panel: the dark theme passes style 4, the day-night theme
            // passes 0, and other modes use the light AppCompat theme. In day-night mode
            // getDialogBuilder ignores the style and uses the rounded-corner dialog style.
            if(panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DARK.ordinal()) {
                builder = getDialogBuilder(4);
            }else if(panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()) {
                builder = getDialogBuilder(0);
            }else{
                builder = getDialogBuilder(R.style.Theme_AppCompat_Light );
            }

            builder.setTitle(R.string.track_audio);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stays -1 when no name matches. Because the lookup is by name, two tracks
                    // with the same name resolve to the one with the lower id.
                    int selectedAudio = -1;
                    for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                        if (arrList[mAudioTrackSeletedItem].equals(entry.getValue())) {
                            selectedAudio = entry.getKey();
                            break;
                        }
                    }
                    // Saved against mLocation in the media database before the player switches
                    // track.
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 14, selectedAudio);
                    mVLCMediaPlayer.setAudioTrack(selectedAudio);
                }
            });

            mAudioTrackSeletedItem = defaultValue;
            builder.setNegativeButton(R.string.cancel, dlgCancelListener);
            builder.setSingleChoiceItems(displayList, defaultValue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Pressing OK without tapping an item uses the preselected index, which is
                    // stored in this field before the dialog is shown.
                    mAudioTrackSeletedItem = item;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOwnerActivity(getActivity());
            dialog.show();
        }
    };

    /**
     * Opens subtitle selection after closing the advanced dialog and popup. When the panel offers
     * its advanced subtitle picker, the embedded track list is handed to it first and the picker
     * is opened; otherwise a single-choice dialog like the audio one is shown.
     */
    private final View.OnClickListener mSubtitlesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            advDialog.dismiss();

            if(panel.isShowAdvancedSubtitle(false))
            {
                // Passes the embedded track ids and names collected by setESTrackLists to the
                // panel before it opens its picker.
                getSpuTrackList();

                panel.isShowAdvancedSubtitle(true);

            }else {

                // Same row-to-name scheme as the audio dialog: raw names for the lookup, a
                // localized label in place of "Disable" for display, and the player's current
                // subtitle track preselected.
                final String arrList[] = new String[mSubtitleTracksList.size()];
                String displayList[] = new String[mSubtitleTracksList.size()];
                int index = 0, defaultValue = 0;
                for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
                    arrList[index] = entry.getValue();
                    Log.i("TAG", "Sub" + index + " getValue :" + entry.getValue());
                    if(entry.getValue() != null && !entry.getValue().isEmpty() && entry.getValue().equals("Disable")){
                        displayList[index] = getString(R.string.disable);
                    }else{
                        displayList[index] = entry.getValue();
                    }
                    if (entry.getKey() == mVLCMediaPlayer.getSpuTrack())
                        defaultValue = index;
                    ++index;
                }
                if (getActivity() == null)
                    return;

                // Preselecting before show() means OK without a tap applies the current track.
                mSubtitleSeletedItem = defaultValue;
                AlertDialog subDialog = getDialogBuilder(R.style.Theme_AppCompat_Light )
                        .setTitle(R.string.track_text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // -2 marks that no track matched the selection
                                int selectedSubtitle = -2;
                                for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
                                    if (arrList[mSubtitleSeletedItem].equals(entry.getValue())) {
                                        selectedSubtitle = entry.getKey();
                                        break;
                                    }
                                }
                                // Ids of -1 and above pass; only the no-match marker stops the
                                // database write and the track change.
                                if (selectedSubtitle < -1)
                                    return;
                                MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 15, selectedSubtitle);
                                mVLCMediaPlayer.setSpuTrack(selectedSubtitle);
                            }
                        }).setNegativeButton(R.string.cancel, dlgCancelListener)
                        .setSingleChoiceItems(displayList, defaultValue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                mSubtitleSeletedItem = item;
                            }
                        }).create();
                        subDialog.setCanceledOnTouchOutside(true);
                        subDialog.setOwnerActivity(getActivity());
                        subDialog.show();

                }

        }
    };

    /**
     * Closes the advanced dialog and popup, then opens the panel's character-set picker; without a
     * panel the click only closes them.
     */
    private final View.OnClickListener mCharacterSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            if (panel != null) {
                panel.isShowSubtitleCharacterSet(true);
            }
        }
    };

    /**
     * Clears the last-error flag in the arguments so the next load() starts playback, then asks
     * the panel to pause or play based on the remote status in multi-zone mode or the local
     * player's isPlaying, and re-shows the overlay to restart its hide timer.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updaetLastErrorStatusValse(0);

            if (panel != null) {
                if (isMultiZoneMode) {
                    if(multiZoneStatus == 1){
                        panel.pause();
                    }else{
                        panel.play();
                    }
                } else {
                    if (mVLCMediaPlayer.isPlaying()) {
                        panel.pause();
                    } else {
                        panel.play();
                    }
                }
            }
            showOverlay();
        }
    };

    /**
     * Next, previous, backward, forward and stop clicks are forwarded to the panel unchanged; the
     * panel is assumed non-null here.
     */
    private final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            panel.next();
        }
    };

    private final View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            panel.previous();
        }
    };

    private final View.OnClickListener mBackwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            panel.backward();
        }
    };

    private final View.OnClickListener mForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            panel.forward();
        }
    };

    private final View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            panel.stop();
        }
    };

    /**
     * Shows the volume control: a custom dialog in multi-zone mode, the system volume panel
     * otherwise.
     */
    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerVolumeCtrl();
        }
    };

    /**
     * Steps to the next aspect-ratio mode in changeAspectRatio's cycle and shows its name in the
     * center hint.
     */
    private final View.OnClickListener mProportionSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeAspectRatio();
        }
    };

    /**
     * Builds the nine-rate list and shows it as a single-choice dialog. Tapping a row closes the
     * dialog and applies the rate at once, then reports the row index and the player's actual rate
     * to the host; the confirm and cancel buttons only close the dialog, so cancel does not undo a
     * rate already tapped.
     */
    private final View.OnClickListener mSpeedSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ArrayList<String> choiceArrayStringList = new ArrayList<>();
            choiceArrayStringList.add(speed_025);
            choiceArrayStringList.add(speed_050);
            choiceArrayStringList.add(speed_075);
            choiceArrayStringList.add(speed_100);
            choiceArrayStringList.add(speed_125);
            choiceArrayStringList.add(speed_150);
            choiceArrayStringList.add(speed_175);
            choiceArrayStringList.add(speed_200);
            choiceArrayStringList.add(speed_400);

            // A value of -1 means no rate has been chosen yet; the 1x row is preselected instead.
            if ( speedRadioSelectIdx <= -1 ) {
                speedRadioSelectIdx =  defaultIdx;
            }

            String []choiceArrayStringItems = choiceArrayStringList.toArray(new String[]{});

            AlertDialog.Builder builder;
            builder = getDialogBuilder(0);

            builder.setSingleChoiceItems(choiceArrayStringItems, speedRadioSelectIdx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    speedRadioSelectIdx = which;

                    if (mVLCMediaPlayer != null) {
                        Log.d("QNAP", "mSpeedSettingListener 1 rate " + mVLCMediaPlayer.getRate());
                        // For example the row "1.25" is parsed to 1.25f; reading getRate back
                        // stores the rate the player actually accepted in playSpeed.
                        float flotValue = Float.parseFloat((String)choiceArrayStringList.get(speedRadioSelectIdx));
                        mVLCMediaPlayer.setRate(flotValue);
                        playSpeed = mVLCMediaPlayer.getRate();
                        Log.d("QNAP", "mSpeedSettingListener 2 speed2 " + playSpeed);
                        playerCb.onChangeSpeedRate(speedRadioSelectIdx, playSpeed) ;
                    }
                }
            });

            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setTitle(getResources().getString(R.string.str_playback_speed));
            builder.show();
        }
    };

    /**
     * Toggles the lock: lockScreen disables seeking, volume, menu, proportion and speed controls
     * and hides the overlay, and unlockScreen restores them.
     */
    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsLocked) {
                mIsLocked = false;
                unlockScreen();
            } else {
                mIsLocked = true;
                lockScreen();
            }
        }
    };

    /**
     * Shared libVLC instance from VLCInstance, obtained in onCreateView and again in restart()
     * when still null; several getters treat null as "no player yet".
     */
    private LibVLC mLibVLC = null;
    /**
     * Playlist that VlcMediaPlayerImpl.playIndex plays from, indexed by savedIndexPosition. load()
     * rebuilds it as a single item when no saved index exists, and setLocation, changeLocation,
     * playLocation and clearPlaylistData clear it.
     */
    private MediaWrapperList mVLCMediaList = null;
    /**
     * When true, load() adds flag 2 to new media items, as it also does when hardware acceleration
     * is off.
     */
    private boolean mForceSwDecode = false;
    /**
     * Surface sizing mode 0 to 5: best fit, fit screen, fill, 16:9, 4:3, and the video's own size,
     * matching the hints shown by mSizeListener and the cases in changeSurfaceSize.
     */
    private int mCurrentSize = 0;
    /**
     * When true, the length label shows "- " plus the remaining time instead of the total; toggled
     * by tapping either time label.
     */
    private boolean mDisplayRemainingTime = false;
    /**
     * Mini mode hides both panel layouts when the view is created and makes showOverlay() do
     * nothing.
     */
    private boolean isMiniMode = false;

    /**
     * Portrait and landscape control containers; when the host reports a separate landscape UI,
     * only the one matching the orientation is shown.
     */
    private ViewGroup mPanelLayout;
    private ViewGroup mPanelLayoutLand;
    private View mOverlayHeader;
    private View mOverlayOption;
    private View mOverlayProgress;
    private View mOverlayHeaderLand;
    private View mOverlayOptionLand;
    private View mOverlayProgressLand;
    private TextView mTitle;
    private TextView mSysTime;
    private TextView mBattery;
    private ImageButton mPlay;
    private ImageButton mPlayLand;
    private ImageButton mPause;
    private ImageButton mPauseLand;
    private ImageButton mNext;
    private ImageButton mNextLand;
    private ImageButton mPrevious;
    private ImageButton mPreviousLand;
    private ImageButton mStop;
    private ImageButton mVolume;
    private ImageButton mVolumeLand;
    private ImageButton mProportion;
    private ImageButton mProportionLand;
    private ImageButton mSpeed;
    private ImageButton mSpeedLand;
    private ImageButton mSize;
    private ImageButton mMenu;
    private ImageButton mMenuLand;
    private ImageButton mLock;
    private ImageButton mForwardLand;
    private ImageButton mBackwardLand;
    private ImageButton mStopLand;
    private TextView mTime;
    private TextView mLength;
    private TextView mInfo;
    private TextView mTimeLand;
    private TextView mLengthLand;
    private TextView mTitleLand;
    private TextView mSysTimeLand;
    private TextView mBatteryLand;
    private TextView mInfoLand;
    private SeekBar mSeekbar;
    private TextView mCenterHint;
    /**
     * Frame that sets the visible video area; changeSurfaceSize sizes the surfaces from the coded
     * video size and the frame from the visible size, so the frame crops any extra rows or
     * columns.
     */
    private FrameLayout mSurfaceFrame;
    // display surface
    private SurfaceView mSurface;
    /**
     * Overlay surface for subtitles; onCreateView puts it above the video with
     * setZOrderMediaOverlay and a translucent format.
     */
    private SurfaceView mSubtitleSurface;
    private ImageButton mAudioTrack;
    private ImageButton mSubtitle;
    /**
     * Image shown in place of video in multi-zone mode; its size follows isMultiZoneImgFullScreen.
     */
    private ImageView mMultiZoneImage = null;
    /**
     * Read from default shared preferences in onCreateView; brightness gestures also enable the
     * right-side volume zone in onTouch.
     */
    private boolean mEnableBrightnessGesture;
    private boolean mEnableJumpButtons;
    /**
     * Shorter and longer screen sides in pixels. Gesture deltas are divided by the shorter side,
     * so a drag across the full short side maps to the full volume range.
     */
    private int mSurfaceYDisplayRange;
    private int mSurfaceXDisplayRange;
    /**
     * Source of the music stream volume; mAudioMax is its maximum and scales the volume gesture
     * and the volume seekbars.
     */
    private AudioManager mAudioManager;
    private int mAudioMax;
    /**
     * Requested orientation from the "screen_orientation_value" preference; lockScreen and
     * unlockScreen change orientation only when this is SCREEN_ORIENTATION_SENSOR.
     */
    private int mScreenOrientation;
    /**
     * Set by endReached when the item ended without a playlist to expand; play() then restarts the
     * item instead of resuming, and load() clears it.
     */
    private boolean mEndReached;

    private ViewGroup mVolumnSeekBarOverlay;
    private ImageButton mVolumnPlusBtn;
    private ViewGroup mVolumnSeekBarOverlayLand;
    private SeekBar mVolumnSeekbarLand;
    private ImageButton mVolumnPlusBtnLand;
    private SeekBar mSeekbarLand;
    /**
     * Root view of the inflated layout; the private findViewById goes through it, so it must be
     * inflated before any lookup.
     */
    private View view;
    private View expandFs;

    /**
     * Touch handler for the progress overlay: it shows the overlay on ACTION_DOWN and returns
     * true, so the touch is consumed there and is not passed on to the container's gesture
     * listener.
     */
    private View.OnTouchListener controlPanelTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOverlay();
            }
            return true;
        }
    };

    // Cycles through the six surface sizes
    private final View.OnClickListener mSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles 0 to 5 and wraps 5 back to 0. The host is told the new mode, the surface is
            // resized, and a one-second hint names the mode.
            if (mCurrentSize < 5)
                mCurrentSize++;
            else
                mCurrentSize = 0;
            if (playerCb != null)
                playerCb.onChangeDisplayAspectRatio(mCurrentSize);
            changeSurfaceSize();
            switch (mCurrentSize) {
                case 0:
                    showInfo(R.string.surface_best_fit, 1000);
                    break;
                case 1:
                    showInfo(R.string.surface_fit_vertical, 1000);
                    break;
                case 2:
                    showInfo(R.string.surface_fill, 1000);
                    break;
                case 3:
                    showInfo("16:9", 1000);
                    break;
                case 4:
                    showInfo("4:3", 1000);
                    break;
                case 5:
                    showInfo(R.string.surface_original, 1000);
                    break;
            }
            showOverlay();
        }
    };

    private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDisplayRemainingTime = !mDisplayRemainingTime;
            showOverlay();
        }
    };

    /**
     * Surface holder callback: surfaceChanged only logs the pixel format, and surfaceDestroyed
     * removes this fragment as a vout callback and detaches libVLC from the views so it stops
     * drawing to a destroyed surface.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (format == PixelFormat.RGBX_8888) {
                Log.d("QNAP", "Pixel format is RGBX_8888");
                return;
            }
            if (format == PixelFormat.RGB_565) {
                Log.d("QNAP", "Pixel format is RGB_565");
                return;
            }
            if (format == ImageFormat.YV12) {
                Log.d("QNAP", "Pixel format is YV12");
                return;
            }
            Log.d("QNAP", "Pixel format is other/unknown");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mVLCMediaPlayer != null) {
                IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
                if (vlcVout != null) {
                    vlcVout.removeCallback(QnapPlayListPlayerFragment.this);
                    vlcVout.detachViews();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }
    };

    /**
     * Takes effect for the next media item load() creates; the current item keeps its flags.
     */
    public void setForceSwDecode(boolean force) {
        mForceSwDecode = force;
    }
    /**
     * Same as the panel overload below, and also stores the host callback directly, so onAttach
     * does not require the activity or parent fragment to implement IPlayerCallback.
     */
    public static QnapPlayListPlayerFragment newInstance(IPlayerCallback playerCb, PlayerPanel panel, String url, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        final QnapPlayListPlayerFragment player = newInstance(panel, url, title, qualityItem, qualityIndex, multiZoneParam);
        player.playerCb = playerCb;
        return player;
    }

    /**
     * Creates the fragment with the arguments load() reads. fromStart true keeps load() from
     * seeking to a time stored in the media database, dontParse false with itemPosition 0 sends
     * load() down the new-location path, and the quality list and multi-zone parameters are stored
     * as given.
     */
    public static QnapPlayListPlayerFragment newInstance(PlayerPanel panel, String url, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        final QnapPlayListPlayerFragment player = new QnapPlayListPlayerFragment();
        panel.setPlayListContainer(player);
        player.panel = panel;
        final Bundle bundle = new Bundle();
        bundle.putString("itemLocation", url);
        bundle.putString("itemTitle", title);
        bundle.putBoolean("dontParse", false);
        bundle.putBoolean("fromStart", true);
        bundle.putInt("itemPosition", 0);
        bundle.putSerializable("multiZoneParam", multiZoneParam);

        bundle.putStringArray("qualityItem", qualityItem);
        bundle.putInt("qualityIndex", qualityIndex);
        player.setArguments(bundle);
        return player;
    }

    /**
     * Uses a DefaultPlayListPlayerPanel and no multi-zone session.
     */
    public static QnapPlayListPlayerFragment newInstance(String url, String title, String[] qualityItem, int qualityIndex) {
        return newInstance(new DefaultPlayListPlayerPanel(), url, title, qualityItem, qualityIndex, null);
    }

    public static QnapPlayListPlayerFragment newInstance(String url, String title) {
        return newInstance(url, title, null, 0);
    }

    /**
     * Changes only the "itemTitle" argument; the shown title changes on the next load() or through
     * updatePlayerTitle.
     */
    public void setTitle(String title) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("itemTitle", title);
    }

    /**
     * Inflates the host's layout, or playlist_player when the host gives none or a value of 0 or
     * less, and binds both portrait and landscape controls. It then resets the stored resume time
     * and subtitle list, registers the broadcast receiver, measures the screen, and creates the
     * libVLC player; if libVLC fails to start, the view is returned without a player, event
     * handler or touch listener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("QNAP", "onCreateView");
        int playerLayout = playerCb != null ? playerCb.getPlayerLayout() : 0;
        if(playerLayout <= 0) playerLayout = R.layout.playlist_player;
        view = inflater.inflate(playerLayout, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPanelLayout = (ViewGroup) findViewById(R.id.panelLayout);
        mPanelLayoutLand = (ViewGroup) findViewById(R.id.panelLayout_land);
        // Mini mode hides both panel layouts before the rest of the controls are bound.
        if (isMiniMode) {
            changeVisibility(mPlayLand, View.INVISIBLE);
            if (mPanelLayout != null) mPanelLayout.setVisibility(View.GONE);
            if (mPanelLayoutLand != null) mPanelLayoutLand.setVisibility(View.GONE);
        }
        mOverlayHeader = findViewById(R.id.player_overlay_header);
        mOverlayOption = findViewById(R.id.option_overlay);
        mOverlayProgress = findViewById(R.id.progress_overlay);
        // The portrait progress overlay consumes its touches so they do not start gestures; both
        // overlays re-show themselves when they take focus.
        mOverlayProgress.setOnTouchListener(controlPanelTouch);
        mOverlayProgress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mOverlayHeaderLand = findViewById(R.id.player_overlay_header_land);
        mOverlayOptionLand = findViewById(R.id.option_overlay_land);
        mOverlayProgressLand = findViewById(R.id.progress_overlay_land);
        mOverlayProgressLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mTitle = (TextView) findViewById(R.id.player_overlay_title);
        mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
        mBattery = (TextView) findViewById(R.id.player_overlay_battery);

        mTitleLand = (TextView) findViewById(R.id.player_overlay_title_land);
        mSysTimeLand = (TextView) findViewById(R.id.player_overlay_systime_land);
        mBatteryLand = (TextView) findViewById(R.id.player_overlay_battery_land);

        mTime = (TextView) findViewById(R.id.player_overlay_time);
        // Tapping a time or length label toggles remaining-time display and re-shows the overlay.
        mTime.setOnClickListener(mRemainingTimeListener);
        mLength = (TextView) findViewById(R.id.player_overlay_length);
        mLength.setOnClickListener(mRemainingTimeListener);
        mInfo = (TextView) findViewById(R.id.player_overlay_info);

        mTimeLand = (TextView) findViewById(R.id.player_overlay_time_land);
        mTimeLand.setOnClickListener(mRemainingTimeListener);
        mLengthLand = (TextView) findViewById(R.id.player_overlay_length_land);
        mLengthLand.setOnClickListener(mRemainingTimeListener);
        mInfoLand = (TextView) findViewById(R.id.player_overlay_info_land);

        // Preferences read once per view creation; the orientation preference is stored as a
        // string and parsed to an int.
        mEnableBrightnessGesture = preferences.getBoolean("enable_brightness_gesture", true);
        mScreenOrientation = Integer.valueOf(preferences.getString("screen_orientation_value", "4" /*SCREEN_ORIENTATION_SENSOR*/));
        mEnableJumpButtons = preferences.getBoolean("enable_jump_buttons", true);

        // setImageButtonOnClickListener returns null for ids absent from the layout, so hosts may
        // use layouts without some buttons; later code null-checks these fields.
        mPlay = setImageButtonOnClickListener(R.id.player_overlay_play, mPlayPauseListener);
        mPlayLand = setImageButtonOnClickListener(R.id.player_overlay_play_land, mPlayPauseListener);
        mPause = setImageButtonOnClickListener(R.id.player_overlay_pause, mPlayPauseListener);
        mPauseLand = setImageButtonOnClickListener(R.id.player_overlay_pause_land, mPlayPauseListener);
        mNext = setImageButtonOnClickListener(R.id.player_overlay_next, mNextListener);
        mNextLand = setImageButtonOnClickListener(R.id.player_overlay_next_land, mNextListener);
        mPrevious = setImageButtonOnClickListener(R.id.player_overlay_previous, mPreviousListener);
        mPreviousLand = setImageButtonOnClickListener(R.id.player_overlay_previous_land, mPreviousListener);
        mStop = setImageButtonOnClickListener(R.id.player_overlay_stop, mStopListener);
        mVolume = setImageButtonOnClickListener(R.id.player_volume_setting, mVolumeSettingListener);
        mVolumeLand = setImageButtonOnClickListener(R.id.player_volume_setting_land, mVolumeSettingListener);
        mProportion = setImageButtonOnClickListener(R.id.player_proportion, mProportionSettingListener);
        mProportionLand = setImageButtonOnClickListener(R.id.player_proportion_land, mProportionSettingListener);
        mSpeed = setImageButtonOnClickListener(R.id.player_speed, mSpeedSettingListener);
        mSpeedLand = setImageButtonOnClickListener(R.id.player_speed_land, mSpeedSettingListener);
        // Audio and subtitle buttons start hidden; setESTrackLists shows them once the player
        // reports tracks.
        mAudioTrack = (ImageButton) findViewById(R.id.player_overlay_audio);
        mAudioTrack.setVisibility(View.GONE);
        mSubtitle = (ImageButton) findViewById(R.id.player_overlay_subtitle);
        mSubtitle.setVisibility(View.GONE);

        mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockListener);

        mSize = (ImageButton) findViewById(R.id.player_overlay_size);
        mSize.setOnClickListener(mSizeListener);

        // adv function
        initAdvSetting();
        // initAdvSetting and initVolumeCtrl build advDialog and volumeDialog here; listeners and
        // hideOverlay call dismiss() on them, so they must exist before any click or overlay hide.
        initVolumeCtrl();
        mMenu = (ImageButton) findViewById(R.id.player_overlay_adv_function);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mMenuLand = (ImageButton) findViewById(R.id.player_overlay_adv_function_land);
        mMenuLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenuLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mBackwardLand = (ImageButton) findViewById(R.id.player_overlay_backward_land);
        mBackwardLand.setOnClickListener(mBackwardListener);
        mBackwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mForwardLand = (ImageButton) findViewById(R.id.player_overlay_forward_land);
        mForwardLand.setOnClickListener(mForwardListener);
        mForwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mStopLand = (ImageButton) findViewById(R.id.player_overlay_stop_land);
        mStopLand.setOnClickListener(mStopListener);
        mStopLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        // The subtitle surface is drawn above the video surface with a translucent pixel format so
        // only subtitle pixels cover the video.
        mSurface = (SurfaceView) findViewById(R.id.player_surface);
        mSubtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        mSubtitleSurface.setZOrderMediaOverlay(true);
        mSubtitleSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        mMultiZoneImage = (ImageView) findViewById(R.id.player_overlay_multizone);
        mCenterHint = (TextView) findViewById(R.id.display_center_hint);

        mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mSeekbar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnSeekBarOverlay = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay);

        mVolumnPlusBtn = setImageButtonOnClickListener(R.id.volumn_plus, mVolumnPlusListener);

        mSeekbarLand = (SeekBar) findViewById(R.id.player_overlay_seekbar_land);
        mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
        mSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnSeekBarOverlayLand = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay_land);
        mVolumnSeekbarLand = (SeekBar) findViewById(R.id.volumn_seekBar_land);
        mVolumnSeekbarLand.setOnSeekBarChangeListener(mVolumnSeekListener);
        mVolumnSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mVolumnPlusBtnLand = (ImageButton) findViewById(R.id.volumn_plus_land);
        mVolumnPlusBtnLand.setOnClickListener(mVolumnPlusListener);
        mVolumnPlusBtnLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        // The maximum music volume scales both the vertical volume gesture and the volume
        // seekbars.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mEndReached = false;

        // Reset time
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE).edit();
        // -1 marks no stored resume time; resetting it on each view creation keeps a position
        // saved for an earlier item from being applied to this one.
        editor.putLong("VideoResumeTime", -1);
        // Reset subs and audio track
        editor.putString("VideoSubtitleFiles", null);
        // commit() writes synchronously, so load() later in this creation reads the reset values.
        editor.commit();

        // Get notified of external power-saving events
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Listens for battery changes and a sleep broadcast; on Tiramisu and later the receiver is
        // registered as not exported.
        filter.addAction("org.videolan.vlc.SleepIntent");
        if (QCL_AndroidVersion.isTiramisuOrLatter())
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(mReceiver, filter);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example a 1080 by 2340 screen gives a Y range of 1080 and an X range of 2340,
        // whichever way the device is held.
        mSurfaceYDisplayRange = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mSurfaceXDisplayRange = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Initialize VLC
        try {
            // If LibVLC cannot start, the IllegalStateException ends creation early, leaving no
            // player and no event handler registration.
            mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(getContext());
            initializePlayer();
            mVLCMediaList = new MediaWrapperList();
        } catch (IllegalStateException e) {
            Log.d("QNAP", "LibVLC initialisation failed");
            return view;
        }

        // Listen for player events
        EventHandler.getInstance().addHandler(eventHandler);

        // Hardware volume keys adjust the music stream while this fragment's activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A preference value of 100 means "use the current rotation": getScreenOrientation
        // converts it into a fixed orientation constant.
        getActivity().setRequestedOrientation(mScreenOrientation == 100 ? getScreenOrientation() : mScreenOrientation);

        expandFs = findViewById(R.id.expandFs);
        // Touches on the container reach onTouch for the volume, brightness and seek gestures.
        container.setOnTouchListener(this);
        return view;
    }

    /**
     * Receives player events as messages with an "event" int in their data; handling ends early
     * when getOwner() returns null.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    // Whether to display the OSD control bar
    private boolean mShowing;
    /**
     * Volume seekbar inside the volume dialog; updateVolumeCtrl replaces it with a new one each
     * time it builds the dialog.
     */
    private SeekBar mVolumnSeekbar;

    /**
     * Coded size, visible size and sample aspect ratio reported by libVLC through onNewVideoLayout
     * or setSurfaceSize; changeSurfaceSize uses them, and a zero width or height means the size is
     * not known yet.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    /**
     * True while libVLC's vout is attached to the surfaces; initializePlayer sets it and
     * stopPlayer clears it, so onStart re-attaches only after a stop.
     */
    private boolean mSurfaceAttached = false;

    /**
     * While true, canShowProgress stops the progress tick loop.
     */
    private boolean mDragging;
    /**
     * Set in onDestroy before the player is released, so a progress tick that arrives afterwards
     * returns false from canShowProgress.
     */
    private volatile boolean mPlayerFragmentDestroyed = false;
    /**
     * Index of the current item in mVLCMediaList, or -1 when load() must build a new list from the
     * location.
     */
    protected int savedIndexPosition = -1;
    /**
     * Paths of externally chosen subtitle files; addSubtitleToVLC and the Playing event add them
     * to the player, and onStop stores them for the next load().
     */
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<>(); // list of the paths of the selected subtitles
    /**
     * True between onStop and onStart; getPlayTime then returns the stored resume time instead of
     * asking the stopped player.
     */
    private boolean enterOnPause = false;
    /**
     * False after each load() until the first PositionChanged event (or true at once in multi-zone
     * mode); gates onStop's resume save, seek(), and horizontal seek gestures.
     */
    private boolean mCanSeek;
    /**
     * Main-thread handler for the delayed content-URI reload; cleared in onStop and at each load()
     * so a stale retry does not run.
     */
    private Handler mFdDelayWaitingHandler = new Handler(Looper.getMainLooper());
    /**
     * Flags for the handshake that stops or waits for the previous media before a new load():
     * waitingForPreviousMediaStopped sets the opening and stopped flags, stopPlayer sets the
     * background flag, and onEvent consumes events until the wait ends.
     */
    private boolean mWaitingForBackgroundMediaOpening = false;
    private boolean mWaitingForPreviousMediaOpening = false;
    private boolean mWaitingForPreviousMediaStopped = false;

    /**
     * Looks up a button, sets its click listener when one is given, and makes focus changes
     * re-show the overlay; returns null when the layout has no such id.
     */
    private ImageButton setImageButtonOnClickListener(int id, final View.OnClickListener listener) {
        ImageButton button = (ImageButton) findViewById(id);
        if (button != null) {
            if (listener != null)
                button.setOnClickListener(listener);

            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    showOverlay();
                }
            });
        }
        return button;
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("QNAP", "onPause");

    }

    /**
     * Computes a resume position 5 seconds before the current time, stops the player and releases
     * the screen wake, then, unless the activity is finishing, stores that position and the chosen
     * subtitle paths in preferences. The player is asked for time and length before stopPlayer
     * detaches and pauses it.
     */
    @Override
    public void onStop() {

        super.onStop();
        Log.i("QNAP", "onStop");
        enterOnPause = true;
        mFdDelayWaitingHandler.removeCallbacksAndMessages(null);
        long currentTime = mVLCMediaPlayer.getTime();
        long position = 0;
        int DEFAULT_REWIND_DELAY = 5000;
        // For example a length of 600,000 ms at 300,000 ms saves 295,000; at 597,000 ms fewer than
        // 5,000 ms remain and 0 is used. At 2,000 ms the result is -3,000, which the later
        // non-negative check keeps from being saved.
        if (mVLCMediaPlayer.getLength() - currentTime < (DEFAULT_REWIND_DELAY * 1L)) {
            position = 0;
        } else {
            position = currentTime - DEFAULT_REWIND_DELAY;
        }
        stopPlayer();
        mSurface.setKeepScreenOn(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            long SavedTime = preferences.getLong("VideoResumeTime", -1);
            // A zero position defers to a time already stored, such as one written by
            // setResumeTime.
            if (position == 0 && SavedTime > 0)
                position = SavedTime;
            // Only saved once the media has reported a position change; the database entry is
            // updated only if one already exists for mLocation.
            if (position >= 0 && mCanSeek) {

                if (MediaDatabase.getInstance(getContext()).mediaItemExists(Uri.parse(mLocation)))
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 2, position);
                editor.putLong("VideoResumeTime", position);
            }

            // The list is written with Java serialization and stored as Base64 without line
            // breaks, the same format load() decodes. With no subtitles, or when serialization
            // throws, null is stored, which clears any earlier list.
            String subtitleList_serialized = null;
            if (mSubtitleSelectedFiles.size() > 0) {
                try {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bo);
                    oos.writeObject(mSubtitleSelectedFiles);
                    oos.flush();
                    subtitleList_serialized = Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
                } catch (IOException e) {
                }
            }
            editor.putString("VideoSubtitleFiles", subtitleList_serialized);
            editor.commit();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("QNAP", "onDestroyView");
    }

    /**
     * Unregisters the receiver and event handler, detaches the panel, and marks the fragment
     * destroyed before destroyVLC releases the media and player, so ticks and events arriving
     * later are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("QNAP", "onDestroy");
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            EventHandler.getInstance().removeHandler(eventHandler);
            mAudioManager = null;
            if (panel != null) {
                panel.setContainer(null);
            }
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
        mPlayerFragmentDestroyed = true;
        destroyVLC();
    }

    /**
     * Returns true when load() must wait. If a wait is pending, it ends only when the player state
     * reads 5, which clears the stopped flag. Otherwise state 1 marks a wait for opening to
     * finish, and states 2, 3 and 4 stop the player and wait for the Stopped event; onEvent calls
     * load() again when either wait ends.
     */
    private boolean waitingForPreviousMediaStopped() {
        if (mWaitingForPreviousMediaOpening || mWaitingForPreviousMediaStopped) {
            //Verify media is stopped
            Log.i("QNAP", "!!!!! current playerState is stop, reset mWaitingForPreviousMediaStopped !!!!!");
            if (mVLCMediaPlayer.getPlayerState() == 5) {
                mWaitingForPreviousMediaStopped = false;
                return false;
            }
            return true;
        }
        if (mVLCMediaPlayer == null) {
            return false;
        }
        int playerStates = mVLCMediaPlayer.getPlayerState();
        // A background-opening wait left by stopPlayer is dropped here so it does not also block
        // this load.
        if (mWaitingForBackgroundMediaOpening) {
            Log.i("QNAP", "!!!!! waiting ==> Background Opening !!!!!");
            mWaitingForBackgroundMediaOpening = false;
        }
        if (playerStates == 1) {
            Log.i("QNAP", "!!!!! waiting ==> Opening !!!!!");
            mWaitingForPreviousMediaOpening = true;
            return true;
        } else if (playerStates == 2 || playerStates == 3 || playerStates == 4) {
            Log.i("TAG", "!!!!! waiting ==> Stop !!!!!");
            mWaitingForPreviousMediaStopped = true;
            mVLCMediaPlayer.stop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the current player, restarts the shared VLC instance, and creates a new MediaPlayer
     * on the existing or newly obtained LibVLC.
     */
    public void restart() {
        if (mVLCMediaPlayer != null)
            mVLCMediaPlayer.release();

        VLCInstance.INSTANCE.restart();
        if (mLibVLC == null)
            mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(getContext());
        mVLCMediaPlayer = new MediaPlayer(mLibVLC);
    }

    /**
     * Releases the current media and the player, then clears the playlist; called from onDestroy
     * after the fragment is marked destroyed.
     */
    public void destroyVLC() {

        if (mVLCMediaPlayer != null) {
            Log.i("QNAP", "destroyVLC() PlayerState:" + mVLCMediaPlayer.getPlayerState() + " !");
            if (mVLCMediaPlayer.getMedia() != null)
                ((Media) mVLCMediaPlayer.getMedia()).release();

            mVLCMediaPlayer.release();

        }
        if (mVLCMediaList != null)
            mVLCMediaList.clear();

    }

    /**
     * Re-attaches the player to the surfaces if onStop detached them, reloads the item, re-adds
     * chosen subtitles, and 500 ms later pauses playback if the keyguard is restricting input.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("QNAP", "onStart");
        enterOnPause = false;
        if (!mSurfaceAttached) {
            initializePlayer();
        }
        load();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    // The check waits 500 ms so load() has time to start playback; state 4 is
                    // skipped because pause() treats it as already paused.
                    if (mVLCMediaPlayer != null && isPlaying() && ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode() && mVLCMediaPlayer.getPlayerState() != 4)
                        mVLCMediaPlayer.pause();
                }
            }
        }, 500);

        addSubtitleToVLC();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("QNAP", "onResume");

    }
    /**
     * Adds each chosen subtitle path to the player as a slave; done only on API levels up to
     * Tiramisu, and any exception is logged rather than thrown.
     */
    private void addSubtitleToVLC() {
        DebugLog.log("QNAP 1223 addSubtitleTrack");

        try {
            if (mVLCMediaPlayer != null && mSubtitleSelectedFiles != null && mSubtitleSelectedFiles.size() > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                for (String path : mSubtitleSelectedFiles) {
                    DebugLog.log("QNAP 1223 Adding user-selected subtitle: " + path);
                    mVLCMediaPlayer.addSlave(0, path, true);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Appends the path of a file picked by another activity; it reaches the player on the next
     * addSubtitleToVLC call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (data.getDataString() == null)
                Log.d("QNAP", "Subtitle selection dialog was cancelled");
            if (data.getData() != null) {
                String subtitlesPathString = data.getData().getPath();
                mSubtitleSelectedFiles.add(subtitlesPathString);
            }
        }
    }

    /**
     * Recomputes the multi-zone surface, posts a resize for the new screen shape, and, when the
     * host has a separate landscape UI, swaps the visible panel only if the other one was visible,
     * so a hidden panel stays hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        computeSurfaceSize();
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        if (playerCb != null) {
            if (playerCb.hasDiffLandscapeUI()) {
                if (isPortrait()) {
                    if (mPanelLayoutLand != null && mPanelLayoutLand.getVisibility() == View.VISIBLE) {
                        mPanelLayoutLand.setVisibility(View.GONE);
                        if (mPanelLayout != null) {
                            mPanelLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (mPanelLayout != null && mPanelLayout.getVisibility() == View.VISIBLE) {
                        mPanelLayout.setVisibility(View.GONE);
                        if (mPanelLayoutLand != null) {
                            mPanelLayoutLand.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Ignores sizes with zero width or height, stores the geometry and posts message 3 so
     * changeSurfaceSize runs on the handler's thread.
     */
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;
        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // 3: recompute the surface size on the UI handler
        Message msg = Message.obtain(mHandler, 3);
        mHandler.sendMessage(msg);
    }

    /**
     * Locks the orientation when the preference is sensor-driven, shows a one-second "locked"
     * hint, switches the lock icon, disables the time, length, seek, volume, menu, proportion and
     * speed controls in both layouts, and hides the overlay without fading.
     */
    private void lockScreen() {

        if (getActivity() != null && mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Show "LOCKED" message
        showInfo(R.string.locked, 1000);
        if (mLock != null)
            mLock.setBackgroundResource(R.drawable.locked);

        if (mTime != null)
            mTime.setEnabled(false);
        if (mSeekbar != null)
            mSeekbar.setEnabled(false);

        if (mVolumnSeekbar != null)
            mVolumnSeekbar.setEnabled(false);

        if (mLength != null)
            mLength.setEnabled(false);

        if (mMenu != null)
            mMenu.setEnabled(false);

        if (mTimeLand != null)
            mTimeLand.setEnabled(false);
        if (mSeekbarLand != null)
            mSeekbarLand.setEnabled(false);

        if (mVolumnSeekbarLand != null)
            mVolumnSeekbarLand.setEnabled(false);

        if (mLengthLand != null)
            mLengthLand.setEnabled(false);

        if (mMenuLand != null)
            mMenuLand.setEnabled(false);

        updateProportionSpeedUI(false);
        hideOverlay(true);
    }

    /**
     * Enables or disables the aspect-ratio and speed buttons of both layouts together.
     */
    private void updateProportionSpeedUI(boolean enable) {

        if (mProportion != null)
            mProportion.setEnabled(enable);

        if (mSpeed != null)
            mSpeed.setEnabled(enable);

        if (mProportionLand != null)
            mProportionLand.setEnabled(enable);

        if (mSpeedLand != null)
            mSpeedLand.setEnabled(enable);
    }

    /**
     * Reverses lockScreen; clearing mShowing first forces showOverlay to run its first-show branch
     * and reveal the play and pause buttons again.
     */
    private void unlockScreen() {

        if (getActivity() != null && mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Show "UNLOCKED" message
        showInfo(R.string.unlocked, 1000);
        if (mLock != null)
            mLock.setBackgroundResource(R.drawable.lock);

        if (mTime != null)
            mTime.setEnabled(true);
        if (mSeekbar != null)
            mSeekbar.setEnabled(true);

        if (mVolumnSeekbar != null)
            mVolumnSeekbar.setEnabled(true);

        if (mLength != null)
            mLength.setEnabled(true);

        if (mMenu != null)
            mMenu.setEnabled(true);

        if (mTimeLand != null)
            mTimeLand.setEnabled(true);
        if (mSeekbarLand != null)
            mSeekbarLand.setEnabled(true);

        if (mVolumnSeekbarLand != null)
            mVolumnSeekbarLand.setEnabled(true);

        if (mLengthLand != null)
            mLengthLand.setEnabled(true);

        if (mMenuLand != null)
            mMenuLand.setEnabled(true);

        updateProportionSpeedUI(true);
        mShowing = false;
        showOverlay();
    }

    /**
     * Shows the text on the info view for the current orientation and schedules message 4 to fade
     * it after the given milliseconds.
     */
    private void showInfo(String text, int duration) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(text);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(text);
        }

        // 4: fade out the info view
        mHandler.removeMessages(4);
        // Removing earlier message-4 posts first means the latest call's duration wins; for
        // example a 1,000 ms hint shown 500 ms after another stays for a full second.
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    /**
     * Same as the String version but takes a string resource id.
     */
    private void showInfo(int textid, int duration) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(textid);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(textid);
        }

        mHandler.removeMessages(4);
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    /**
     * show text in the info view until it is hidden
     *
     * @param text
     */
    private void showInfo(String text) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(text);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(text);
        }
        // Cancelling pending fades keeps the text visible until hideInfo posts message 4.
        mHandler.removeMessages(4);
    }

    /**
     * Posts message 4 after the delay without cancelling earlier posts.
     */
    private void hideInfo(int duration) {
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    /**
     * Fades whichever info view is visible and then hides both, since the text may be on either
     * orientation's view.
     */
    private void fadeOutInfo() {
        if (getActivity() == null) {
            return;
        }

        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
        if (mInfoLand.getVisibility() == View.VISIBLE) {
            mInfoLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfoLand.setVisibility(View.INVISIBLE);

    }

    /**
     * Stores the layout libVLC reports and posts message 3 so the surfaces are resized on the
     * handler's thread; unlike setSurfaceSize, zero sizes are stored too.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        Message msg = Message.obtain(mHandler, 3);
        mHandler.sendMessage(msg);
    }

    /**
     * While a wait flag from the reload handshake is set, events are consumed here and not
     * forwarded: a background-opening wait stops the player once it leaves state 1, an opening
     * wait reloads once the state leaves 1, and a stopped wait reloads on the Stopped event.
     * Otherwise a Playing event requests music audio focus, and the event type is sent to
     * eventHandler. Vout events skip all of this.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {

        if (event.type != MediaPlayer.Event.Vout) {
            if (mWaitingForBackgroundMediaOpening) {
                if (mVLCMediaPlayer.getPlayerState() != 1) {
                    Log.d("QNAP", "!!!!! wait to Background Opening !!!!!");
                    mVLCMediaPlayer.stop();
                }
                return;
            } else if (mWaitingForPreviousMediaOpening) {
                if (mVLCMediaPlayer.getPlayerState() != 1) {
                    Log.d("QNAP", "!!!!! wait to Opening !!!!!");
                    mWaitingForPreviousMediaOpening = false;
                    load();
                    addSubtitleToVLC();
                }
                return;
            } else if (mWaitingForPreviousMediaStopped) {
                Log.d("QNAP", "!!!!! wait to Stop !!!!!");
                if (event.type == MediaPlayer.Event.Stopped) {
                    mWaitingForPreviousMediaStopped = false;
                    load();
                    addSubtitleToVLC();
                }
                return;
            } else if (event.type == MediaPlayer.Event.Playing) {
                Log.d("BenTest", "audioManager.requestAudioFocus !!!!!");
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Focus is requested without a listener, so focus loss is not reported back to
                // this fragment.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            Bundle b = new Bundle();
            b.putInt("event", event.type);

            Message msg = Message.obtain();
            // what is -1; the event handler reads only the "event" int from the data.
            msg.what = -1;
            msg.setData(b);
            eventHandler.sendMessage(msg);

        }
    }

    /**
     * The progress tick loop continues only while the overlay is showing, no drag is in progress,
     * and the player is playing; after onDestroy, or if the player throws, it stops.
     */
    private boolean canShowProgress() {
        try {
            if (mPlayerFragmentDestroyed)
                return false;
            return !mDragging && mShowing && mVLCMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the finished media has subitems, expand() puts them into the list and playback continues
     * after 1 second; otherwise the item is marked ended so play() restarts it.
     */
    private void endReached() {
        Log.i("QNAP", "endReached");

        if (mVLCMediaList.size() > 0 && expand() == 0) {
            Log.d("QNAP", "Found a video playlist, expanding it");
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                    addSubtitleToVLC();
                }
            }, 1000);
        } else {
            mEndReached = true;
        }
    }

    /**
     * Replaces the list entry at savedIndexPosition with the current media's subitems and returns
     * 0, or returns -1 when there is no media or it has no subitems. Items are inserted last to
     * first at one index so they keep their order: subitems A, B, C at index 2 give C, then B
     * before it, then A before both.
     */
    public int expand() {
        final Media media = (Media) mVLCMediaPlayer.getMedia();
        if (media == null)
            return -1;
        final MediaList subitems = media.subItems();
        // The media is released once its subitem list is taken; each parsed item and the list are
        // released after being copied into wrappers.
        media.release();

        if (subitems.getCount() > 0) {
            mVLCMediaList.remove(savedIndexPosition);
            for (int i = subitems.getCount() - 1; i >= 0; --i) {
                Media item = (Media) subitems.getMediaAt(i);
                item.parse();
                mVLCMediaList.insert(savedIndexPosition, new MediaWrapperImpl(item));
                item.release();
            }
            subitems.release();
            return 0;
        } else {
            subitems.release();
            return -1;
        }
    }

    /**
     * Runs the UI timers by message code: 1 hides the overlay, 2 ticks progress, 3 resizes the
     * surface, 4 fades the info view, 5 hides the ratio hint.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    /**
     * Parallel lists of embedded subtitle ids and names in track order, rebuilt by setESTrackLists
     * and handed to the panel's subtitle picker.
     */
    private ArrayList<String> embeddedSubtitleNameList;
    private ArrayList<Integer> embeddedSubtitleIdList;

    // Touch actions: 0 none, 1 volume, 2 brightness, 3 seek

    private float mTouchY;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; each move is measured from here, not from
     * the previous move.
     */
    private float mTouchX;
    /**
     * Music volume at ACTION_DOWN, so the volume gesture sets an absolute level from the start of
     * the drag instead of accumulating.
     */
    private float mVol;
    private int mTouchAction;
    /**
     * Side of the screen where the touch began: 1 is the right side (volume), 2 the left side
     * (brightness), 0 the middle or gestures off.
     */
    private int mTouchStartZone = 0;
    /**
     * The first brightness gesture copies the system brightness into the window before adjusting
     * it.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * While true, showOverlay sets no hide timer and hideOverlay returns early, so the controls
     * stay up.
     */
    private boolean isControlBarKeep = false;
    private boolean isListMode = false;

    /**
     * When false, the Playing event, doSeekTouch and setMiniMode do not re-show the overlay.
     */
    private boolean AutoShowOverlayAfterOperation = true;

    /**
     * Static, so shared by every instance: set by setRealTimeLocalSubtitleDelayTime and consumed
     * and reset by the next Playing event.
     */
    private static boolean isRealTimeLocalSubtitleDelay = false;
    private static long realTimeLocalSubtitleDelayTime = 0;

    /**
     * If the host shows its own error UI, only the error flag is stored, which makes the next
     * load() prepare without playing; otherwise a long toast explains the failure and the host's
     * handlePlayError is called.
     */
    private void encounteredError() {
        if (getActivity() == null) return;
        if (playerCb != null && playerCb.showCustomError()) {
            updaetLastErrorStatusValse(1);
            return;
        }

        String errorStr = getString(R.string.this_video_doesnt_support_playback_or_not_exist) + "\n" +
                getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
        Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
        if (playerCb != null) {
            playerCb.handlePlayError();
        }
    }

    /**
     * Logs when the vout data reports zero video outputs before the end of the item.
     */
    private void handleVout(Message msg) {
        if (msg.getData().getInt("data") == 0 && !mEndReached) {
            Log.i("QNAP", "Video track lost, switching to audio");
        }
    }

    /**
     * Compares with Configuration.ORIENTATION_PORTRAIT (1); if resources are unavailable, for
     * example when detached, portrait is assumed.
     */
    private boolean isPortrait() {
        boolean isPortrait = true;
        int orientation;
        try {
            Resources res = getResources();
            orientation = res.getConfiguration().orientation;
            isPortrait = (orientation == 1);
        } catch (Exception e) {
            e.printStackTrace();
            isPortrait = true;
        }
        return isPortrait;
    }

    /**
     * Cycles best fit to 4:3, 4:3 to 16:9, 16:9 to fill, and any other mode back to best fit, so
     * fit-screen and the video's own size are left for mSizeListener. The host is told, the
     * surface resized, and the mode's name shown in the center hint for 1 second.
     */
    private void changeAspectRatio() {
        String text;
        switch (mCurrentSize) {
            case 0: // best fit -> 4:3
                text = "4:3";
                mCurrentSize = 4;
                break;
            case 3: // 16:9 -> fill
                text = getString(R.string.str_playback_aspect_ratio_full);
                mCurrentSize = 2;
                break;
            case 4: // 4:3 -> 16:9
                text = "16:9";
                mCurrentSize = 3;
                break;
            default: // any other mode -> best fit
                text = getString(R.string.str_playback_best_aspect_ratio);
                mCurrentSize = 0;
                break;
        }

        if(playerCb != null){
            playerCb.onChangeDisplayAspectRatio(mCurrentSize);
        }

        changeSurfaceSize();

        if (text.length() > 0 && mCenterHint != null) {
            mCenterHint.setText(text);
            mCenterHint.setVisibility(View.VISIBLE);
            if (mHandler != null) {
                // Re-posting message 5 restarts the one-second timer, so quick repeated taps keep
                // the hint visible.
                mHandler.removeMessages(5);
                Message msg = mHandler.obtainMessage(5);
                mHandler.sendMessageDelayed(msg, 1000);
            }
            showOverlay();
        }
    }

    private void hideRatioHint() {
        if (mCenterHint != null) {
            mCenterHint.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the video and subtitle surfaces and the cropping frame for mCurrentSize. With an
     * unknown video size, the surfaces fill the view and libVLC scales the picture itself; once
     * the size is known, the view sizes are computed here from the display aspect and the video's
     * aspect ratio.
     */
    private void changeSurfaceSize() {
        DebugLog.log("0710 changeSurfaceSize");
        if(getView() == null){
            return;
        }
        int sw = getView().getWidth();
        int sh = getView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            // A view not laid out yet has width or height 0; the layout-change listener calls this
            // again later.
            Log.e("QNAP", "Invalid surface size");
            return;
        }

        // libVLC is told the window size so its own scaling matches the view.
        if (mVLCMediaPlayer != null) {
            final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
            vlcVout.setWindowSize(sw, sh);
        }

        SurfaceView surface;
        SurfaceView subtitlesSurface;
        FrameLayout surfaceFrame;

        surface = mSurface;
        subtitlesSurface = mSubtitleSurface;
        surfaceFrame = mSurfaceFrame;

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (mVideoWidth * mVideoHeight == 0) {
            // fit screen and update once the video width and height is updated
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The frame is set to the whole view, and changeMediaPlayerLayout lets libVLC place
            // the picture.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
            subtitlesSurface.setLayoutParams(lp);

            lp = surfaceFrame.getLayoutParams();
            lp.width = sw;
            lp.height = sh;
            surfaceFrame.setLayoutParams(lp);
            surfaceFrame.requestLayout();

            changeMediaPlayerLayout(sw, sh);

            if (mEndReached) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // When the surface is still MATCH_PARENT from the unknown-size path, libVLC's aspect ratio
        // and scale are reset because the view sizing below takes over.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mVLCMediaPlayer.setAspectRatio(null);
            mVLCMediaPlayer.setScale(0);
        }

        double dw = sw;
        double dh = sh;
        double ar;
        double vw;
        double vh = mVideoVisibleHeight;
        boolean isPortrait = isPortrait();

        // Screen sides are swapped when the view's shape disagrees with the configuration
        // orientation, so dw and dh follow the orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            // Equal numerator and denominator means square pixels; for 1280 by 720 visible pixels
            // ar is about 1.78.
            ar = (double) mVideoVisibleWidth / mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) mVideoVisibleWidth * mSarNum / mSarDen;
            // Non-square pixels widen the picture: 720 visible columns with a 4:3 sample aspect
            // give vw 960, and ar is vw over the visible height.
            ar = vw / vh;
        }

        // Example on a 1920 by 1080 view with 4:3 video: dar 1.78 is at least ar 1.33, so best fit
        // gives dw 1080 times 1.33, which is 1440, with dh 1080; fit screen instead gives dh 1920
        // divided by 1.33, which is 1440, and the frame crops it.
        double dar = dw / dh;
        switch (mCurrentSize) {
            case 0: { // best fit
                if (dar >= ar) {
                    dw = dh * ar; /* horizontal */
                } else {
                    dh =  dw/ ar; /* vertical */
                }
                break;
            }
            case 1: { // fit screen
                if (dar >= ar) {
                    dh =   dw/ ar; /* horizontal */
                } else {
                    dw = dh * ar; /* vertical */
                }
                break;
            }
            case 2: { // fill
                break;
            }
            case 3: { // 16:9
                ar = 16.0 / 9.0;
                if (dar < ar) {
                    dh =  dw/ ar;
                } else {
                    dw = dh * ar;
                }
                break;
            }
            case 4: { // 4:3
                ar = 4.0 / 3.0;
                if (dar < ar) {
                    dh =  dw/ ar;
                } else {
                    dw = dh * ar;
                }
                break;
            }
            case 5: { // original size
                dh = vh;
                dw = vw;
                break;
            }
        }

        // The surface uses coded sizes scaled by the same factor; a coded height of 1088 with 1080
        // visible rows at dh 1080 gives ceil(1080 times 1088 over 1080), which is 1088, and the
        // frame below shows 1080 of them.
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);

        surface.setLayoutParams(lp);
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        // Flooring keeps the frame no larger than the scaled visible picture, so it crops and does
        // not pad.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surface.invalidate();
        subtitlesSurface.invalidate();
    }

    /**
     * Used while the video size is unknown to place the picture through libVLC's own aspect ratio
     * and scale. A scale of 0 lets libVLC fit the window, and an aspect string such as "16:9"
     * forces that shape.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        DebugLog.log("0710 changeMediaPlayerLayout");
        /* Change the video placement using the MediaPlayer API */
        switch (mCurrentSize) {
            case 0: // best fit
                mVLCMediaPlayer.setAspectRatio(null);
                mVLCMediaPlayer.setScale(0);
                break;
            case 1: // fit screen
            case 2: { // fill
                IMedia.VideoTrack vtrack = mVLCMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) return;
                // Rotated tracks swap width and height before the aspect math.
                final boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (mCurrentSize == 1) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen the width: 720 with a sample aspect of 4:3 becomes
                    // 960.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float sarAspectRatio = ((float) videoW) / videoH;
                    float dw = displayW;
                    float dh = displayH;
                    float scaleFactor = dw / dh;
                    float scale;

                    // Fit screen scales by the side that overflows: a 1280 by 720 video on a 1920
                    // by 1080 display has scaleFactor 1.78 at least as large as 1.78, so scale is
                    // 1920 over 1280, which is 1.5.
                    if (scaleFactor >= sarAspectRatio)
                        scale = dw / videoW;
                    else
                        scale = dh / videoH;

                    mVLCMediaPlayer.setScale(scale);
                    mVLCMediaPlayer.setAspectRatio(null);
                } else {
                    // Fill forces the display's own aspect, for example "1920:1080", or
                    // "1080:1920" for a rotated track.
                    mVLCMediaPlayer.setScale(0);
                    mVLCMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case 3: // 16:9
                mVLCMediaPlayer.setAspectRatio("16:9");
                mVLCMediaPlayer.setScale(0);
                break;
            case 4: // 4:3
                mVLCMediaPlayer.setAspectRatio("4:3");
                mVLCMediaPlayer.setScale(0);
                break;
            case 5: // original size
                mVLCMediaPlayer.setAspectRatio(null);
                mVLCMediaPlayer.setScale(1);
                break;

        }
    }

    /**
     * Turns touches on the container into gestures. ACTION_DOWN records the start and the zone; a
     * move that is mostly vertical picks volume or brightness by zone, and a mostly horizontal
     * move over 1 cm seeks; ACTION_UP commits a seek or, if no gesture happened, toggles the
     * overlay. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            final DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (mSurfaceYDisplayRange == 0)
                mSurfaceYDisplayRange = Math.min(dm.widthPixels, dm.heightPixels);

            float y_changed = event.getRawY() - mTouchY;
            float x_changed = event.getRawX() - mTouchX;
            // coef is the gradient's move to determine a neutral zone
            float coef = Math.abs(y_changed / x_changed);
            // Horizontal travel in centimetres: 320 pixels at 320 dpi is one inch, or 2.54 cm.
            float xgesturesize = ((x_changed / dm.xdpi) * 2.54f);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mTouchAction = 0;
                    // For a 1080-pixel width, touches right of 600 start the volume zone and
                    // touches left of 480 start the brightness zone; the middle ninth-based band
                    // starts no zone.
                    if (mEnableBrightnessGesture && mTouchX > (dm.widthPixels * 5 / 9)) {
                        mTouchStartZone = 1;
                    } else if (mEnableBrightnessGesture && mTouchX < (dm.widthPixels * 4 / 9)) {
                        mTouchStartZone = 2;
                    } else {
                        mTouchStartZone = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A slope above 2 means the drag is mostly vertical; the zone chosen at touch
                    // down becomes the action for the rest of the gesture.
                    if (coef > 2 && mTouchAction == 0) {
                        mTouchAction = mTouchStartZone;
                    }

                    // Volume (Up or Down - Right side)
                    if (mTouchAction == 1) {
                        // Volume and brightness deltas are measured from the touch-down point on
                        // each move.
                        panel.doVolumeTouch(y_changed);
                    }
                    // Brightness (Up or Down - Left side)
                    else if (mTouchAction == 2){
                        panel.doBrightnessTouch(y_changed);
                    } else if (coef < 0.5 && Math.abs(xgesturesize) > 1 && mCanSeek) {
                        // horizontal move
                        panel.doSeekTouch(coef, xgesturesize, false);
                        // The slope under 0.5 means mostly horizontal travel; seek gestures need
                        // mCanSeek, so they wait for the first position event.
                        mTouchAction = 3;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Tap without a gesture toggles the overlay
                    if (mTouchAction == 0) {
                        if (!mShowing) {
                            showOverlay();
                        } else {
                            hideOverlay(true);
                        }
                    }

                    if (mTouchAction == 3){
                        // Only ACTION_UP commits the seek; moves before it only preview the
                        // target.
                        panel.doSeekTouch(coef, xgesturesize, true);
                    }

                    mTouchStartZone = 0;
                    break;
            }

        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
        return true;
    }

    /**
     * Positive times only. In multi-zone mode the remote item time is replaced, with seek
     * callbacks the host is asked to seek, otherwise the local player seeks; the progress and time
     * labels are refreshed with the new time.
     */
    public void seekFromOutside(long itemTime) {
        if (itemTime > 0) {
            long totalTime = mVLCMediaPlayer.getLength();
            long currentTime = mVLCMediaPlayer.getTime();

            if(isMultiZoneMode){
                mMultiZoneParam.itemTime = itemTime;
            }else if (mSeekCallback) {
                long itemTimeSec = itemTime / 1000;
                playerCb.seek(itemTime);
            } else {
                mVLCMediaPlayer.setTime(itemTime);
            }

            setOverlayProgress();
            mTime.setText(Tools.millisToString(itemTime));
            mTimeLand.setText(Tools.millisToString(itemTime));
        }
    }

    /**
     * Seek by a horizontal drag and show the resulting offset and position.
     *
     * @param ratio     movement of horizontal drag ratio ex: -0.2
     * @param forward   movement of horizontal drag in cm ex: 0.5
     * @param commit    apply the new play position
     */
    protected void doSeekTouch(float ratio, float forward, boolean commit) {
        // Target position includes seekOffsetPos, so previews and commits use the full media
        // timeline when seek callbacks are on.
        if (!mShowing && AutoShowOverlayAfterOperation) {
            showOverlay();
        }
        long duration = mVLCMediaPlayer.getLength();
        long position = mVLCMediaPlayer.getTime()+seekOffsetPos;
        // Jump in ms grows with the fourth power of drag distance plus 3 seconds: 2 cm gives 0.25
        // to the fourth times 600,000 plus 3,000, which is 5,343 ms, and 8 cm gives 603,000 ms.
        int dx = (int) (Math.signum(forward) * (Math.pow(forward / 8, 4) * 600000 + 3000));

        // Jumps are clamped to the media: at 100,000 ms of a 120,000 ms item, a 603,000 ms jump
        // becomes 20,000 ms, and a backward jump stops at 0.
        if (dx > 0 && dx + position > duration)
            dx = (int) (duration - position);
        if (dx < 0 && dx + position < 0)
            dx = (int) -position;

        if (commit && duration > 0) {
            if (mSeekCallback) {
                // The host gets whole seconds: 12,345 ms becomes 12,000 ms, which also becomes the
                // new seekOffsetPos.
                long dxTime = (int)((position + dx)/1000)*1000;//truncated to whole seconds
                seekOffsetPos = dxTime;
                playerCb.seek(dxTime);
            } else
                mVLCMediaPlayer.setTime(position + dx);
        }

        if (duration > 0) {
            String sign = dx >= 0 ? "+" : "";
            // Shows the signed jump and the resulting position for one second; an unknown length
            // shows the unseekable-stream hint instead.
            String display = String.format("%s%s (%s)", sign, Tools.millisToString(dx), Tools.millisToString(position+dx));
            showInfo(display, 1000);
        } else
            showInfo(R.string.unseekable_stream, 1000);
    }

    /**
     * Update the volume
     *
     * @param y_changed vertical movement of the drag
     */
    protected void doVolumeTouch(float y_changed){
        // Adjusts music volume from a vertical drag; a drag already claimed by another action is
        // ignored.
        if (mTouchAction != 0 && mTouchAction != 1)
            return;

        // An upward drag of 300 pixels on a 1080-pixel range with a maximum of 15 gives a delta of
        // 4, so the volume at touch down rises by 4, clamped to 0 through the maximum.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = 1;
            showInfo(getString(R.string.volume) + '\u00A0' + Integer.toString(vol), 1000);
        }
    }

    /**
     * Copies the system brightness, scaled from 0 to 255 into 0 to 1, into the window so the first
     * gesture starts from the current level; 0.01 is used when the setting cannot be read.
     */
    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        try {
            brightnesstemp = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightnesstemp = 0.01f;
        }

        if(getActivity() != null){
            WindowManager.LayoutParams grabber = getActivity().getWindow().getAttributes();
            grabber.screenBrightness = brightnesstemp;
            getActivity().getWindow().setAttributes(grabber);
        }

        mIsFirstBrightnessGesture = false;
    }

    /**
     * handle changes of the brightness
     * @param y_changed vertical movement of the drag
     */

    protected void doBrightnessTouch(float y_changed) {
        // Ignored while the drag is claimed as volume or seek; the first brightness drag claims
        // it.
        if (mTouchAction != 0 && mTouchAction != 2)
                return;

        if (mIsFirstBrightnessGesture) initBrightnessTouch();
        mTouchAction = 2;

        // Set delta : 0.07f is an arbitrary sensitivity
        float delta = - y_changed / mSurfaceYDisplayRange * 0.07f;
        if(getActivity() == null){
            return;
        }
        else
        {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // An upward drag of 540 pixels on a 1080-pixel range adds 0.035; the result is clamped
            // to 0.01 through 1 and shown on a 0 to 15 scale.
            lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
            // Set window brightness
            getActivity().getWindow().setAttributes(lp);
            // Set notification text
            showInfo(getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness * 15), 1000);
        }
    }

    /**
     * Hands the panel the embedded subtitle ids and names when any subtitle tracks are known.
     */
    public void getSpuTrackList() {
        if (mSubtitleTracksList != null && mSubtitleTracksList.size() > 0) {
            panel.setEmbeddedSubtitleInfo(embeddedSubtitleIdList, embeddedSubtitleNameList);
        }
    }

    /**
     * Reads the count straight from the player, including tracks added as slaves.
     */
    public int getSpuTrackListCount() {
        return mVLCMediaPlayer.getSpuTracksCount();
    }
    /**
     * The stored value is only tested for non-zero at the next Playing event, which then sets the
     * subtitle delay from the current play time.
     */
    public void setRealTimeLocalSubtitleDelayTime(long delayTimeSec) {
        realTimeLocalSubtitleDelayTime = delayTimeSec;
        isRealTimeLocalSubtitleDelay = true;
    }

    /**
     * Applies a sizing mode chosen elsewhere without telling the host back.
     */
    public void updateAspectRatioFromOutside(int newStatus) {
        mCurrentSize = newStatus;
        changeSurfaceSize();
    }

    /**
     * Applies a rate chosen elsewhere only when the current row index is between 0 and 8, that is
     * after a rate has been chosen; setRate is skipped when the player already runs at that rate.
     */
    public void updateRateSettingFromOutside(int rateRadioSelectIdx, float radioValue) {
        try {
            if (speedRadioSelectIdx > -1 && speedRadioSelectIdx < 9) {
                speedRadioSelectIdx = rateRadioSelectIdx;
                if (mVLCMediaPlayer != null) {
                    playSpeed = mVLCMediaPlayer.getRate();
                    if (playSpeed != radioValue) {
                        mVLCMediaPlayer.setRate(radioValue);
                    }
                    playSpeed = mVLCMediaPlayer.getRate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-zone volume is remote, so a custom dialog is built; otherwise ADJUST_SAME with
     * FLAG_SHOW_UI shows the system volume panel without changing the level.
     */
    public void triggerVolumeCtrl() {
        if (isMultiZoneMode) {
            updateVolumeCtrl();
        } else {
            // Update volume with native function
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Jumps by delta milliseconds, stopping at 0: at 4,000 ms a 10-second backward jump lands on
     * 0. Unknown lengths and media not yet seekable are ignored.
     */
    public void seek(int delta) {
        // unseekable stream
        long length = mVLCMediaPlayer.getLength();
        if (length <= 0 || !mCanSeek) return;

        long position = mVLCMediaPlayer.getTime();

        mVLCMediaPlayer.setTime(position + (long) delta >= 0 ? position + (long) delta : 0);
        showOverlay();
    }

    public void updateSurfaceSize() {
        changeSurfaceSize();
    }

    /**
     * Shows the overlay with a 4-second hide timer, except in mini mode.
     */
    public void showOverlay() {
        if(!isMiniMode){
            showOverlay(4000);
        }
    }

    /**
     * Message 2 starts the progress tick loop. The first show reveals the play and pause buttons,
     * the action bar and both progress overlays; in multi-zone mode no hide timer is set, and a
     * timeout of 0 sets none either.
     */
    private void showOverlay(int timeout) {
        try {
            mHandler.sendEmptyMessage(2);
            if (!mShowing) {
                mShowing = true;
                if (!mIsLocked) {
                    changeVisibility(mPlay, View.VISIBLE);
                    changeVisibility(mPlayLand, View.VISIBLE);
                    changeVisibility(mPause, View.VISIBLE);
                    changeVisibility(mPauseLand, View.VISIBLE);
                    playerCb.hideActionBar(false);
                    dimStatusBar(false);
                }
                mOverlayProgress.setVisibility(View.VISIBLE);
                mOverlayProgressLand.setVisibility(View.VISIBLE);
            }

            if (!isMultiZoneMode) {
                mHandler.removeMessages(1);
                // With the control bar kept or in list mode, no hide timer is posted.
                if (isControlBarKeep || isListMode) {
                    // keep the overlay visible
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    if (timeout != 0) {
                        mHandler.sendMessageDelayed(msg, timeout);
                    }
                }
            }
            updateOverlayPausePlay();
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    // QNAP---MARK : VAR --------------------------------------------------------------------------Begin

    // PopupWindows
    private View mPopSubtitle;
    /**
     * Rows and labels inside popupView for subtitle, character set, quality and audio;
     * setESTrackLists and multi-zone switching show, hide and enable them.
     */
    private TextView mPopSubtitleText;
    private View mPopCharacterSet;
    private TextView mPopCharacterSetText;

    private View mPopQuality;
    private View mPopAudioLang;
    /**
     * Measured size of popupView, refreshed by onViewCreated and setESTrackLists.
     */
    private int popHeight;
    private int popWidth;
    /**
     * Volume dialog built by initVolumeCtrl and rebuilt by updateVolumeCtrl; hideOverlay dismisses
     * it.
     */
    private AlertDialog volumeDialog;
    /**
     * Set at the end of an item when a seek offset is in use; play() then asks the host to replay
     * instead of restarting locally.
     */
    private boolean resetPlayback = false;

    /**
     * Content view shared by advDialog and mPopupWindow.
     */
    private View popupView;

    /**
     * Turned off in multi-zone mode; setESTrackLists then keeps the subtitle rows disabled.
     */
    private boolean enableSubtitle = true;

    private int streamingPlayStatus = 1;         // "1" is idle status, "2" is playing status, "3" is pause status, "5" is stop status

    // QNAP---MARK : VAR --------------------------------------------------------------------------End

    // QNAP---MARK : UI VAR -----------------------------------------------------------------------Begin

    private int totalLength = 0;

    /**
     * Subtitle section
     */
    private boolean isShowPanel;

    /**
     * Tracks read from the media database by load(), applied once by setESTracks at the next
     * Playing event; -1 and -2 mean nothing pending, since -1 is itself a subtitle track value
     * passed to the player.
     */
    private int mLastAudioTrack = -1;
    private int mLastSpuTrack = -2;

    // QNAP---MARK : UI VAR -----------------------------------------------------------------------End

    private void hideOverlay(boolean fromUser) {
        // Returns early without an activity, when already hidden, or when the control bar is kept.
        // Removing message 2 stops the progress tick loop; fades run only for timer-driven hides
        // while unlocked. Both layouts' overlays, the play and pause buttons and the center hint
        // are hidden, and the popup and volume dialog are dismissed.
        Log.i("QNAP", "[QNAP]---hideOverlay fromUser:" + fromUser);
        if (getActivity() == null)
            return;

        if (!mShowing || isControlBarKeep)
            return;
        Log.i("QNAP", "[QNAP]---hideOverlay removeMessage");
        mHandler.removeMessages(2);
        Log.i("QNAP", "remove View!");
        if (!fromUser && !mIsLocked) {
            mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            if (mPlay != null && mPlay.getVisibility() == View.VISIBLE) {
                mPlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (mPause != null && mPause.getVisibility() == View.VISIBLE) {
                mPause.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            mOverlayProgressLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            if (mPlayLand != null && mPlayLand.getVisibility() == View.VISIBLE) {
                mPlayLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (mPauseLand != null && mPauseLand.getVisibility() == View.VISIBLE) {
                mPauseLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
        }
        mOverlayHeader.setVisibility(View.INVISIBLE);
        mOverlayOption.setVisibility(View.INVISIBLE);
        mOverlayProgress.setVisibility(View.INVISIBLE);
        changeVisibility(mPlay, View.INVISIBLE);
        changeVisibility(mPause, View.INVISIBLE);
        mOverlayHeaderLand.setVisibility(View.INVISIBLE);
        mOverlayOptionLand.setVisibility(View.INVISIBLE);
        mOverlayProgressLand.setVisibility(View.INVISIBLE);
        changeVisibility(mPlayLand, View.INVISIBLE);
        changeVisibility(mPauseLand, View.INVISIBLE);
        if (mCenterHint != null) {
            mCenterHint.setVisibility(View.GONE);
        }
        mShowing = false;

        dimStatusBar(true);
        playerCb.hideActionBar(true);
        mPopupWindow.dismiss();
        volumeDialog.dismiss();
    }

    /**
     * Null-tolerant so layouts without a button can share the same calls.
     */
    private void changeVisibility(ImageButton view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    public void dimStatusBar(boolean dim) {
        Log.i("QNAP", "[QNAP]---dimStatusBar dim:" + dim);
        if (getActivity() == null || !isShowPanel || !QCL_AndroidVersion.isHoneycombOrLater() || !AndroidDevices.hasNavBar)
            return;

        QCL_AndroidVersion.isJellyBeanOrLater();
        Log.i("QNAP", "[QNAP]---dimStatusBar setSystemUiVisibility:" + dim);
    }

    /**
     * Multi-zone mode uses the remote status, where 1 is playing; without a LibVLC instance
     * nothing changes.
     */
    private void updateOverlayPausePlay() {
        if (isMultiZoneMode) {
            setPlayPauseButtonShowing(multiZoneStatus == 1);
            return;
        }
        if (mLibVLC == null)
            return;
        setPlayPauseButtonShowing(isPlaying());
    }

    /**
     * Does nothing while the overlay is hidden so player events do not reveal buttons. Playing
     * shows mPlay and hides mPause in both layouts; otherwise the reverse.
     */
    private void setPlayPauseButtonShowing(boolean isPlaying) {
        if (!mShowing)
            return;

        if (isPlaying) {
            changeVisibility(mPlay, View.VISIBLE);
            changeVisibility(mPause, View.GONE);
            changeVisibility(mPlayLand, View.VISIBLE);
            changeVisibility(mPauseLand, View.GONE);
        } else {
            changeVisibility(mPlay,  View.GONE);
            changeVisibility(mPause, View.VISIBLE);
            changeVisibility(mPlayLand, View.GONE);
            changeVisibility(mPauseLand, View.VISIBLE);
        }
    }

    /**
     * Fills the seekbars, time, length, clock and volume seekbars, and returns the time used so
     * the tick loop can align to whole seconds; returns 0 without LibVLC or an activity.
     */
    private int setOverlayProgress() {
        if (mLibVLC == null)
            return 0;
        if (getActivity() == null)
            return 0;

        int time = 0;
        int length = 0;
        if (isMultiZoneMode) {
            if (multiZoneStatus == 0) {         // "0" is stop status
                // -1 marks a stopped session; the checks below then leave the time and length
                // labels unchanged.
                time = -1;
                length = -1;
            } else {
                time = (int) mMultiZoneParam.itemTime;
                length = (int) mMultiZoneParam.itemLength;
            }
        } else if (mSeekCallback && seekOffsetPos > 0) {
            // With seek callbacks, the length is the total set by playLocation and the time is
            // local time plus the offset.
            length = totalLength;
            time = (int)mVLCMediaPlayer.getTime() + (int) seekOffsetPos;
        } else {
            time = (int) mVLCMediaPlayer.getTime();
            length = (int) mVLCMediaPlayer.getLength();
            totalLength = (int)mVLCMediaPlayer.getLength();

            // Streams that report length 0 fall back to the length stored in the media database
            // for mLocation.
            if (length == 0) {
                MediaWrapperImpl mw = MediaDatabase.getInstance(this.getContext()).getMedia(Uri.parse(mLocation));
                if (mw != null)
                    length = (int) mw.getLength();
            }
        }

        // Update all view elements
        boolean ret = mEnableJumpButtons;
        if (mSeekbar != null) {
            mSeekbar.setMax(length);
            mSeekbar.setProgress(time);
        }

        if (mVolumnSeekbar != null) {
            if (isMultiZoneMode && mMultiZoneParam != null) {
                mVolumnSeekbar.setMax(100);
                mVolumnSeekbar.setProgress(mMultiZoneParam.volume);
            } else {
                mVolumnSeekbar.setMax(mAudioMax);
                mVolumnSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }

        mSysTime.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));

        if (time >= 0) {
            // Time is capped at length so a late tick does not show more than the total.
            mTime.setText(Tools.millisToString(time>length?length:time));
            mTimeLand.setText(Tools.millisToString(time>length?length:time));
        }

        if (length >= 0) {
            // For a 600,000 ms item at 150,000 ms, remaining mode shows "- " and 450,000 ms
            // formatted; with length 0 the total is shown.
            mLength.setText(mDisplayRemainingTime && length > 0
                    ? "- "+Tools.millisToString(length - time)
                    : Tools.millisToString(length));
            mLengthLand.setText(mDisplayRemainingTime && length > 0
                    ? "- "+Tools.millisToString(length - time)
                    : Tools.millisToString(length));
        }

        if (mSeekbarLand != null) {
            mSeekbarLand.setMax(length);
            mSeekbarLand.setProgress(time);
        }

        if (mVolumnSeekbarLand != null) {
            if (isMultiZoneMode && mMultiZoneParam != null) {
                mVolumnSeekbarLand.setMax(100);
                mVolumnSeekbarLand.setProgress(mMultiZoneParam.volume);
            } else {
                mVolumnSeekbarLand.setMax(mAudioMax);
                mVolumnSeekbarLand.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }

        mSysTimeLand.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));
        return time;
    }

    /**
     * Applies the audio and subtitle tracks read from the database once, then resets them to the
     * no-track markers so later Playing events don't reapply them.
     */
    private void setESTracks() {
        if (mLastAudioTrack >= 0) {
            mVLCMediaPlayer.setAudioTrack(mLastAudioTrack);
            mLastAudioTrack = -1;
        }
        if (mLastSpuTrack >= -1) {
            mVLCMediaPlayer.setSpuTrack(mLastSpuTrack);
            mLastSpuTrack = -2;
        }
    }

    /**
     * Rebuilds the track maps and the row states when they are missing or playback has just
     * started. The audio chooser appears only when the player reports more than two audio tracks,
     * and subtitles appear when there is any subtitle track or the panel has its own subtitle
     * picker. Exceptions are only printed, so a failing player leaves the old rows.
     */
    private void setESTrackLists(boolean isPlaybackStarted) {
        try {
            if (mAudioTracksList == null || isPlaybackStarted) {
                if (mVLCMediaPlayer.getAudioTracksCount() > 2) {
                    if (mAudioTracksList != null) {
                        mAudioTracksList.clear();
                    } else {
                        mAudioTracksList = new TreeMap<Integer, String>();
                    }
                    // getAudioTracks include a dummy track "Disabled"
                    final MediaPlayer.TrackDescription[] audioTracks = mVLCMediaPlayer.getAudioTracks();
                    if (audioTracks != null && audioTracks.length > 0) {
                        for (int i = 0; i < audioTracks.length; i++) {
                            mAudioTracksList.put(audioTracks[i].id, audioTracks[i].name);
                        }
                    }
                    if (mAudioTrack != null) {
                        mAudioTrack.setOnClickListener(mAudioTrackListener);
                        mAudioTrack.setVisibility(View.VISIBLE);
                    }
                    if (mPopAudioLang != null) {
                        mPopAudioLang.setOnClickListener(mAudioTrackListener);
                        mPopAudioLang.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mAudioTrack != null) {
                        mAudioTrack.setVisibility(View.GONE);
                        mAudioTrack.setOnClickListener(null);
                    }
                    if (mPopAudioLang != null) {
                        mPopAudioLang.setVisibility(View.GONE);
                        mPopAudioLang.setOnClickListener(null);
                    }
                }
            }

            if (mSubtitleTracksList == null || isPlaybackStarted) {

                // The panel's advanced picker keeps the subtitle rows visible even without tracks,
                // so external files can still be chosen.
                if (mVLCMediaPlayer.getSpuTracksCount() > 0 || (panel != null && panel.isShowAdvancedSubtitle(false))) {
                    DebugLog.log("QNAP 1223 getSpuTracksCount: "+mVLCMediaPlayer.getSpuTracksCount());
                    if (mSubtitleTracksList != null) {
                        mSubtitleTracksList.clear();
                    } else {
                        mSubtitleTracksList = new TreeMap<Integer, String>();
                    }
                    final MediaPlayer.TrackDescription[] subtitleTracks = mVLCMediaPlayer.getSpuTracks();
                    if (subtitleTracks != null && subtitleTracks.length > 0) {
                        // The embedded lists are rebuilt only when the player returns track
                        // descriptions; otherwise they keep their previous entries.
                        if (embeddedSubtitleIdList == null) {
                            embeddedSubtitleIdList = new ArrayList<>();
                        } else {
                            embeddedSubtitleIdList.clear();
                        }
                        if (embeddedSubtitleNameList == null) {
                            embeddedSubtitleNameList = new ArrayList<>();
                        } else {
                            embeddedSubtitleNameList.clear();
                        }

                        for (int i = 0; i < subtitleTracks.length; i++) {
                            mSubtitleTracksList.put(subtitleTracks[i].id, subtitleTracks[i].name);
                            embeddedSubtitleIdList.add(subtitleTracks[i].id);
                            embeddedSubtitleNameList.add(subtitleTracks[i].name);
                        }
                    }
                    if (mSubtitle != null) {
                        mSubtitle.setVisibility(View.VISIBLE);
                        mSubtitle.setOnClickListener(mSubtitlesListener);
                    }
                    if (mPopSubtitle != null) {
                        mPopSubtitle.setVisibility(View.VISIBLE);
                        mPopSubtitle.setOnClickListener(mSubtitlesListener);
                    }
                    if (mPopCharacterSet != null) {
                        mPopCharacterSet.setVisibility(View.VISIBLE);
                        mPopCharacterSet.setOnClickListener(mCharacterSetListener);
                    }
                    // Multi-zone mode turns enableSubtitle off, so the rows stay visible but
                    // disabled.
                    if (enableSubtitle) {
                        if (mSubtitle != null) {
                            mSubtitle.setEnabled(true);
                        }
                        if (mPopSubtitle != null) {
                            mPopSubtitle.setEnabled(true);
                        }
                        if (mPopSubtitleText != null) {
                            mPopSubtitleText.setEnabled(true);
                        }
                        if (mPopCharacterSet != null) {
                            mPopCharacterSet.setEnabled(true);
                        }
                        if (mPopCharacterSetText != null) {
                            mPopCharacterSetText.setEnabled(true);
                        }
                    } else {
                        if (mSubtitle != null) {
                            mSubtitle.setEnabled(false);
                        }
                        if (mPopSubtitle != null) {
                            mPopSubtitle.setEnabled(false);
                        }
                        if (mPopSubtitleText != null) {
                            mPopSubtitleText.setEnabled(false);
                        }
                        if (mPopCharacterSet != null) {
                            mPopCharacterSet.setEnabled(false);
                        }
                        if (mPopCharacterSetText != null) {
                            mPopCharacterSetText.setEnabled(false);
                        }
                    }
                } else {
                    DebugLog.log("QNAP 1223 getSpuTracksCount = 0 ");
                    if (mSubtitle != null) {
                        mSubtitle.setVisibility(View.GONE);
                        mSubtitle.setOnClickListener(null);
                    }
                    if (mPopSubtitle != null) {
                        mPopSubtitle.setVisibility(View.GONE);
                        mPopSubtitle.setOnClickListener(null);
                    }
                    if (mPopCharacterSet != null) {
                        mPopCharacterSet.setVisibility(View.GONE);
                        mPopCharacterSet.setOnClickListener(null);
                    }
                }
            }

            // The quality row is hooked on every refresh and then popupView is re-measured for its
            // current rows.
            if (mPopQuality != null) {
                mPopQuality.setOnClickListener(mQualityListener);
            }
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            if (popupView != null) {
                popupView.measure(w, h);
                popWidth = popupView.getMeasuredWidth();
                popHeight = popupView.getMeasuredHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the last-error flag in the arguments; load() plays only when it reads 0.
     */
    private void updaetLastErrorStatusValse (int errorValue) {
        Bundle b = getArguments();
        if (b != null) {
            b.putInt("LastStatusIsError", errorValue);
        }
    }

    /**
     * Multi-zone play goes to the host with status 1. Locally, an ended item is restarted: through
     * the host when a seek offset was in use at its end, otherwise by replaying its playlist
     * index; a paused item resumes. The screen is kept on while playing.
     */
    public void play() {
        Log.i("QNAP","play media");
        updaetLastErrorStatusValse(0);
        if (isMultiZoneMode) {
            multiZoneStatus = 1;        // "1" is playing status
            playerCb.play();
        } else {
            if (mEndReached) {
                mEndReached = false;
                if (seekOffsetPos > 0 && resetPlayback) {
                    playerCb.play();
                    seekOffsetPos = 0;
                } else {
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
                }
            } else {
                mVLCMediaPlayer.play();
            }
            streamingPlayStatus = 2;    // "2" is playing status
            resetPlayback = false;
        }
        mSurface.setKeepScreenOn(true);
    }

    /**
     * Multi-zone pause goes to the host with status 2; locally, pause() is skipped when the state
     * already reads 4. Exceptions are only printed.
     */
    public void pause() {
        Log.i("QNAP","pause media");
        try {
            if (isMultiZoneMode) {
                playerCb.pause();
                multiZoneStatus = 2;        // "2" is pause status
            } else {
                // 4: player already paused
                if (mVLCMediaPlayer.getPlayerState() != 4) {
                    mVLCMediaPlayer.pause();
                }
                streamingPlayStatus = 3;    // "3" is pause status
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-zone stop goes to the host with status 0; locally, the player is stopped only while
     * playing. The overlay is re-shown and the screen may sleep again.
     */
    public void stop() {
        Log.i("QNAP","stop media");
        try {
            if (isMultiZoneMode) {
                playerCb.stop();
                multiZoneStatus = 0;
            } else {
                if (isPlaying()) {
                    mVLCMediaPlayer.stop();
                }
                streamingPlayStatus = 5;    // "5" is stop status
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps 10 seconds locally through seek(), or asks the host in multi-zone mode.
     */
    public void forward() {
        if (isMultiZoneMode) {
            playerCb.forward();
        } else {
            seek(10 * 1000);
        }
    }

    public void backward() {
        if (isMultiZoneMode) {
            playerCb.backward();
        } else {
            seek(-10 * 1000);
        }
    }

    /**
     * Next and previous are decided by the host.
     */
    protected void next() {
        playerCb.next();
    }

    protected void previous() {
        playerCb.previous();
    }

    /**
     * When true, load() removes the seekbar listeners so dragging does not seek; set through
     * updateSeekControl.
     */
    private boolean mLockSeek = false;
    /**
     * Remembered so each load() reapplies the next and previous visibility.
     */
    private boolean showNextPervious = true;

    /**
     * File descriptor opened for a content URI; non-null means the descriptor step is done, and
     * load() then reads the title from the content provider.
     */
    private FileDescriptor mFd;
    private boolean isStreamingFile = false;

    private boolean isContentUrl = false;
    private boolean isMultiZoneImgFullScreen = true;
    private View mVolumeCtrl;
    private ImageView mVolumeImg;
    private TextView mPopQualityText;
    private TextView mPopAudioLangText;
    /**
     * Resume time waiting until the media becomes seekable; the SeekableChanged event applies it
     * and resets it to -1.
     */
    private long mReadyForSeekPos = -1;

    /**
     * Turns the arguments into playback. It waits for the previous media to stop or open first,
     * resolves the location to a URI, then either switches to multi-zone display or plays through
     * the playlist, restores resume time, tracks and subtitle files, and sets the title. Any
     * exception is logged and ends the load.
     */
    private void load() {
        Log.i("QNAP", "load() called");
        if( getActivity()==null) {
            Log.i("QNAP","load getActivity() == null");
            return;
        }
        // When a wait is needed, onEvent calls load() again once the previous media stopped or
        // finished opening.
        if( waitingForPreviousMediaStopped()) {
            Log.i("QNAP","load() blocked ,WaitingForPreviousMediaOpening:"+ mWaitingForPreviousMediaOpening +" WaitingForPreviousMediaStopped:"+mWaitingForPreviousMediaStopped);
            return;
        }

        mEndReached = false;
        try {
            boolean dontParse, fromStart,playNow = true;
            int itemPosition = -1;
            mLocation = null;
            String itemLocationStr;
            String itemTitleStr = null;
            // Title used when no item title is given: the decoded location or the default title
            String defaultTitleStr = getResources().getString(R.string.title);
            if (getBundle() != null) {
                itemLocationStr = getBundle().getString("itemLocation");
                mLocation = itemLocationStr;
                Log.i("QNAP","load media mLocation:"+ mLocation );
                // An empty location stops loading, which is how clearPlaylistData leaves nothing
                // to play; a null location continues and falls to the empty-location branch.
                if(mLocation != null  && mLocation.length() == 0){
                    Log.i("QNAP","mLocation null or empty, don't load media" );
                    return;
                }
                isStreamingFile = false;

                if (getBundle().getString("itemLocation") != null) {
                    itemLocationStr = getBundle().getString("itemLocation");
                    // http and https are streams, content URIs go through a file descriptor, and
                    // everything else is a local path.
                    if (itemLocationStr.startsWith("http://") || itemLocationStr.startsWith("https://")) {
                        isStreamingFile = true;
                        isContentUrl = false;
                    } else if (itemLocationStr.startsWith("content://")) {
                        isContentUrl = true;
                        isStreamingFile = false;
                    } else {
                        isContentUrl = false;
                    }
                    mFdDelayWaitingHandler.removeCallbacksAndMessages(null);
                    // Content URIs take two passes: the first opens the descriptor and schedules
                    // this method again in 500 ms, and the second continues with mFd set.
                    if (isContentUrl) {
                        mLocation = itemLocationStr;
                        if (mFd == null) {
                            ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(Uri.parse(itemLocationStr), "r");
                            if (pfd != null) {
                                mFd = pfd.getFileDescriptor();
                            }
                            // Reload once the file descriptor has been opened
                            mFdDelayWaitingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            }, 500);
                            return;
                        }
                    } else {
                        // URLs and file URIs are normalized with LocationToUri, plain paths
                        // converted with PathToUri; the descriptor is dropped for non-content
                        // items.
                        if (itemLocationStr.startsWith("http://") || itemLocationStr.startsWith("https://") || itemLocationStr.startsWith("file://")) {
                            mLocation = AndroidUtil.LocationToUri(itemLocationStr).toString();
                        } else {
                            mLocation = AndroidUtil.PathToUri(itemLocationStr).toString();
                        }
                        mFd = null;
                    }
                }
                Log.i("QNAP", "Location After Util parsed : " + mLocation);
                // Content items take their title from the provider's file info, other items from
                // the "itemTitle" argument.
                if(isContentUrl && mFd != null) {
                    String fileInfo[] = QCL_Uri.getFileInfoFromContentUri(getActivity(),Uri.parse(mLocation));
                    itemTitleStr = fileInfo[0];
                }else {
                    itemTitleStr = getBundle().getString("itemTitle");
                }
                dontParse = getBundle().getBoolean("dontParse");
                fromStart = getBundle().getBoolean("fromStart");
                itemPosition = getBundle().getInt("itemPosition", -1);

                // The multi-zone, quality and last-error values are refreshed from the arguments
                // on every load, so callers change them by rewriting the Bundle before calling
                // load().
                mMultiZoneParam = (MultiZoneParam) getBundle().getSerializable("multiZoneParam");
                mQualityItem = getBundle().getStringArray("qualityItem");
                mQualityIndex = getBundle().getInt("qualityIndex");
                mLastQualitySelectedItem = mQualityIndex;
                // A stored error keeps the player from starting at once; the play button clears
                // it.
                playNow = (getBundle().getInt("LastStatusIsError") == 0);
                if(speedRadioSelectIdx <= -1){
                    speedRadioSelectIdx = defaultIdx;
                }
            } else {
                dontParse = false;
                fromStart = false;
            }

            DebugLog.log("QNAP load () playNow: " + playNow);
            updaetLastErrorStatusValse(0);
            mSurface.setKeepScreenOn(true);

            DebugLog.log("QNAP load () itemTitle: "+ itemTitleStr);
            DebugLog.log("QNAP load () mLocation: "+ mLocation);
            // Entering multi-zone mode pauses local playback, hides both surfaces behind the
            // multi-zone image, and hides and disables the audio, subtitle and character-set rows
            // along with proportion and speed.
            isMultiZoneMode = (mMultiZoneParam!=null);
            DebugLog.log("QNAP load () isMultiZoneMode: "+ isMultiZoneMode);
            if(isMultiZoneMode)
            {
                enableSubtitle = false;
                computeSurfaceSize();
                mMultiZoneImage.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.INVISIBLE);
                mSubtitleSurface.setVisibility(View.INVISIBLE);
                if (isPlaying()) {
                    mVLCMediaPlayer.pause();
                }
                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);
                if (mSubtitle != null)
                    mSubtitle.setEnabled(false);
                if (mPopSubtitle != null)
                    mPopSubtitle.setEnabled(false);
                if (mPopCharacterSet != null)
                    mPopCharacterSet.setEnabled(false);
                if (mPopQuality != null)
                    mPopQuality.setOnClickListener(mQualityListener);

                updateProportionSpeedUI(false);
            }else{
                enableSubtitle = true;
                mMultiZoneImage.setVisibility(View.INVISIBLE);
                // Returning from multi-zone mode shows the surfaces again and re-attaches libVLC's
                // vout, since they were hidden.
                if(mSurface.getVisibility() == View.INVISIBLE || mSubtitleSurface.getVisibility() == View.INVISIBLE ) {
                    mSurface.setVisibility(View.VISIBLE);
                    mSubtitleSurface.setVisibility(View.VISIBLE);
                    final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
                    if(vlcVout != null){
                        vlcVout.detachViews();
                        vlcVout.setVideoView(mSurface);
                        vlcVout.setSubtitlesView(mSubtitleSurface);
                        vlcVout.attachViews(this);
                    }
                }
                // Three ways to start: a playlist position handed in with dontParse, an existing
                // saved index, or a new one-item list built from mLocation.
                if (dontParse && itemPosition >= 0) {
                    Log.i("QNAP","load media itemPosition >= 0" );
                    Log.d("QNAP","Continuing playback from AudioService at index " + itemPosition);
                    savedIndexPosition = itemPosition;
                    if (!mVLCMediaPlayer.isPlaying()) {
                        VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                        dontParse = false;
                    }
                } else if (savedIndexPosition > -1) {
                    Log.i("QNAP","load media savedIndexPosition > -1" );
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);

                }else if (mLocation != null && mLocation.length() > 0&& !dontParse) {
                    // A new one-item list: flag 2 is added when hardware acceleration is off or
                    // software decoding is forced, and the new item's index becomes
                    // savedIndexPosition.
                    mVLCMediaList.clear();
                    MediaWrapperImpl mw = new MediaWrapperImpl(Uri.parse(mLocation));
                    mw.setType(0);
                    mw.addFlags(1);
                    if (!VLCOptions.getHareWareAccelerated() || mForceSwDecode)
                        mw.addFlags(2);
                    mVLCMediaList.add(mw);
                    savedIndexPosition = mVLCMediaList.size() - 1;

                    Log.i("QNAP","load media savedIndexPosition :"+ savedIndexPosition );
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                }else{
                    Log.i("QNAP","load media---location is empty!!" );
                }
                Log.i("QNAP","After load media savedIndexPosition");
                if (mMenu != null)
                    mMenu.setEnabled(true);
                if (mMenuLand != null)
                    mMenuLand.setEnabled(true);
                updateProportionSpeedUI(true);
            }
            // Seeking stays off until the first position event for the new media.
            mCanSeek = false;

            mSurface.invalidate();
            if (mLocation != null && mLocation.length() > 0 && !dontParse) {
                if (!isMultiZoneMode) {
                    final SharedPreferences preferences = getActivity().getSharedPreferences("VlcSharedPreferences",
                            Context.MODE_PRIVATE);

                    // Restore resume time and tracks from the media database if the media is there
                    MediaWrapper mw = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
                    if (mw != null) {
                        Log.i("QNAP","load media in media library");
                        // A database time is applied only when fromStart is false; the stored
                        // tracks are applied later by setESTracks.
                        if (mw.getTime() > 0 && !fromStart)
                            mVLCMediaPlayer.setTime(mw.getTime());
                        mLastAudioTrack = mw.getAudioTrack();
                        mLastSpuTrack = mw.getSpuTrack();

                    } else {
                        // Not in the database: use the stored resume time
                        Log.i("QNAP","load media not in media library");
                        // The preference is read and cleared so it applies once. If the media
                        // cannot seek yet, the time is written back and kept in mReadyForSeekPos
                        // for the SeekableChanged event.
                        long rTime = preferences.getLong("VideoResumeTime", -1);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("VideoResumeTime", -1);
                        editor.commit();
                        DebugLog.log("QNAP-----rTime:" + rTime);
                        Log.i("QNAP", "[QNAP]---rTime :" + rTime);
                        if (rTime > 0) {
                            if(!mVLCMediaPlayer.isSeekable()) {
                                mReadyForSeekPos = rTime;
                                editor.putLong("VideoResumeTime", rTime);
                                editor.commit();
                            }else {
                                mReadyForSeekPos = -1;
                                mVLCMediaPlayer.setTime(rTime);
                            }
                        }
                    }
                    // Get stored subtitle files
                    String storedSubtitleFiles = preferences.getString("VideoSubtitleFiles", null);
                    // An undecodable stored value leaves the list empty instead of failing the
                    // load.
                    ArrayList<String> selectedFilesObj = new ArrayList<String>();
                    if (storedSubtitleFiles != null) {
                        // The stored value is a serialized list read back from its Base64 text.
                        // Any read or class failure leaves an empty list.
                        ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(storedSubtitleFiles, Base64.NO_WRAP));
                        try {
                            ObjectInputStream oi = new ObjectInputStream(bis);
                            selectedFilesObj = (ArrayList<String>) oi.readObject();
                        } catch (IOException e) {
                            selectedFilesObj = new ArrayList<String>();
                        } catch (ClassNotFoundException e) {
                            selectedFilesObj = new ArrayList<String>();
                        }
                    }
                    // Add stored subtitle files that are not selected yet
                    for (String fileName : selectedFilesObj) {
                        // Stored files already chosen in this session are not added twice.
                        if (!mSubtitleSelectedFiles.contains(fileName)) {
                            DebugLog.log("QNAP 1223 load():mSubtitleSelectedFiles.add(x)");
                            mSubtitleSelectedFiles.add(fileName);
                        }
                    }

                    try {
                        // The URL-decoded location becomes the fallback title; a malformed escape
                        // leaves the default title string.
                        defaultTitleStr = URLDecoder.decode(mLocation, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        // should never happen
                    } catch (IllegalArgumentException ex) {
                        // do nothing
                    }
                } else {
                    mCanSeek = true;
                }

                if (itemTitleStr == null) {
                    if (defaultTitleStr.startsWith("file:")) {
                        defaultTitleStr = new File(defaultTitleStr).getName();
                        int index = defaultTitleStr.lastIndexOf('.');
                        if (index != -1)
                            defaultTitleStr = defaultTitleStr.substring(0, index);
                    }
                    itemTitleStr = defaultTitleStr;
                }

            } else {
                if (itemTitleStr == null)
                    itemTitleStr = defaultTitleStr;
            }

            // Seekbar listeners are removed or restored on each load according to the current seek
            // lock.
            if (mLockSeek) {
                mSeekbar.setOnSeekBarChangeListener(null);
                mSeekbarLand.setOnSeekBarChangeListener(null);
            } else {
                mSeekbar.setOnSeekBarChangeListener(mSeekListener);
                mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
            }

            mTitle.setText(itemTitleStr);
            mTitleLand.setText(itemTitleStr);

            updateNextPrevious(showNextPervious);

        } catch (Exception x) {
            DebugLog.log("Exception: " +x.toString());
        }
    }

    /**
     * In multi-zone mode only, sizes the surfaces to the screen width at 16:9: a 1080-pixel width
     * gives 1080 times 9 over 16, which truncates to 607, then resizes the multi-zone image.
     */
    private void computeSurfaceSize()
    {
        if(isMultiZoneMode)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int vWidth = displayMetrics.widthPixels;
            int vHeight = displayMetrics.heightPixels;
            Log.i("QNAP","computeSurfaceSize vWidth:"+vWidth);
            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();

            lp.width = vWidth;
            lp.height = (vWidth * 9) / 16;
            Log.i("QNAP","computeSurfaceSize lp.width:"+lp.width);
            Log.i("QNAP","computeSurfaceSize lp.height:"+lp.height);
            mSurface.setLayoutParams(lp);
            mSubtitleSurface.setLayoutParams(lp);

            mSurface.invalidate();

            updateMultiZoneImg();
        }
    }

    /**
     * Full-screen mode fills the parent; otherwise the image takes the screen width at a 16:9
     * height, as the surfaces do.
     */
    private void updateMultiZoneImg() {
        if (mMultiZoneImage != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int vWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams lp = mMultiZoneImage.getLayoutParams();
            if (isMultiZoneImgFullScreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = vWidth;
                lp.height = (vWidth * 9) / 16;
            }
            mMultiZoneImage.setLayoutParams(lp);
            mMultiZoneImage.invalidate();
        }
    }

    public ImageView getMultiZoneImg() {
        return mMultiZoneImage;
    }

    /**
     * Returns null without an activity.
     */
    private ContentResolver getContentResolver() {
        if (getActivity() == null)
            return null;

        return getActivity().getContentResolver();
    }

    private Bundle getBundle() {
        return getArguments();
    }

    /**
     * Calls getRotation through reflection; any failure, or no activity, gives 0, which is
     * Surface.ROTATION_0.
     */
    private int getScreenRotation() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Method m = display.getClass().getDeclaredMethod("getRotation");
            int rotation = (Integer) m.invoke(display);
            return rotation;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Converts the current rotation into a fixed orientation constant. When the screen's shape
     * matches its rotation, as at rotation 0 on a landscape-first tablet, rotation 0 means
     * landscape; otherwise, as on a portrait-first phone, rotation 0 means portrait.
     */
    private int getScreenOrientation() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = getScreenRotation();
        boolean isWideScreen = display.getWidth() > display.getHeight();
        boolean isRotWideScreen = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        if ((isWideScreen && isRotWideScreen) || (!isWideScreen && !isRotWideScreen)) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Picks the host from the activity or the parent fragment; a host already set through
     * newInstance is kept when neither implements IPlayerCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPlayerCallback) {
            playerCb = (IPlayerCallback) activity;
        } else if (getParentFragment() != null && getParentFragment() instanceof IPlayerCallback) {
            playerCb = (IPlayerCallback) getParentFragment();
        }
        if (playerCb == null)
            throw new ClassCastException(activity.toString() + " must implement IPlayerCallback");
    }

    /**
     * Refreshes the track rows before showing the advanced dialog so they match the current media.
     */
    public void showAdvancedOptions(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        setESTrackLists(true);
        advDialog.show();
    }

    /**
     * Inflates the advanced-settings rows and wraps them in advDialog. The character-set row is
     * hidden when the panel does not offer its picker, and the dialog's theme follows the panel's
     * theme mode; only the dark theme gets an explicit cancel button.
     */
    private void initAdvSetting() {
        popupView = getActivity().getLayoutInflater().inflate(R.layout.adv_setting, null);
        mPopQuality = (View)popupView.findViewById(R.id.quality_layout);
        mPopQualityText = (TextView)popupView.findViewById(R.id.quality_tv);
        mPopSubtitle = (View)popupView.findViewById(R.id.subtitle_layout);
        mPopSubtitleText = (TextView)popupView.findViewById(R.id.subtitle_tv);
        mPopAudioLang = (View)popupView.findViewById(R.id.audio_layout);
        mPopAudioLangText = (TextView)popupView.findViewById(R.id.audio_lang_tv);
        mPopCharacterSet = (View)popupView.findViewById(R.id.character_set_layout);
        mPopCharacterSetText = (TextView)popupView.findViewById(R.id.character_set_tv);
        if(null != panel) {
            if (!panel.isShowSubtitleCharacterSet(false)) {
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSetText.setVisibility(View.GONE);
            }
        }

        if (panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DARK.ordinal()) {
            advDialog = getDialogBuilder(4).setTitle(R.string.qbu_settings)
                    .setView(popupView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        } else if (panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()) {
            advDialog = getDialogBuilder(0).setTitle(R.string.qbu_settings)
                    .setView(popupView).create();
        } else {
            advDialog = getDialogBuilder(R.style.Theme_AppCompat_Light).setTitle(R.string.qbu_settings).setView(popupView).create();
        }

        advDialog.setCanceledOnTouchOutside(true);
        advDialog.setOwnerActivity(getActivity());
    }

    /**
     * Builds the volume dialog once with its seekbar wired to the volume listener;
     * updateVolumeCtrl replaces it in multi-zone mode.
     */
    private void initVolumeCtrl() {
        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
        volumeDialog = getDialogBuilder(R.style.Theme_AppCompat_Light).setView(mVolumeCtrl).create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
    }

    /**
     * Set by setResumeTime with a positive time so the next playLocation keeps the stored resume
     * time instead of resetting it, then cleared by that call.
     */
    private boolean mResumePlayTime = false;
    /**
     * Remote volume pushed by the host; applied when updateVolumeCtrl builds the multi-zone volume
     * dialog.
     */
    private int remoteVolume = -1;

    /**
     * Last subtitle path and name set from outside; a non-empty path is also added to the chosen
     * subtitle list.
     */
    private String subtitlePath = "";
    private String subtitleDisplayName = "";

    /**
     * Measures popupView and wraps it in a focusable popup window 150 dp wide with wrap-content
     * height, touchable and dismissed by outside touches, with an empty bitmap drawable as its
     * background.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        popupView.measure(spec, spec);
        popWidth = popupView.getMeasuredWidth();
        popHeight = popupView.getMeasuredHeight();

        int popBgWidth = ToolsExt.convertDpToPx(getContext(), 150);
        mPopupWindow = new PopupWindow(popupView, popBgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * A non-null param enters multi-zone mode at the local player's current time and hides the
     * audio, subtitle and character-set rows. A null param leaves it, storing the remote item time
     * as the resume time so load() resumes there locally, and re-enables the menus, seekbars and
     * proportion and speed buttons. The param is saved into the arguments before load() runs.
     */
    @Override
    public void enableMultiZoneMode(final MultiZoneParam param) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(param != null) {
                Log.i("QNAP", "[QNAP]---enableMultiZoneMode true");
                mSurface.setKeepScreenOn(true);

                // The remote session starts where local playback was.
                param.itemTime = mVLCMediaPlayer.getTime();
                if(mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.VISIBLE);
                    updateMultiZoneImg();
                }

                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);
                if (mSubtitle != null) {
                    mSubtitle.setEnabled(false);
                }
                if (mPopSubtitle != null) {
                    mPopSubtitle.setEnabled(false);
                }
                if (mPopCharacterSet != null) {
                    mPopCharacterSet.setEnabled(false);
                }
            } else {
                Log.i("QNAP", "[QNAP]---enableMultiZoneMode false");
                if(getActivity() != null) {
                    SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = videoPreferences.edit();
                    if (mMultiZoneParam != null) {
                        editor.putLong("VideoResumeTime", mMultiZoneParam.itemTime);
                    } else {
                        editor.putLong("VideoResumeTime", 0);
                    }
                    editor.commit();
                }

                if(mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.INVISIBLE);
                }

                if ((mMenu) != null) {
                    mMenu.setEnabled(true);
                }

                if ((mMenuLand) != null) {
                    mMenuLand.setEnabled(true);
                }

                updateChromecastUIStatus(false);
            }

            bundle.putSerializable("multiZoneParam", param);
        }

        load();

        changeSurfaceSize();
        addSubtitleToVLC();
    }

    /**
     * Stops keeping the control bar on screen, then leaves multi-zone mode.
     */
    @Override
    public void disableMultiZoneMode() {
        showControlBarLayout(false);
        enableMultiZoneMode(null);
    }

    /**
     * Closes whichever settings dialogs exist.
     */
    @Override
    public void dismissAllSettingDlg() {
        if(advDialog != null) {
            advDialog.dismiss();
        }
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if(qualityDialog != null) {
            qualityDialog.dismiss();
        }
    }

    /**
     * Changes the argument and clears the playlist so the next load() builds a new item from it.
     */
    public void setLocation(String location) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.putString("itemLocation", location);
        }

        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    /**
     * Reloads the same item at the current play time, for example a new stream URL for the same
     * media.
     */
    @Override
    public void changeLocation(String location) {
        changeLocation(location, getPlayTime(), true);
    }

    /**
     * In multi-zone mode the remote time is set; otherwise the time is stored as the resume time,
     * or -1 for a different item, and the playlist is cleared. Seek lock, seek callbacks, the
     * replay flag and the seek offset are reset before reloading.
     */
    @Override
    public void changeLocation(String location, long timePos, boolean isSameItem) {
        Bundle bundle = getArguments();
        long time = timePos;
        if(bundle != null) {
            bundle.putString("itemLocation", location);
            if(isMultiZoneMode && mMultiZoneParam != null) {
                mMultiZoneParam.itemTime = timePos;
                bundle.putSerializable("multiZoneParam", mMultiZoneParam);
            } else {
                SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = videoPreferences.edit();
                if(isSameItem==false) {
                    time = -1;
                }
                editor.putLong("VideoResumeTime", time);
                editor.commit();

                savedIndexPosition = -1;
                mVLCMediaList.clear();
            }
        }

        mSeekCallback = false;
        mLockSeek = false;
        resetPlayback = false;
        seekOffsetPos = 0;

        load();

        addSubtitleToVLC();
    }

    /**
     * Stores the remote time; reaching the length sets status 3 and posts event code 265 through
     * the event handler, then the overlay is refreshed.
     */
    @Override
    public void updateMultiZonePlayTime(long timePos) {
        if(mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = timePos;
            if(mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = 3;

                Message message = eventHandler.obtainMessage();
                message.getData().putInt("event", 265);
                eventHandler.sendMessage(message);
            }
            showOverlay();
        }
    }

    /**
     * Also updates the length, so the end check uses the session's current total.
     */
    public void updateMultiZonePlayTime(long curPlayTime, long timeLength) {
        if(mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = curPlayTime;
            mMultiZoneParam.itemLength = timeLength;

            if(mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = 3;

                Message message = eventHandler.obtainMessage();
                message.getData().putInt("event", 265);
                eventHandler.sendMessage(message);
            }

            showOverlay();
        }
    }

    /**
     * Remote time in multi-zone mode, the stored resume time while stopped, else the player time;
     * returns 0 without LibVLC and -1 if anything throws.
     */
    @Override
    public long getPlayTime() {
        try {
            if(isMultiZoneMode && mMultiZoneParam != null) {
                return mMultiZoneParam.itemTime;
            } else {
                if (enterOnPause && getActivity() != null) {
                    return getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE).getLong("VideoResumeTime", -1);
                } else {
                    if (mLibVLC != null) {
                        return mVLCMediaPlayer.getTime();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * to get seek time + current play time
     *
     */
    public long getPlayTimeWithSeekTime() {
        try {
            if (mLibVLC == null || mVLCMediaPlayer == null) {
                return 0;
            }
            // Adds the offset whatever the seek mode, unlike getPlayTimeWithAppendOffset, which
            // adds it only with seek callbacks on and a positive offset.
            return mVLCMediaPlayer.getTime() + seekOffsetPos;
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }
    /**
     * to get current play time plus the seek offset, when a seek offset is in use
     *
     */
    public long getPlayTimeWithAppendOffset() {
        if (mLibVLC == null || mVLCMediaPlayer == null) {
            return 0;
        }
        // During a stop this is the stored resume time, which may be -1.
        long i = getPlayTime();
        if (mSeekCallback && seekOffsetPos > 0) {
            i += seekOffsetPos;
        }
        return i;
    }
    /**
     * to get the media length plus the seek offset, when a seek offset is in use
     *
     */
    public long getDurationWithAppendOffset() {
        if (mLibVLC == null || mVLCMediaPlayer == null) {
            return 0;
        }
        long i = getDuration();
        if (mSeekCallback && seekOffsetPos > 0) {
            i += seekOffsetPos;
        }
        return i;
    }

    /**
     * Player length in ms, or 0 without a player.
     */
    public long getDuration() {
        if(mLibVLC!=null && mVLCMediaPlayer!=null) {
            return mVLCMediaPlayer.getLength();
        }
        return 0;
    }

    /**
     * Also stores the total length, which setOverlayProgress shows while a seek offset is in use.
     */
    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam, long offsetTime, long total) {
        if(offsetTime <= 0) {
            seekOffsetPos = 0;
        } else {
            seekOffsetPos = offsetTime;
        }
        totalLength = (int) total;
        playLocation(path, title, quality, qualityPos, multiZoneParam);
    }

    /**
     * Non-positive offsets store 0.
     */
    @Override
    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam, long offsetTime) {
        if(offsetTime <= 0) {
            seekOffsetPos = 0;
        } else {
            seekOffsetPos = offsetTime;
        }

        playLocation(path, title, quality, qualityPos, multiZoneParam);
    }

    /**
     * Writes the item's location, title, quality list and multi-zone param into the arguments,
     * resets the stored resume time unless setResumeTime asked to keep it, clears the playlist,
     * then loads the item and re-adds chosen subtitles.
     */
    @Override
    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam) {
        Bundle bundle = getArguments();
        if(bundle == null) {
            bundle = new Bundle();
        }

        Log.i("QNAP", "[QNAP]---playLocation location:" + path);
        Log.i("QNAP", "[QNAP]---playLocation title:" + title);

        bundle.putString("itemLocation", path);
        bundle.putString("itemTitle", title);
        bundle.putSerializable("multiZoneParam", multiZoneParam);
        bundle.putStringArray("qualityItem", quality);
        bundle.putInt("qualityIndex", qualityPos);

        if(mResumePlayTime == false) {
            if(getActivity() != null) {
                SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = videoPreferences.edit();
                editor.putLong("VideoResumeTime", -1);
                editor.commit();
            }
        }

        mResumePlayTime = false;

        savedIndexPosition = -1;
        mVLCMediaList.clear();

        load();

        addSubtitleToVLC();
    }

    /**
     * Empties the item arguments so load() stops early and hasContent() returns false, zeroes the
     * time labels, detaches the media from the player and clears the playlist.
     */
    public void clearPlaylistData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.putString("itemLocation", "");
            bundle.putString("itemTitle", "");
            bundle.putSerializable("multiZoneParam", null);
            bundle.putStringArray("qualityItem", null);
            bundle.putInt("qualityIndex", 0);

            updaetLastErrorStatusValse(0);
        }

        if(mTime != null) {
            mTime.setText(Tools.millisToString(0));
        }

        if(mTimeLand != null)
            mTimeLand.setText(Tools.millisToString(0));

        if(mLength != null) {
            mLength.setText(Tools.millisToString(0));
        }

        if(mLengthLand != null) {
            mLengthLand.setText(Tools.millisToString(0));
        }

        if(mVLCMediaPlayer != null)
            mVLCMediaPlayer.setMedia(null);

        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    /**
     * A positive time is stored and marked to survive the next playLocation; zero or less only
     * clears that mark and leaves the stored time.
     */
    public void setResumeTime(long timePos) {
        try {
            if (timePos <= 0) {
                mResumePlayTime = false;
                return;
            }

            mResumePlayTime = true;
            SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = videoPreferences.edit();
            editor.putLong("VideoResumeTime", timePos);
            editor.commit();
        }catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Stores the time, or -1 when asked to reset; does not change the playLocation mark.
     */
    public void setResumeTime(long timePos, boolean resetResumeTime) {
        try {
            SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = videoPreferences.edit();
            if (resetResumeTime) {
                editor.putLong("VideoResumeTime", -1);
            } else {
                editor.putLong("VideoResumeTime", timePos);
            }

            editor.commit();
        }catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * With a separate landscape UI, only the panel for the current orientation can be shown and
     * the other is hidden; otherwise only the portrait panel is toggled.
     */
    public void showPanel(boolean isShow) {
        isShowPanel = isShow;

        if(playerCb!=null && playerCb.hasDiffLandscapeUI()) {
            if(isPortrait()) {
                if(mPanelLayout!=null) {
                    mPanelLayout.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
                }
                if(mPanelLayoutLand!=null){
                    mPanelLayoutLand.setVisibility(View.GONE);
                }
            }else {
                if(mPanelLayoutLand!=null){
                    mPanelLayoutLand.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
                }
                if(mPanelLayout!=null) {
                    mPanelLayout.setVisibility(View.GONE);
                }
            }
        } else{
            if(mPanelLayout!=null) {
                mPanelLayout.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Stored until the next multi-zone volume dialog is built.
     */
    public void setVolumeSeekBarValue(int volume) {
        remoteVolume = volume;
    }

    /**
     * Rebuilds the volume dialog each time: the remote volume is copied into the session params
     * and the seekbar, and the dialog is shown at once; without a session the seekbar starts at 0.
     */
    private void updateVolumeCtrl() {
        volumeDialog = null;

        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = mVolumeCtrl.findViewById(R.id.volumeSeekBar);
        int volume = 0;
        if(mMultiZoneParam != null) {
            mMultiZoneParam.volume = remoteVolume;
            volume = remoteVolume;
        }

        mVolumnSeekbar.setProgress(volume);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

        int THEME = R.style.Theme_AppCompat_Light;
        AlertDialog.Builder builder = getDialogBuilder(THEME);
        builder.setView(mVolumeCtrl);
        volumeDialog = builder.create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
        volumeDialog.show();
    }

    /**
     * Keeping the bar also stops hideOverlay and auto-hide, and shows the portrait progress
     * overlay at once.
     */
    public void showControlBarLayout(boolean isShow) {
        isControlBarKeep = isShow;
        if(mOverlayProgress!=null && isControlBarKeep) {
            mOverlayProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the session as status 3 and posts event code 265 through the event handler.
     */
    public void videoOut() {
        DebugLog.log("QNAPvideoOut");
        multiZoneStatus = 3;
        Message message = eventHandler.obtainMessage();
        message.getData().putInt("event", 265);
        eventHandler.sendMessage(message);
    }

    /**
     * Maps states pushed by the host: 2 sets status 1 and enables seeking, 3 sets status 2, 1
     * zeroes time and disables the seekbars, and 6 sets status 0 and asks the host to stop.
     */
    public void setPlayerState(int playerState) {
        Log.i("QNAP", "[QNAP]---setPlayerState playerState:" + playerState);

        switch(playerState) {
            case 2:
                multiZoneStatus = 1;
                if(mSeekbar != null)
                    mSeekbar.setEnabled(true);

                if(mSeekbarLand != null)
                    mSeekbarLand.setEnabled(true);

                showOverlay();
                break;
            case 3:
                multiZoneStatus = 2;
                showOverlay();
                break;
            case 1:
                if(mTime != null)
                    mTime.setText(Tools.millisToString(0));

                if(mTimeLand != null)
                    mTimeLand.setText(Tools.millisToString(0));

                if(mSeekbar != null) {
                    mSeekbar.setProgress(0);
                    mSeekbar.setEnabled(false);
                }
                if(mSeekbarLand != null) {
                    mSeekbarLand.setProgress(0);
                    mSeekbarLand.setEnabled(false);
                }
                break;
            case 6:
                multiZoneStatus = 0;
                playerCb.stop();
                showOverlay();
                break;
            default:
                break;
        }
    }

    /**
     * True disables the subtitle rows, the seekbars and the proportion and speed buttons, and
     * shows zero time; false re-enables the menus, seekbars and proportion and speed buttons, but
     * not the subtitle rows.
     */
    public void updateChromecastUIStatus(boolean isChromecast) {
        if(isChromecast) {
            if(mSubtitle != null)
                mSubtitle.setEnabled(false);

           if(mPopSubtitle != null) {
               mPopSubtitle.setEnabled(false);
            }
            if(mPopCharacterSet != null) {
                mPopCharacterSet.setEnabled(false);
            }

            if(mSeekbar != null) {
                mSeekbar.setEnabled(false);
                mTime.setText(Tools.millisToString(0));
            }

            if(mSeekbarLand != null) {
                mSeekbarLand.setEnabled(false);
                if(mTimeLand != null) {
                    mTimeLand.setText(Tools.millisToString(0));
                }
            }

            updateProportionSpeedUI(false);
        } else {
            if((mMenu) != null) {
                mMenu.setEnabled(true);
            }
            if((mMenuLand) != null) {
                mMenuLand.setEnabled(true);
            }

            if(mSeekbar != null) {
                mSeekbar.setEnabled(true);
            }

            if(mSeekbarLand != null) {
                mSeekbarLand.setEnabled(true);
            }

            updateProportionSpeedUI(true);
        }
    }

    /**
     * A user import replaces the chosen subtitle files with this one; otherwise a non-empty path
     * is appended. It reaches the player on the next addSubtitleToVLC or Playing event.
     */
    @Override
    public void setImportSubtitle(String path, String name, boolean isUserImport) {
        DebugLog.log("QNAP 1223 setImportSubtitle "+path);
        if(isUserImport) {
            mSubtitleSelectedFiles.clear();
        }

        subtitlePath = path;
        subtitleDisplayName = name;
        if(subtitlePath!=null && !subtitlePath.isEmpty()) {
            mSubtitleSelectedFiles.add(subtitlePath);
        }
    }

    /**
     * Created once in initializePlayer and added to the surface frame so layout changes trigger a
     * resize.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    // media player

    // Operation control

    public void setAdvancedSubtitle(String vttPath, String vttDisplayName, boolean checked){
        // When checked, the chosen list is replaced; then every path in the list, including
        // earlier ones, is passed to addSlave at once, on API levels up to 33.
        DebugLog.log("QNAP(0728)setAdvancedSubtitle "+vttPath);
        if(checked) mSubtitleSelectedFiles.clear();
        subtitlePath = vttPath;
        subtitleDisplayName = vttDisplayName;
        if(subtitlePath != null && !subtitlePath.isEmpty()) {
            DebugLog.log("QNAP (0728)1223 setAdvancedSubtitle add");
            mSubtitleSelectedFiles.add(subtitlePath);
        }
        if (mSubtitleSelectedFiles.size() > 0 && Build.VERSION.SDK_INT <=  33) {
            for (String subtitleSelectedFile : mSubtitleSelectedFiles) {
                DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: " + subtitleSelectedFile);
                mVLCMediaPlayer.addSlave(0, subtitleSelectedFile, true);
            }
        } else {
            DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: ");
        }
    }

    /**
     * Values of -1 and above are stored in the database for mLocation and applied to the player.
     */
    public void setEmbeddedSubtitle(int trackNumber) {
        if(trackNumber >= -1) {
            MediaDatabase dbm = MediaDatabase.getInstance(getContext());
            dbm.updateMedia(Uri.parse(mLocation), 15, trackNumber);
            if (mVLCMediaPlayer != null) {
                mVLCMediaPlayer.setSpuTrack(trackNumber);
            }
        }
    }

    /**
     * Disabled buttons are also made unfocusable so key navigation skips them; the next four
     * setters follow the same pattern for both layouts.
     */
    public void setPreviousBtnStatus(boolean enable) {
        if (mPrevious != null) {
            mPrevious.setEnabled(enable);
            mPrevious.setFocusable(enable);
        }

        if (mPreviousLand != null) {
            mPreviousLand.setEnabled(enable);
            mPreviousLand.setFocusable(enable);
        }
    }

    public void setNextBtnStatus(boolean enable) {
        if (mNext != null) {
            mNext.setEnabled(enable);
            mNext.setFocusable(enable);
        }

        if (mNextLand != null) {
            mNextLand.setEnabled(enable);
            mNextLand.setFocusable(enable);
        }
    }

    public void setPlayPauseBtnStatus(boolean enable) {
        if (mPlay != null) {
            mPlay.setEnabled(enable);
            mPlay.setFocusable(enable);
        }

        if (mPlayLand != null) {
            mPlayLand.setEnabled(enable);
            mPlayLand.setFocusable(enable);
        }

        if (mPause != null) {
            mPause.setEnabled(enable);
            mPause.setFocusable(enable);
        }

        if (mPauseLand != null) {
            mPauseLand.setEnabled(enable);
            mPauseLand.setFocusable(enable);
        }
    }

    public void setSettingBtnStatus(boolean enable) {
        if (mMenu != null) {
            mMenu.setEnabled(enable);
            mMenu.setFocusable(enable);
        }

        if (mMenuLand != null) {
            mMenuLand.setEnabled(enable);
            mMenuLand.setFocusable(enable);
        }

        updateProportionSpeedUI(enable);
    }

    public void setSeekBarStatus(boolean enable) {
        if (mSeekbar != null) {
            mSeekbar.setEnabled(enable);
            mSeekbar.setFocusable(enable);
        }

        if (mSeekbarLand != null){
            mSeekbarLand.setEnabled(enable);
            mSeekbarLand.setFocusable(enable);
        }
    }

    /**
     * Reports false when no media is set or the player throws, for example before it is created.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // The player may throw if queried before its surface is ready
            if (mVLCMediaPlayer.getMedia() == null) return false;
            isPlaying = mVLCMediaPlayer.isPlaying();
        } catch (Exception e) {
        }
        return isPlaying;
    }

    /**
     * Applied the next time updateMultiZoneImg runs.
     */
    public boolean isMultiZoneImgFullScreen() {
        return isMultiZoneImgFullScreen;
    }
    public void setMultiZoneImgFullScreen(boolean isMultiZoneImgFullScreen) {
        this.isMultiZoneImgFullScreen = isMultiZoneImgFullScreen;
    }
    public boolean isMiniMode() {
        return isMiniMode;
    }
    /**
     * Sets mini mode before the view exists without touching the overlay.
     */
    public void setStartWithMiniMode(boolean isMini) {
        isMiniMode = isMini;
    }
    /**
     * Re-shows the overlay afterwards when auto-show is on, which does nothing while mini mode is
     * set.
     */
    public void setMiniMode(boolean isMini) {
        isMiniMode = isMini;
        if(AutoShowOverlayAfterOperation) showOverlay();
    }
    /**
     * Leaving list mode clears mShowing so the next showOverlay runs its first-show branch again.
     */
    public void setListMode(boolean isListMode) {
        this.isListMode = isListMode;
        if(!this.isListMode) {
            mShowing = false;
        }
    }

    /**
     * Height of the portrait progress overlay, 0 before it exists or before layout.
     */
    public int getControllBarHeight(){
        if(mOverlayProgress != null) return mOverlayProgress.getHeight();
        else return 0;
    }

    /**
     * Remembered so load() reapplies it, and applied to both layouts now.
     */
    @Override
    public void enableNextPrevious(boolean isEnable) {
        showNextPervious = isEnable;
        updateNextPrevious(isEnable);
    }
    public void setEnableSubtitle(boolean enableSubtitle){
        this.enableSubtitle=enableSubtitle;
    }

    /**
     * Disabled volume buttons keep their icon at alpha 100 of 255.
     */
    public void enableVolumeControl(boolean enable) {
        try {
            if (mVolume != null) {
                if (mVolume.getBackground() != null) {
                    mVolume.getBackground().setAlpha(enable ? 255 : 100);
                }
                mVolume.setEnabled(enable);
            }

            if (mVolumeLand != null) {
                if (mVolumeLand.getBackground() != null) {
                    mVolumeLand.getBackground().setAlpha(enable ? 255 : 100);
                }
                mVolumeLand.setEnabled(enable);
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Rolls the active quality back to the choice before the last one, for when a switch does not
     * go through.
     */
    public void resetQualityToLastSelectValue() {
        mQualityIndex = mLastQualitySelectedItem;
    }

    /**
     * Applied to the seekbars on the next load().
     */
    @Override
    public void updateSeekControl(boolean lockSeek, boolean seekCallback) {
        mLockSeek = lockSeek;
        mSeekCallback = seekCallback;
    }

    private void updateNextPrevious(boolean isShow) {
        if(!isShow) {
            changeVisibility(mPrevious, View.GONE);
            changeVisibility(mPreviousLand, View.GONE);
            changeVisibility(mNext, View.GONE);
            changeVisibility(mNextLand, View.GONE);
        } else {
            changeVisibility(mPrevious, View.VISIBLE);
            changeVisibility(mPreviousLand, View.VISIBLE);
            changeVisibility(mNext, View.VISIBLE);
            changeVisibility(mNextLand, View.VISIBLE);
        }
    }

    /**
     * Active sets all four advanced labels to black; inactive greys only the subtitle and
     * character-set labels.
     */
    public void updateAdvOptionStyle(boolean isActive){
        if(isActive){
            if(getResources() != null){
                mPopQualityText.setTextColor(getResources().getColor(R.color.black));
                mPopSubtitleText.setTextColor(getResources().getColor(R.color.black));
                mPopAudioLangText.setTextColor(getResources().getColor(R.color.black));
                mPopCharacterSetText.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            mPopSubtitleText.setTextColor(getResources().getColor(R.color.text_color_disable));
            mPopCharacterSetText.setTextColor(getResources().getColor(R.color.text_color_disable));
        }
    }
    public void updatePlayerTitle(String title){
        if(title != null) {
            if(mTitle != null) mTitle.setText(title);
            if(mTitleLand != null) mTitleLand.setText(title);
        }
    }

    /**
     * Non-positive offsets are stored as 0.
     */
    @Override
    public void updateSeekOffset(long seekOffsetPos) {
        if(seekOffsetPos <= 0L) {
            this.seekOffsetPos = 0L;
        } else {
            this.seekOffsetPos = seekOffsetPos;
        }
    }

    /**
     * With a separate landscape UI, the panel for the current orientation; otherwise the portrait
     * panel.
     */
    public  View getPanelView(){
        if(playerCb != null && playerCb.hasDiffLandscapeUI()) {
            if(isPortrait()) return mPanelLayout;
            else return mPanelLayoutLand;
        }

        return mPanelLayout;
    }

    /**
     * Same as showControlBarLayout but assumes the overlay exists.
     */
    public void keepControlPanelDisplay(boolean isShow){
        isControlBarKeep = isShow;
        if(isShow) mOverlayProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the session param directly, so it reflects the value load() or changeLocation last
     * set.
     */
    public boolean isMultizoneMode () {
        return (mMultiZoneParam != null);
    }

    /**
     * True when the arguments hold a non-empty location.
     */
    public boolean hasContent() {
        return getBundle() != null &&
                getBundle().getString("itemLocation") != null &&
                !getBundle().getString("itemLocation").isEmpty();
    }

    /**
     * Creates the player on first use and registers this fragment for player events. When the
     * surfaces are not attached, it binds the video and subtitle surfaces, registers for vout
     * layout callbacks, adds the frame layout listener, and resizes once.
     */
    private void initializePlayer() {
        Log.i("QNAP","initializePlayer()");
        if (mVLCMediaPlayer == null) mVLCMediaPlayer = new MediaPlayer(mLibVLC);
        mVLCMediaPlayer.setEventListener(this);

        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        mVLCMediaPlayer.setEventListener(this);
        if (!mSurfaceAttached) {
            if (vlcVout != null) {
                vlcVout.detachViews();
                vlcVout.setVideoView(mSurface);
                vlcVout.setSubtitlesView(mSubtitleSurface);
                mSurfaceAttached = true;
                vlcVout.addCallback(this);
                vlcVout.attachViews(this);
            }

            if (QCL_AndroidVersion.isHoneycombOrLater()) {
                if (mOnLayoutChangeListener == null) {
                    mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                        private final Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                changeSurfaceSize();
                            }
                        };

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Layout changes post one resize, and removing a pending post first
                            // collapses a burst of changes into a single changeSurfaceSize call.
                            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.post(mRunnable);
                            }
                        }
                    };
                }
                mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }

            changeSurfaceSize();
        }
    }

    /**
     * Detaches the vout from the surfaces, then pauses the current media with event listeners
     * removed. A player still opening is not touched; the background-opening flag lets onEvent
     * stop it once opening ends.
     */
    private void stopPlayer() {
        Log.i("QNAP","stopPlayer()");
        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        if (mSurfaceAttached) {
            vlcVout.detachViews();
            mSurfaceAttached = false;
        }

        // 1: media still opening
        if (mVLCMediaPlayer.getPlayerState() == 1) {
            mWaitingForBackgroundMediaOpening = true;
            return;
        }
        // Listeners are removed before pausing so the pause does not produce events for this
        // fragment; state 4 skips the pause as already paused.
        Media currentMedia = (Media) mVLCMediaPlayer.getMedia();
        if (currentMedia != null) {
            Log.i("QNAP","Current Playing Media Not null, start StopPlayer!");
            currentMedia.setEventListener(null);
            mVLCMediaPlayer.setEventListener(null);
            long startTime = System.currentTimeMillis();
            if (mVLCMediaPlayer.getPlayerState() != 4) mVLCMediaPlayer.pause();
            Log.i("QNAP"," MediaPlayer stop tooks " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Controls whether playback and gestures re-show the overlay.
     */
    public void setUIAutoShowAfterOperation(boolean check){
        AutoShowOverlayAfterOperation = check;
    }

    /**
     * Stores the orientation as the string onCreateView parses, for example "4" for sensor; read
     * on the next view creation.
     */
    public static void changePrefOrientationType(Context context, int orientationType){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("screen_orientation_value", Integer.toString(orientationType)).commit();
    }

    /**
     * Shows or hides the character-set row and its label together.
     */
    public void setSubtitleCharSetVisible(boolean isShow){
        if(mPopCharacterSet != null && mPopCharacterSetText != null) {
            if(!isShow) {
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSetText.setVisibility(View.GONE);
            } else {
                mPopCharacterSet.setVisibility(View.VISIBLE);
                mPopCharacterSetText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides only the quality label, not its row.
     */
    public void setQuailtyVisible(boolean isShow){
        if(mPopQualityText != null) {
            if (!isShow) {
                mPopQualityText.setVisibility(View.GONE);
            } else {
                mPopQualityText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Day-night mode uses the rounded-corner dialog style and ignores the given style; other modes
     * wrap the activity in the given theme.
     */
    private AlertDialog.Builder getDialogBuilder(int style){
        if(panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()){
            return new AlertDialog.Builder(getActivity(), R.style.qbu_round_corners_dialog);
        } else {
            return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), style));
        }
    }

    /**
     * Required by IVLCVout.Callback; surface events are not used.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Main UI timer handler keyed by message code; does nothing once its fragment is gone.
     */
    private static class VideoPlayerHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment qnapPlayListPlayerFragment = getOwner();
            if (qnapPlayListPlayerFragment == null) return;

            switch (msg.what) {
                case 1: // fade out overlay
                    qnapPlayListPlayerFragment.hideOverlay(false);
                    break;
                case 2: // show progress
                    int pos = qnapPlayListPlayerFragment.setOverlayProgress();
                    if (qnapPlayListPlayerFragment.canShowProgress()) {
                        msg = obtainMessage(2);
                        // Ticks land near whole seconds: at 12,345 ms the next tick comes in 655
                        // ms.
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
    /**
     * Applies player events on the handler's thread, then refreshes the play and pause buttons;
     * exceptions are printed and end handling of that event.
     */
    private static class VideoPlayerEventHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerEventHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment qnapPlayListPlayerFragment = getOwner();
            if (qnapPlayListPlayerFragment == null) return;
            try {
                switch (msg.getData().getInt("event")) {
                    case MediaPlayer.Event.Stopped:
                        Log.i("QNAP", "MediaPlayerStopped");
                        // Stops the player, tells the host, and blacks the surface until the next
                        // position event clears it.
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
                        // A resume time kept while the media could not seek is applied as soon as
                        // it can, then handling continues as for Playing.
                        if (qnapPlayListPlayerFragment.mVLCMediaPlayer.isSeekable() && (qnapPlayListPlayerFragment.mReadyForSeekPos>0))
                        {
                            Log.i("QNAP", "SeekableChanged : settime" + qnapPlayListPlayerFragment.mReadyForSeekPos);
                            qnapPlayListPlayerFragment.mVLCMediaPlayer.setTime(qnapPlayListPlayerFragment.mReadyForSeekPos);
                            qnapPlayListPlayerFragment.mReadyForSeekPos = -1;
                        }
                        // falls through to Playing
                    case MediaPlayer.Event.Playing:
                        Log.i("QNAP", "MediaPlayerPlaying");
                        if (qnapPlayListPlayerFragment.AutoShowOverlayAfterOperation )
                        {
                            qnapPlayListPlayerFragment.showOverlay();
                        }

                        // Track rows are rebuilt and stored tracks reapplied on each start, then
                        // the host is told.
                        qnapPlayListPlayerFragment.setESTrackLists(true);
                        qnapPlayListPlayerFragment.setESTracks();
                        qnapPlayListPlayerFragment.playerCb.onPlayerPlay();

                        Media vlc_media3 = (Media) qnapPlayListPlayerFragment.mVLCMediaPlayer.getMedia();
                        // Checks each track's codec: an unsupported video codec stops playback and
                        // reports an error, ending the loop; an unsupported audio codec disables
                        // audio with a short toast.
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
                                        break;
                                    }

                                    if(media_track3.codec != null && !MediaFormatUtil.VerifyAudioFormatSupport(media_track3.codec))
                                    {
                                        Toast.makeText(qnapPlayListPlayerFragment.getContext(), qnapPlayListPlayerFragment.getString(R.string.unsupported_audio_format), Toast.LENGTH_SHORT).show();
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
                        // Runs once after a subtitle delay request: chosen files are added again,
                        // and the subtitle delay is set from the current play time including the
                        // offset.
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
                                // Milliseconds become negative microseconds: 90,000 ms gives
                                // -90,000,000, which the log shows as -90 sec.
                                qnapPlayListPlayerFragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                                DebugLog.log("QNAP (0817)Has Subtitle Seek Delay Time: " + delayTime / 1000000 + " sec");
                            } else {
                                if (qnapPlayListPlayerFragment.seekOffsetPos != 0) {
                                    // Get the current PlayerTime
                                    long delayTime = qnapPlayListPlayerFragment.getPlayTimeWithSeekTime() * -1000;
                                    // Without a requested delay, a non-zero seek offset alone
                                    // still sets the delay from the current time.
                                    qnapPlayListPlayerFragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                                    DebugLog.log("QNAP (0817)Seek then Add Subtitle Delay Time: " + delayTime / 1000000 + " sec");
                                }
                            }

                            QnapPlayListPlayerFragment.isRealTimeLocalSubtitleDelay = false;
                            QnapPlayListPlayerFragment.realTimeLocalSubtitleDelayTime = 0;
                        }

                        break;
                    // Local items go to endReached, which may continue into subitems; an item that
                    // ended with a seek offset is marked for a host replay on the next play().
                    case MediaPlayer.Event.EndReached:
                        Log.i("QNAP", "MediaPlayerEndReached");
                        if(!qnapPlayListPlayerFragment.isMultiZoneMode)
                        {
                            qnapPlayListPlayerFragment.endReached();
                        }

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
                    // The first position event makes the media seekable for controls and clears
                    // the black background set on stop.
                    case MediaPlayer.Event.PositionChanged:
                        if(!qnapPlayListPlayerFragment.mCanSeek)
                        {
                            qnapPlayListPlayerFragment.mCanSeek=true;
                        }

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
                // Runs after every handled event so the buttons match the new state.
                qnapPlayListPlayerFragment.updateOverlayPausePlay();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

}
