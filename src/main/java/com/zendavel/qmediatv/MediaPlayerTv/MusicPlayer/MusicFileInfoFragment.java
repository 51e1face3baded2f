/*
 * Panel that lists one audio entry's tags, file type, duration, path and star rating, used as the
 * music player's file-information page. onCreateView inflates the layout, focuses the first item
 * and fills the fields. setData followed by refreshUI lets the host repaint it for another entry.
 * Any missing text value is shown as "--".
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.PlayerKeyEvent;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class MusicFileInfoFragment extends Fragment implements PlayerKeyEvent {

    protected View mRootView = null;
    /**
     * Entry being shown. It may be set before or after the view exists, because refreshUI waits
     * for both.
     */
    protected QCL_AudioEntry mFileItem = null;
    private ScrollView mScrollView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mRootView = inflater.inflate(R.layout.fragment_music_file_info,container,false);
        mScrollView = mRootView.findViewById(R.id.file_info_scrollview);

        LinearLayout layout = mRootView.findViewById(R.id.file_info_items_layout);
        // Focusing the first item lets the D-pad start at the top of the list.
        if( layout != null && layout.getChildAt(0) != null ){
            layout.getChildAt(0).requestFocus();
        }
        refreshUI();
        return mRootView;
    }

    /**
     * Always returns false, handling no key itself.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        return result;
    }

    public void setData( QCL_AudioEntry data ){
        mFileItem = data;
    }

    public void refreshUI(){
        // Does nothing until the view is inflated and an entry is set. setData may therefore come
        // before onCreateView, which calls this again.
        if( mRootView != null && mFileItem != null ){
            TextView tvArtist = mRootView.findViewById(R.id.file_info_artist);
            TextView tvAlbum = mRootView.findViewById(R.id.file_info_album);
            TextView tvAlbumArtist = mRootView.findViewById(R.id.file_info_album_artist);
            TextView tvYear = mRootView.findViewById(R.id.file_info_year);
            TextView tvGenre = mRootView.findViewById(R.id.file_info_genre);
            TextView tvDisc = mRootView.findViewById(R.id.file_info_disc);
            TextView tvTrack = mRootView.findViewById(R.id.file_info_track);
            TextView tvFileType = mRootView.findViewById(R.id.file_info_file_type);
            TextView tvDuration = mRootView.findViewById(R.id.file_info_duration);
            TextView tvPath = mRootView.findViewById(R.id.file_info_path);
            ImageView rating = mRootView.findViewById(R.id.file_info_rating);

            tvArtist.setText( mFileItem.getArtist() != null && !mFileItem.getArtist().equals("")? mFileItem.getArtist():"--");
            tvAlbum.setText( mFileItem.getAlbum() != null && !mFileItem.getAlbum().equals("")? mFileItem.getAlbum():"--");
            tvAlbumArtist.setText( mFileItem.getAlbumArtist() != null && !mFileItem.getAlbumArtist().equals("")? mFileItem.getAlbumArtist():"--");
            // Year, disc and track also treat "0" as missing, so an unset numeric tag shows "--"
            // instead of 0.
            tvYear.setText( mFileItem.getYear() != null && !mFileItem.getYear().equals("")&& !mFileItem.getYear().equals("0")? mFileItem.getYear():"--");
            tvGenre.setText( mFileItem.getGenre() != null && !mFileItem.getGenre().equals("")? mFileItem.getGenre():"--");
            tvDisc.setText( mFileItem.getDisc() != null && !mFileItem.getDisc().equals("")&& !mFileItem.getDisc().equals("0")? mFileItem.getDisc():"--");
            tvTrack.setText( mFileItem.getTrackNumber() != null && !mFileItem.getTrackNumber().equals("")&& !mFileItem.getTrackNumber().equals("0")? mFileItem.getTrackNumber():"--");
            tvFileType.setText( mFileItem.getExtension() != null && !mFileItem.getExtension().equals("")? mFileItem.getExtension():"--");
            // Duration prefers the play-time value and falls back to getDuration when that is null
            // or empty. The chosen string is then formatted by MusicCommonResource.
            tvDuration.setText( MusicCommonResource.getTransformAudioDuration(mFileItem.getAudioPlayTime() != null && !mFileItem.getAudioPlayTime().equals("")? mFileItem.getAudioPlayTime():mFileItem.getDuration()));
            tvPath.setText( mFileItem.getFilePath() != null && !mFileItem.getFilePath().equals("")? mFileItem.getFilePath():"--");
            // An absent or empty rating counts as 0. The score is rounded and multiplied by 20
            // before the image lookup, so "3.6" becomes 4 and then 80, and 0 stays 0.
            float ratingScore = Float.parseFloat(mFileItem.getRating() != null && !mFileItem.getRating().isEmpty()?mFileItem.getRating():"0");
            rating.setImageResource( QmediaShareResource.getRatingImageResource( Math.round(ratingScore)*20) );
        }
    }
}
