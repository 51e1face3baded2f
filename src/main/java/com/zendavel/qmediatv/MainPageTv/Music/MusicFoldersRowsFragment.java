/*
 * Music flavour of the folder page, using one-line music cards, a music folder icon and the music
 * shared-folder title. It fills the shared folders row through a MusicListContentProvider aimed at
 * SHARED_FOLDERS_INDEX. The title bar's search orb and an added refresh button are tinted with the
 * music colour and both use one listener that only shows a toast. A click on a music card shows a
 * toast chosen by the id of the row it sits in.
 */
package com.zendavel.qmediatv.MainPageTv.Music;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class MusicFoldersRowsFragment extends BaseFolderRowsFragment {

    public MusicFoldersRowsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which has already built the rows and started loading.
        setOnItemViewClickedListener(mOnFolderItemViewClickedListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_content_page_music);
    }

    @Override
    protected void loadDataAndUpdateUI(){
        // The provider receives both the main fragment adapter and mRowsAdapter, plus the index of
        // the loading row that initUI put first.
        MusicListContentProvider my = new MusicListContentProvider(mActivity, new TabInfo(5,""), getMainFragmentAdapter(), mRowsAdapter, SHARED_FOLDERS_INDEX);
        // Same title resource as getSharedFolderTitleRes, so the row keeps its label once loaded.
        my.setRowTitleRes(R.string.tv_shared_folder_music);
        my.LoadData(0);
    }

    @Override
    public void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView) {
        int orbColor = context.getResources().getColor(R.color.title_button_color_music);
        searchOrbView.setOnClickListener(mTitleButtonClickListener);
        searchOrbView.setOrbColor(orbColor);

        // The refresh button shares mTitleButtonClickListener with the search orb, so both react
        // identically.
        CustomOrbView refreshButtonView = new CustomOrbView(
                context,
                R.drawable.qbu_ic_action_refresh,
                orbColor,
                mTitleButtonClickListener);
        buttonLayout.addView(refreshButtonView);
    }

    @Override
    protected Card.Type getCardType(){
        return Card.Type.MUSIC_ONE_LINE;
    }

    @Override
    protected int getFolderIconRes(){
        return R.drawable.ic_music_folder;
    }

    @Override
    protected int getSharedFolderTitleRes(){
        return R.string.tv_shared_folder_music;
    }


    /**
     * Shared by the search orb and the refresh button, and shows only a short toast.
     */
    private View.OnClickListener mTitleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_HelperUtil.toastMessage(mActivity,"To be implement", Toast.LENGTH_SHORT);
        }
    };

    private OnItemViewClickedListener mOnFolderItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Ignores non-Card items and any card not of type MUSIC_ONE_LINE. Only the folder
            // cards from createFolderRow, or shared folder cards of that type, get through.
            if (item instanceof Card) {
                Card card = (Card) item;
                if(card.getType() == Card.Type.MUSIC_ONE_LINE){
                    // The row's long id is narrowed to int. Because the ids are 0 to 2, this
                    // matches the index constants, and any other id shows nothing.
                    int index = (int)row.getId();
                    switch (index){
                        case SHARED_FOLDERS_INDEX:
                            // Only the shared folders case names the clicked card by its title.
                            // The other two rows hold a single fixed card, so they show fixed
                            // text.
                            QCL_HelperUtil.toastMessage(mActivity,card.getTitle()+" is selected", Toast.LENGTH_SHORT);
                            break;
                        case PRIVATE_COLLECTION_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity,"Private Collection is selected", Toast.LENGTH_SHORT);
                            break;
                        case QSYNC_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity,"Qsync is selected", Toast.LENGTH_SHORT);
                            break;
                    }
                }

            }
        }
    };
}
