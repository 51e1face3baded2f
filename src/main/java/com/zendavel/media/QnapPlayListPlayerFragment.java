package com.zendavel.media;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.zendavel.media.media.MediaDatabase;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * This fragment drives a libVLC MediaPlayer. Control-bar clicks go to PlayerPanel, and quality,
 * audio, subtitle and speed choices are made through dialogs or the panel's own pickers.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener,IPlayerFunc,
        IVLCVout.Callback, MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    private MediaPlayer mVLCMediaPlayer = null;

    private IPlayerCallback playerCb;

    private MultiZoneParam mMultiZoneParam;

    private boolean mIsLocked = false;

    private PlayerPanel panel;

    private Map<Integer, String> mAudioTracksList;
    private Map<Integer, String> mSubtitleTracksList;

    private int mQualityIndex;
    private String mQualityItem[];
    private PopupWindow mPopupWindow;
    private int mQualitySelectedItem;
    private int mLastQualitySelectedItem;

    private int mAudioTrackSeletedItem;
    private int mSubtitleSeletedItem;

    private AlertDialog advDialog;

    private boolean mSeekCallback = false;
    private int multiZoneStatus = 0;

    private boolean isMultiZoneMode = false;
    private long seekOffsetPos = 0;

    private String mLocation;

    private AlertDialog qualityDialog = null;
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
     * Index 3 in the speed list is "1", normal speed.
     */
    private int defaultIdx = 3;
    /**
     * -1 means no speed has been chosen yet.
     */
    private int speedRadioSelectIdx = -1;
    private float playSpeed = 1f;

    DialogInterface.OnClickListener dlgCancelListener= new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * This is called by the panel's custom quality picker. The parameter receives the index the
     * user confirmed, which becomes the new quality index.
     */
    public interface OnQualitySelectListener
    {
        public void onClickConfirm( int mLast);
    }

    private final View.OnClickListener mQualityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            advDialog.dismiss();
            mPopupWindow.dismiss();
            String[] qualityResList;
            // With no quality list, the dialog shows a single default-resolution entry and
            // defaultValue still preselects mQualityIndex.
            if (mQualityItem != null)
                qualityResList=new String[mQualityItem.length];
            else
                qualityResList = new String[]{getActivity().getString(R.string.str_video_resolution_default)};
            // The previous selection is saved before both fields are reset to the current quality,
            // so the dialog opens on the quality now playing.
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
            // The null check comes after both dialogs are dismissed, so a detached fragment closes
            // them but builds nothing new.
            if (getActivity() == null)
                return;

            // The first call passes false and no listener, and only asks whether the panel has its
            // own quality picker. The second call, with true and a listener, actually shows it.
            if (panel != null && panel.isShowCustomizeQuality(false, mQualityItem, mQualityIndex, null))
            {
                 mLastQualitySelectedItem = mQualityIndex;

                panel.isShowCustomizeQuality(true, mQualityItem, mQualityIndex, new OnQualitySelectListener(){

                    @Override
                    public void onClickConfirm(int idx ) {
                        long oldPos;
                        // In multi-zone mode the resume position comes from
                        // mMultiZoneParam.itemTime and not from the local libVLC player's clock.
                        if(isMultiZoneMode)
                        {
                            oldPos =mMultiZoneParam.itemTime;
                        } else {
                            oldPos = mVLCMediaPlayer.getTime();
                        }
                        mQualitySelectedItem = idx;
                        mQualityIndex=mQualitySelectedItem;
                        getBundle().putInt("qualityIndex", mQualityIndex);
                        // The seek offset is added only when the seek callback mode is on and the
                        // offset is positive, so the callback gets the shifted position. For
                        // example, a player time of 5000 with an offset of 60000 passes 65000.
                        if (mSeekCallback && seekOffsetPos > 0) {
                            oldPos += seekOffsetPos;
                        }
                        playerCb.onSelectQualityItem(mQualityIndex, oldPos);
                    }
                });
            }
            else {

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
                                mQualityIndex = mQualitySelectedItem;
                                getBundle().putInt("qualityIndex", mQualityIndex);
                                // This applies the same offset rule as the panel picker. For
                                // example, 5000 plus an offset of 60000 is handed on as 65000, and
                                // a zero or negative offset leaves 5000 unchanged.
                                if (mSeekCallback && seekOffsetPos > 0) {
                                    oldPos += seekOffsetPos;
                                }
                                playerCb.onSelectQualityItem(mQualityIndex, oldPos);
                            }
                        }).setNegativeButton(R.string.cancel, dlgCancelListener)
                .setSingleChoiceItems(qualityResList, defaultValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mLastQualitySelectedItem = mQualitySelectedItem;
                        mQualitySelectedItem = item;
                    }
                }).create();
                qualityDialog.setCanceledOnTouchOutside(true);
                qualityDialog.setOwnerActivity(getActivity());
                qualityDialog.show();
            }
        }
    };

    private final View.OnClickListener mAudioTrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            // arrList keeps the raw track names used for matching on OK. displayList differs only
            // in that the "Disable" entry is replaced by the localised string.
            final String arrList[] = new String[mAudioTracksList.size()];
            String displayList[] = new String[mAudioTracksList.size()];
            // defaultValue stays 0 when no track key equals the player's current audio track.
            int index = 0, defaultValue = 0;
            for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                arrList[index] = entry.getValue();
                if(entry.getValue() != null && !entry.getValue().isEmpty() && entry.getValue().equals("Disable")){
                    displayList[index] = getString(R.string.disable);
                }else{
                    displayList[index] = entry.getValue();
                }
                if (entry.getKey() == mVLCMediaPlayer.getAudioTrack())
                    defaultValue = index;
                ++index;
            }
            if (getActivity() == null)
                return;
            AlertDialog.Builder builder;
            // The dialog theme follows the panel's theme mode and falls back to the light theme
            // when there is no panel.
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
                    // This stays -1 when no name matches, and that -1 is still written to the
                    // database and passed to setAudioTrack.
                    int selectedAudio = -1;
                    for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                        // Tracks are matched back by name, not by key. If two tracks share a name,
                        // the first one in map iteration order wins.
                        if (arrList[mAudioTrackSeletedItem].equals(entry.getValue())) {
                            selectedAudio = entry.getKey();
                            break;
                        }
                    }
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 14, selectedAudio);
                    mVLCMediaPlayer.setAudioTrack(selectedAudio);
                }
            });

            builder.setNegativeButton(R.string.cancel, dlgCancelListener);
            builder.setSingleChoiceItems(displayList, defaultValue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // This field is set only here. Pressing OK without tapping an item uses
                    // whatever index the field already holds from an earlier dialog.
                    mAudioTrackSeletedItem = item;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOwnerActivity(getActivity());
            dialog.show();
        }
    };

    private final View.OnClickListener mSubtitlesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            advDialog.dismiss();

            // This uses the same query-then-show pattern as quality. The subtitle track list is
            // refreshed through getSpuTrackList before the panel is shown.
            if(panel.isShowAdvancedSubtitle(false))
            {
                getSpuTrackList();

                panel.isShowAdvancedSubtitle(true);

            }else {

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

                AlertDialog subDialog = getDialogBuilder(R.style.Theme_AppCompat_Light )
                        .setTitle(R.string.track_text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // -2 marks that no track matched the selection
                                int selectedSubtitle = -2;
                                // A match is looked up by name, the same way as for audio tracks.
                                // With duplicate names the first entry in iteration order is
                                // chosen.
                                for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
                                    if (arrList[mSubtitleSeletedItem].equals(entry.getValue())) {
                                        selectedSubtitle = entry.getKey();
                                        break;
                                    }
                                }
                                // Only the -2 no-match marker is rejected. A key of -1 passes and
                                // is stored and applied.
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

    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updaetLastErrorStatusValse(0);

            if (panel != null) {
                if (isMultiZoneMode) {
                    // Status 1 is treated as playing, so the button pauses. Any other value starts
                    // playback.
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

    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerVolumeCtrl();
        }
    };

    private final View.OnClickListener mProportionSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeAspectRatio();
        }
    };

    private final View.OnClickListener mSpeedSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The list order defines the indices stored in speedRadioSelectIdx and passed to
            // onChangeSpeedRate. Index 3 is "1" and index 8 is "4", so reordering the list changes
            // what a saved index means.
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

            // With no earlier choice (-1), the dialog preselects defaultIdx 3, which is normal
            // speed "1".
            if ( speedRadioSelectIdx <= -1 ) {
                speedRadioSelectIdx =  defaultIdx;
            }

            String []choiceArrayStringItems = choiceArrayStringList.toArray(new String[]{});

            AlertDialog.Builder builder;
            builder = getDialogBuilder(0);

            builder.setSingleChoiceItems(choiceArrayStringItems, speedRadioSelectIdx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A tap applies the speed at once and closes the dialog. The confirm and
                    // cancel buttons only dismiss, so cancel does not undo a speed already
                    // applied.
                    dialog.dismiss();
                    speedRadioSelectIdx = which;

                    // Without a player, only the selected index is remembered and no rate is
                    // applied or reported.
                    if (mVLCMediaPlayer != null) {
                        Log.d("QNAP", "mSpeedSettingListener 1 rate " + mVLCMediaPlayer.getRate());
                        float flotValue = Float.parseFloat((String)choiceArrayStringList.get(speedRadioSelectIdx));
                        mVLCMediaPlayer.setRate(flotValue);
                        // playSpeed is read back from the player and not taken from the parsed
                        // string, so it holds the rate the player reports after setRate.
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

    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is flipped before the lock or unlock call, so those methods see the new
            // state.
            if (mIsLocked) {
                mIsLocked = false;
                unlockScreen();
            } else {
                mIsLocked = true;
                lockScreen();
            }
        }
    };

}
