/*
 * Leanback playback screen for the music player, showing a controls row, a playlist header and one
 * numbered row per song in the now-playing list. initUi builds a MusicPlayerGlue, turns its list
 * into SongRow items, fills the rows adapter and attaches the glue to this fragment through a glue
 * host. Rows sit at fixed adapter positions: 0 is the controls row, 1 is the header, and songs
 * start at 2, an offset that onSongDetailsClicked relies on. Clicking a song starts it through the
 * glue and redraws the row that was playing before.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.model.SongRow;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerFragment extends PlaybackSupportFragment {

    private static final String TAG = "MusicPlayerFragment";

    private static final int PLAYLIST_ACTION_ID = 0;
    private static final int FAVORITE_ACTION_ID = 1;

    private ArrayObjectAdapter mRowsAdapter;
    private List<SongRow> mSongRowList;
    /**
     * Name view of the row numbered 1, captured the first time that row is bound while this is
     * null. Because it is static, every instance of this fragment shares it.
     */
    private static TextView firstRowView;
    private MusicPlayerGlue mGlue;
    public MusicPlayerFragment() {
    }

    /**
     * A null item is taken as a click on the song row itself rather than on an action, and that
     * song is played.
     */
    private BaseOnItemViewClickedListener mOnItemViewClickedListener = new BaseOnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            if (row instanceof SongRow) {
                SongRow activeSongRow = (SongRow) row;
                AbstractMediaItemPresenter.ViewHolder vh = (AbstractMediaItemPresenter.ViewHolder) rowViewHolder;
                if (item == null) {
                    onSongDetailsClicked(activeSongRow);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();

    }

    public void initUi(){

        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
        // With no manager or an empty now-playing list there is nothing to show, so the splash
        // screen is started and the host activity finished.
        if( audioPlayerManager == null || audioPlayerManager.getNowPlayingList() == null || audioPlayerManager.getNowPlayingList().isEmpty() ){
            getActivity().startActivity(new Intent(getContext(), SplashActivity.class));
            getActivity().finish();

        }

        mGlue = new MusicPlayerGlue(getActivity(), this);
        // The song rows come from the glue's list, so the glue must exist before the adapter is
        // built.
        mSongRowList = initSongRowList(mGlue.getNowPlayingList());
        addPlaybackControlsRow();

        PlaybackSupportFragmentGlueHost mPlaybackGlueHost = new PlaybackSupportFragmentGlueHost(this);
        mGlue.setHost(mPlaybackGlueHost);
    }

    /**
     * Wraps each entry in a SongRow numbered from 1 in list order, so entry 0 shows as 01. A null
     * list yields an empty list.
     */
    private List<SongRow> initSongRowList(List<QCL_AudioEntry> lstAudioEntry){

        List<SongRow> listSong = new ArrayList<SongRow>();
        if( lstAudioEntry != null) {
            for (int i = 0; i < lstAudioEntry.size(); i++) {
                SongRow sound = new SongRow();
                sound.setAudioEntry(lstAudioEntry.get(i));
                sound.setNumber(i + 1);
                listSong.add(sound);
            }
        }
        return listSong;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mGlue is created in initUi during onCreate, so it is set by the time this runs.
        mGlue.releaseServiceCallback();
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d("MusicService", "onStart called.");
    }

    @Override
    public void onStop(){
        Log.d("MusicService", "onStop called.");
        super.onStop();
        // Stops the glue's progress updates once the fragment is stopped.
        mGlue.enableProgressUpdating(false);

    }

    private void addPlaybackControlsRow() {
        SongPresenter songPresenter1 = new SongPresenter(getActivity(),mGlue, R.style.Theme_Qmedia_LeanbackMusic_RegularSongNumbers);
        SongPresenter songPresenter2 = new SongPresenter(getActivity(),mGlue, R.style.Theme_Qmedia_LeanbackMusic_FavoriteSongNumbers);
        SongPresenterSelector songPresenterSelector = new SongPresenterSelector()
                .setSongPresenterRegular(songPresenter1)
                .setSongPresenterFavorite(songPresenter2);

        // Presenters are chosen by row class. SongRow defers to the favorite/regular selector,
        // while the header and the controls row each get their own presenter.
        ClassPresenterSelector mPresenterSelector = new ClassPresenterSelector()
                .addClassPresenterSelector(SongRow.class, songPresenterSelector)
                        .addClassPresenter(TrackListHeader.class, new TrackListHeaderPresenter())
                        .addClassPresenter(PlaybackControlsRow.class, mGlue.getPlaybackRowPresenter());

        mRowsAdapter = new ArrayObjectAdapter(mPresenterSelector);

        // Add the playback controls row to Rows adapter.
        mRowsAdapter.add(mGlue.getControlsRow());

        // Add list of songs to Rows adapter.
        mRowsAdapter.add(new TrackListHeader());
        // Songs are inserted at index 2, after the controls row and the header.
        // onSongDetailsClicked adds the same 2 to turn a song index into an adapter position.
        int secondSectionOffset = 2;
        mRowsAdapter.addAll(secondSectionOffset, mSongRowList);
        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
    }

    /**
     * Draws one song row with a zero-padded number, a "title / artist" name, the duration and
     * favorite colouring. The play-state indicator comes from the glue.
     */
    static class SongPresenter extends AbstractMediaItemPresenter {
        private MusicPlayerGlue m_glue = null;
        SongPresenter(){}

        SongPresenter(Context context, MusicPlayerGlue glue, int themeResId) {
            super(themeResId);
            this.setHasMediaRowSeparator(true);
            m_glue = glue;
        }

        @Override
        protected int getMediaPlayState(Object item) {

            // 0 is leanback's initial play state and is used when there is no glue or the item is
            // not a SongRow. Otherwise the glue decides from the audio entry.
            int status = 0;
            if( m_glue != null && item instanceof  SongRow ){
                QCL_AudioEntry audio = ((SongRow) item).getAudioEntry();
                status = m_glue.checkItemPlayStatus( audio );
            }

            return status;
        }

        @Override
        protected void onBindMediaDetails(final AbstractMediaItemPresenter.ViewHolder finalVh, Object item) {
            Context context = finalVh.getMediaItemNumberView().getContext();
            final int color = finalVh.view
                    .getContext().getResources().getColor(R.color.song_row_favorite_color);
            SongRow songRow = (SongRow) item;
            if (songRow.getNumber() == 1 && firstRowView == null) {
                firstRowView = finalVh.getMediaItemNameView();
            }
            // Numbers are padded to two digits, so 7 shows as "07" while 123 stays "123".
            final String number = String.format("%02d", songRow.getNumber());
            finalVh.getMediaItemNumberView().setText(number);

            // An empty title or artist is replaced by the unknown-string resource, so a song with
            // only a title shows the title, a slash and that placeholder.
            String title = songRow.getTitle().isEmpty() ? context.getString(R.string.str_unknown) : songRow.getTitle();
            String artist = songRow.getDescription().isEmpty() ? context.getString(R.string.str_unknown) : songRow.getDescription();
            String nameView = title + " / " + artist;

            finalVh.getMediaItemNameView().setText(nameView);
            finalVh.getMediaItemNameView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Focus on the name view is forwarded to the details view's own listener. For that
            // call the name view's left and right are widened to the whole row and then put back,
            // so the listener sees the row's full width while the layout keeps the original
            // bounds.
            finalVh.getMediaItemNameView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // Store the original position of the name view
                    int originalRight = view.getRight();
                    int originalLeft = view.getLeft();

                    // Stretch the name view over the whole row while the details listener runs
                    view.setRight(finalVh.view.getRight());
                    view.setLeft(finalVh.view.getLeft());

                    finalVh.getMediaItemDetailsView().getOnFocusChangeListener().onFocusChange(view, hasFocus);

                    // Restore the original position of the name view
                    view.setRight(originalRight);
                    view.setLeft(originalLeft);
                }
            });
            // Clicks on the name are routed to the details view, so they follow the same click
            // path as the rest of the song row.
            finalVh.getMediaItemNameView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalVh.getMediaItemDetailsView().performClick();
                }
            });

            String duration = songRow.getDisplayDuration();
            finalVh.getMediaItemDurationView().setText(duration);

            // Favorites get the favorite colour on all three text views. Other rows reset them to
            // the leanback text appearances, which also replaces a colour set by an earlier bind
            // of the same holder.
            if (songRow.isFavorite()) {
                finalVh.getMediaItemNumberView().setTextColor(color);
                finalVh.getMediaItemNameView().setTextColor(color);
                finalVh.getMediaItemDurationView().setTextColor(color);
            } else {
                finalVh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
                finalVh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
                finalVh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
            }

        }
    }

    /**
     * The previous index is read before playback changes it. Only that row is redrawn, at its list
     * index plus the offset of 2; for example, if song index 3 was playing, adapter position 5 is
     * refreshed.
     */
    public void onSongDetailsClicked(SongRow play_song) {
        int position = mSongRowList.indexOf(play_song);
        int prePosition =  AudioPlayerManager.getInstance().getCurrentAudioIndex();
        startPlayback(position);
        mRowsAdapter.notifyItemRangeChanged(prePosition + 2, 1);
    }

    private void startPlayback(int index) {
        // The index comes from indexOf in onSongDetailsClicked, so the row must be one held in
        // mSongRowList.
        SongRow item = (SongRow) mSongRowList.get(index);
        mGlue.prepareAndPlay(item.getAudioEntry());
    }

    /**
     * Draws the playlist header with a fixed title, the playlist background colour and white text.
     */
    static class TrackListHeaderPresenter extends AbstractMediaListHeaderPresenter {

        @Override
        protected void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
            final Context context = vh.getHeaderView().getContext();
            vh.getHeaderView().setText(context.getString(R.string.tv_music_playlist));

            vh.getHeaderView().setBackgroundColor(context.getResources().getColor(
                    R.color.player_playlist_header_bg_color));
            vh.getHeaderView().setTextColor(Color.WHITE);
        }
    }

    /**
     * Picks the favorite or regular song presenter per row. Both are created in
     * addPlaybackControlsRow and differ only in theme.
     */
    static class SongPresenterSelector extends PresenterSelector {
        Presenter mFavoritePresenter;
        Presenter mRegularPresenter;

        public SongPresenterSelector setSongPresenterRegular(Presenter regular) {
            mRegularPresenter = regular;
            return this;
        }

        public SongPresenterSelector setSongPresenterFavorite(Presenter favorite) {
            mFavoritePresenter = favorite;
            return this;
        }

        @Override
        public Presenter[] getPresenters() {
            return new Presenter[]{mRegularPresenter, mFavoritePresenter};
        }

        @Override
        public Presenter getPresenter(Object item) {
            // Items must be SongRow instances; any other type fails the cast.
            if (((SongRow) item).isFavorite()) {
                return mFavoritePresenter;
            }
            return mRegularPresenter;
        }
    }

}
