/*
 * The abstract base for tabbed music pages. It supplies the music theme resources, four columns,
 * and a provider built from the current tab's TabInfo with no link id. Subclasses add the tab map,
 * click handling and sort options. Sort choices go to the default shared preferences under keys
 * suffixed with mApiIndex.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.R;

public abstract class MusicTabsFragment extends BaseTabsFragment {

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // No link id is passed, so what the provider loads depends only on mTabinfo and the
        // adapter at the time it is created.
        return new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_music;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_music;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_music;
    }

    @Override
    protected int getDefaultColumnNum() {
        return 4;
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.music_station);
    }

    @Override
    protected int getResultControllerIndex() {
        return 2;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_music;
    }


    @Override
    protected void saveSortPreference(int sortOrder, int sortBy) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // With mApiIndex 4, for example, the values go to "MusicSortOrderPref-api4" and
        // "MusicSortTypePref-api4".
        editor.putInt("MusicSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("MusicSortTypePref-api" + mApiIndex, sortBy);
        editor.apply();
    }
}
