/*
 * Shows the photo album page as a tabbed card browser with two tabs, regular albums and smart
 * albums, and a content provider built from the current mApiIndex and mSubType that fills
 * mAdapter. Clicking an album card opens ContentGridActivity for that album. Title button 2 opens
 * a sort screen, and the chosen order and type are saved per API index. The remaining overrides
 * give the base class the station name, the empty-state text and images, and the photo colours and
 * background.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProviderByQuMagie;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.qumagie.MyAlbumItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoAlbumFragment extends BaseTabsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getActivity().getString(R.string.tv_photo_menu_album));
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The provider receives the current mApiIndex and mSubType wrapped in a TabInfo, and it
        // writes its cards into the shared mAdapter.
        return new PhotoListContentProviderByQuMagie(mActivity, new TabInfo(mApiIndex,mSubType), mAdapter);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        MediaCard card;
        MyAlbumItem album;

        // If the item is not a MediaCard holding a MyAlbumItem, the casts throw
        // ClassCastException. The exception is caught and printed, so the click has no effect.
        try{
            card = (MediaCard) item;
            album = (MyAlbumItem)card.getMedia();

            if(album != null)
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, ContentGridActivity.class);
                intent.putExtra("key_title_res",album.getCAlbumTitle());
                // Station 1 and API index 7 are fixed values passed to ContentGridActivity, with
                // an empty subdata string. The album's title and id go in key_title_res and
                // key_link_id.
                intent.putExtra("key_station",1);
                intent.putExtra("key_api_index", 7);
                intent.putExtra("key_api_subdata", "");
                intent.putExtra("key_link_id", album.getIPhotoAlbumId());
                startActivity(intent);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int titleButtonId) {
        switch(titleButtonId){
            case 2: {
                // The sort screen is offered a single option, 100. The folder and grid photo pages
                // pass PhotoCommonResource.DEFAULT_SORT_LIST here instead.
                ArrayList<Integer> sortList = new ArrayList<Integer>();
                sortList.addAll(Arrays.asList(100));
                startSortActivity(sortList);
            }
            break;
        }
    }

    @Override
    protected void saveSortPreference(int orderResId, int sortResId) {
        // Update the preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The keys end in mApiIndex, so each API index keeps its own sort. With mApiIndex 5 the
        // keys are PhotoSortOrderPref-api5 and PhotoSortTypePref-api5. apply() updates the
        // in-memory preferences at once and writes to disk in the background.
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, orderResId);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortResId);
        editor.apply();
    }

    @Override
    protected Map createTabsMap() {
        // LinkedHashMap keeps insertion order, so the Album tab comes before the Smart album tab.
        // Their TabInfo entries carry API indexes 5 and 6, both with an empty sub type.
        Map tabsMap = new LinkedHashMap<String, TabInfo>();
        tabsMap.put(mActivity.getString(R.string.tv_photo_menu_album), new TabInfo(5, ""));
        tabsMap.put(mActivity.getString(R.string.tv_photo_menu_smart_album), new TabInfo(6, ""));
        return tabsMap;
    }

    @Override
    protected int getDefaultColumnNum() {
        return 4;
    }

    @Override
    protected int getResultControllerIndex() {
        return 1;
    }

    @Override
    protected String getStationString(Context context) {
        // PhotoCommonResource.getResource chooses one of the two string ids. The empty-state text
        // and the not-logged-in image below use the same pattern.
        return context.getString(PhotoCommonResource.getResource(R.string.qumagie_station, R.string.photo_station));
    }

    @Override
    protected String getNoFileString(Context context) {
        return getString(PhotoCommonResource.getResource(R.string.tv_no_album_photo_1_6_0, R.string.tv_no_alnum_photo));
    }

    @Override
    protected int getNotLoginImageRes() {
        return PhotoCommonResource.getResource(R.drawable.install_qumagie, R.drawable.install_photo);
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_photo;
    }

    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_photo;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_photo;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_photo;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_photo;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_photo;
    }
}
