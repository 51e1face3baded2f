/*
 * Leanback list row for one song that wraps an audio entry for title, artist and duration. It also
 * keeps a track number, a favorite flag and a stored action array. Duration text is taken from the
 * entry and formatted by a shared helper.
 */
package com.zendavel.qmediatv.model;

import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Row;

import com.google.gson.annotations.SerializedName;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class SongRow extends Row implements MultiActionsProvider {
    /**
     * Gson reads and writes this field under the key "number", and the favorite flag under
     * "favorite".
     */
    @SerializedName("number")
    private int mNumber = 0;
    @SerializedName("favorite")
    private boolean mFavorite = false;
    private MultiAction[] mMediaRowActions;
    private QCL_AudioEntry mAudioEntry = null;
    public QCL_AudioEntry getAudioEntry() {
        return mAudioEntry;
    }
    public void setAudioEntry(QCL_AudioEntry audioEntry) {
        mAudioEntry = audioEntry;
    }
    public void setMediaRowActions(MultiAction[] actions) {
        mMediaRowActions = actions;
    }

    public MultiAction[] getMediaRowActions() {
        return mMediaRowActions;
    }

    public String getDuration() {
        // Prefers the play time when it is non-null and non-empty, else uses the entry's duration;
        // mAudioEntry is read directly here, so setAudioEntry must be called with a non-null entry
        // before this.
        if (mAudioEntry.getAudioPlayTime() != null && !mAudioEntry.getAudioPlayTime().equals("")) {
            return mAudioEntry.getAudioPlayTime();
        } else {
            return mAudioEntry.getDuration();
        }
    }

    public String getDisplayDuration() { //Transform Audio Duration
        String audioPlayTime = getDuration();
        return MusicCommonResource.getTransformAudioDuration(audioPlayTime);
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public String getDescription() {
        // Artist of the entry, or an empty string when no entry is set.
        return mAudioEntry != null ? mAudioEntry.getArtist() : "";
    }

    public String getTitle() {
        return mAudioEntry != null ? mAudioEntry.getTitle() : "";
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        mFavorite = isFavorite;
    }

    @Override
    public MultiAction[] getActions() {
        // Returns a new zero-length array on each call, independent of the array kept by
        // setMediaRowActions.
        return new MultiAction[0];
    }
}
