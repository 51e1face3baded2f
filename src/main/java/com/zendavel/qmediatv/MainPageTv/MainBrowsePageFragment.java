/*
 * Builds the left-hand menu of the main TV browse page and maps each menu entry to the content
 * fragment it opens. createRows lays out page rows in a fixed order, grouped under section headers
 * for video, photo and music. Each page row carries a numeric id inside its IconHeaderItem, and
 * createFragmentById switches on those same ids to build a fresh fragment. The ids are section
 * base numbers plus small offsets, so no two entries share an id.
 */
package com.zendavel.qmediatv.MainPageTv;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;

import com.zendavel.qmediatv.ContentPageTv.Main.HomeFragment;
import com.zendavel.qmediatv.ContentPageTv.Main.SettingsFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MusicFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MyMusicFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.PlayListFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoAlbumFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.SharePhotoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.ShareVideoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoClassificationFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoCollectionFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoFoldersFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.IconHeaderItem;

import java.util.ArrayList;
import java.util.List;

public class MainBrowsePageFragment extends BaseBrowsePageFragment {
    /**
     * Home and settings ids come out as 1025 and 1026. Each section has its own base, spaced 1024
     * apart, which keeps the ranges from overlapping.
     */
    final static int MAIN_PAGE = 1024;
    public final static int MAIN_PAGE_HOME = MAIN_PAGE + 1;
    public final static int MAIN_PAGE_SETTING = MAIN_PAGE + 2;

    /**
     * Video ids run from 2049 (classification) to 2052 (collection).
     */
    final static int VS_START_NUM = 2048;
    public final static int VS_PAGE_CLASSIFICATION = VS_START_NUM + 1;
    public final static int VS_PAGE_SAHREVIDEO = VS_START_NUM + 2;
    public final static int VS_PAGE_FOLDER = VS_START_NUM + 3;
    public final static int VS_PAGE_COLLECTION = VS_START_NUM + 4;


    /**
     * The two photo ranges use the same offsets on different bases. PS ids are 3073 to 3075 and
     * QUMAGIE ids are 5121 to 5123, so they stay distinct in the switch.
     */
    final static int PS_START_NUM = 3072;
    final static int QUMAGIE_START_NUM = 5120;
    public final static int PS_PAGE_SHAREPHOTO = PS_START_NUM + 1;
    public final static int PS_PAGE_FOLDER = PS_START_NUM + 2;
    public final static int PS_PAGE_ALBUM = PS_START_NUM + 3;

    public final static int QUMAGIE_PAGE_SHAREPHOTO = QUMAGIE_START_NUM + 1;
    public final static int QUMAGIE_PAGE_FOLDER = QUMAGIE_START_NUM + 2;
    public final static int QUMAGIE_PAGE_ALBUM = QUMAGIE_START_NUM + 3;


    /**
     * Music ids start at the base itself rather than base plus one, giving 4096, 4097 and 4098.
     * These still collide with no other section.
     */
    final static int MS_START_NUM = 4096;
    public final static int MS_PAGE_MY_MUSIC = MS_START_NUM ;
    public final static int MS_PAGE_FOLDER = MS_START_NUM + 1;
    public final static int MS_PAGE_PLAYLIST = MS_START_NUM + 2;

    @Override
    protected List<Row> createRows(boolean showClassification) {
        List<Row> itemList = new ArrayList<>();
        itemList.add(createPageRow(MAIN_PAGE_HOME, R.string.tv_home, R.drawable.menu_home_effect));
        itemList.add(createPageRow(MAIN_PAGE_SETTING, R.string.qbu_settings, R.drawable.menu_setting_effect));
        //VS
        itemList.add(new SectionRow(mActivity.getString(R.string.tv_video_menu_station)));
        // When showClassification is false the video section starts at the share video entry.
        // createFragmentById still handles the classification id, but nothing in the menu produces
        // it.
        if(showClassification){
            itemList.add(createPageRow(VS_PAGE_CLASSIFICATION, R.string.tv_video_menu_classification, R.drawable.menu_video_category_effect));
        }
        itemList.add(createPageRow(VS_PAGE_SAHREVIDEO, R.string.tv_video_menu_share_video, R.drawable.menu_video_effect));
        itemList.add(createPageRow(VS_PAGE_FOLDER, R.string.tv_menu_folder, R.drawable.menu_folder_effect));
        itemList.add(createPageRow(VS_PAGE_COLLECTION, R.string.tv_video_menu_collection, R.drawable.menu_video_collection_effect));

        // The photo section is built from the QUMAGIE ids, so clicks on it resolve through the
        // QUMAGIE cases below.
        itemList.add(new SectionRow(mActivity.getString(R.string.tv_photo_menu_qumagie)));
        itemList.add(createPageRow(QUMAGIE_PAGE_SHAREPHOTO, R.string.tv_photo_menu_share_photo, R.drawable.menu_photo_effect));
        itemList.add(createPageRow(QUMAGIE_PAGE_FOLDER, R.string.tv_menu_folder, R.drawable.menu_folder_effect));
        itemList.add(createPageRow(QUMAGIE_PAGE_ALBUM, R.string.tv_photo_menu_album, R.drawable.menu_photo_album_effect));
        //MS
        itemList.add(new SectionRow(mActivity.getString(R.string.tv_music_menu_station)));
        itemList.add(createPageRow(MS_PAGE_MY_MUSIC, R.string.tv_music_menu_my_music, R.drawable.menu_music_effect));
        itemList.add(createPageRow(MS_PAGE_FOLDER, R.string.tv_menu_folder, R.drawable.menu_folder_effect));
        itemList.add(createPageRow(MS_PAGE_PLAYLIST, R.string.tv_music_playlist, R.drawable.menu_music_playlist_effect));
        return itemList;
    }

    @Override
    protected Fragment createFragmentById(int rowId) {
        switch (rowId) {
            case MAIN_PAGE_HOME:
                return new HomeFragment();
            case MAIN_PAGE_SETTING:
                return new SettingsFragment();

            case VS_PAGE_CLASSIFICATION:
                return new VideoClassificationFragment();
            case VS_PAGE_SAHREVIDEO:
                return new ShareVideoFragment();
            case VS_PAGE_FOLDER:
                return new VideoFoldersFragment();
            case VS_PAGE_COLLECTION:
                return new VideoCollectionFragment();

            // The PS and QUMAGIE cases build the same three fragment classes, so either id set
            // opens the same photo pages.
            case PS_PAGE_SHAREPHOTO:
                return new SharePhotoFragment();
            case PS_PAGE_FOLDER:
                return new PhotoFoldersFragment();
            case PS_PAGE_ALBUM:
                return new PhotoAlbumFragment();

            case QUMAGIE_PAGE_SHAREPHOTO:
                return new SharePhotoFragment();
            case QUMAGIE_PAGE_FOLDER:
                return new PhotoFoldersFragment();
            case QUMAGIE_PAGE_ALBUM:
                return new PhotoAlbumFragment();

            case MS_PAGE_MY_MUSIC:
                return new MyMusicFragment();
            case MS_PAGE_FOLDER:
                return new MusicFoldersFragment();
            case MS_PAGE_PLAYLIST:
                return new PlayListFragment();
        }
        // Any id not matched above falls back to the home page instead of returning null. For
        // example, a SectionRow or an unknown id of 9999 yields a HomeFragment.
        return new HomeFragment();
    }

    /**
     * Resolves the label from the string resource and wraps the id, label and icon resource in an
     * IconHeaderItem. The rowId set here is the value createFragmentById later matches.
     */
    private PageRow createPageRow(int rowId, int nameId, int iconId) {
        String name = mActivity.getString(nameId);
        IconHeaderItem header = new IconHeaderItem(rowId, name, iconId);
        return new PageRow(header);
    }

}
