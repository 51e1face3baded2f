/*
 * Loads pages of music entries from the music station API into a card-row browser and turns each
 * entry into a card. The constructor reads the sort order and sort type ids from default shared
 * preferences, keyed by the api index. LoadDataImp resolves a sort type from the tab type if none
 * is stored, chooses the API call by tab type and by whether a link id is set, trims or pads the
 * result, and appends it to the list the base class passes in. createCard builds one card per
 * entry, and createCardListRow folds a long row into a link card when the api index is 20.
 * updateSession must run first, because loading returns false while the session is missing.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicIconUtil;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicListContentProvider extends CardRowListContentProvider<QCL_AudioEntry>{

    /**
     * Set only by updateSession; until then isSessionEmpty is true and LoadDataImp returns false
     * without fetching.
     */
    private QCL_Session             mMusicSession                               = null;
    private MusicStationAPI         mMusicStationAPI                            = null;
    /**
     * These two are written only by the LoadData overload and read by their getters; requests
     * build their sorting from mSortTypeId and mSortOrderId through getSortType and getSortOrder
     * instead.
     */
    private QtsMusicStationDefineValue.MusicSortingType                         mSortingType = QtsMusicStationDefineValue.MusicSortingType.DEFAULT;
    private QtsMusicStationDefineValue.SortingDirection                         mSortingDirection = QtsMusicStationDefineValue.SortingDirection.ASC;
    /**
     * When non-null and non-empty, LoadDataImp uses the link-specific calls instead of the
     * top-level lists; only the linkId constructor sets it.
     */
    private String                  mLinkId                                     = null;

    public MusicListContentProvider( Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rowsAdapter, int rowsAdapterIdx ) {
        super(context, tabInfo, mainFragmentAdapter, rowsAdapter, rowsAdapterIdx);
        QmediaShareResource resourceSingleton = QmediaShareResource.getSingletonObject();
        mMusicStationAPI = resourceSingleton.getQMediaAPI(mContext).getMusicStationAPI();
        SharedPreferences prefSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Order 0 maps to ASC in getSortOrder; type 99 marks an unresolved sort type that
        // LoadDataImp replaces with a default for the tab.
        mSortOrderId = prefSettings.getInt("MusicSortOrderPref-api"+mApiIndex, 0);
        mSortTypeId = prefSettings.getInt("MusicSortTypePref-api"+mApiIndex, 99);
    }
    public MusicListContentProvider( Context context, TabInfo tabInfo, ArrayObjectAdapter rowsAdapter) {
        this(context, tabInfo, null, rowsAdapter, -1);
    }
    public MusicListContentProvider( Context context, TabInfo tabInfo,String linkId, ArrayObjectAdapter rowsAdapter) {
        this(context, tabInfo, null, rowsAdapter, -1);
        mLinkId = linkId;
    }
    @Override
    protected boolean LoadDataImp(int loadMode, TabInfo tabInfo, ArrayList<QCL_AudioEntry> tempList) {
        // Returning here, before the page counter moves, keeps mCurrentPage unchanged when no
        // session or API is available.
        if(isSessionEmpty()){
            return false;
        }else if(mMusicStationAPI == null){
            return false;
        }
        // Mode 0 restarts at page 1 and mode 1 moves to the next page; any other mode re-requests
        // the current page.
        if(loadMode == 0){
            mCurrentPage = 1;
        }else if(loadMode == 1) {
            mCurrentPage += 1;
        }
        int type = tabInfo.getTypeId();
        int tmpSortOder;
        // 99 means no sort type chosen yet: pick one from the tab type
        if(mSortTypeId == 99){
            // Tab type 2 or 25 gets 102 (ALBUM), 3 gets 105 (GENRE), 26 gets 107 (TRACK), and any
            // other type gets 100, which getSortType maps to TITLE; the value stays in the field
            // for later pages but is not written back to preferences.
            switch(type){
                case 2:
                case 25:
                    mSortTypeId = 102;
                    break;
                case 3:
                    mSortTypeId = 105;
                    break;
                case 26:
                    mSortTypeId = 107;
                    break;
                default:
                    mSortTypeId = 100;
            }
        }
        QCL_AudioListInfo audioInfo = new QCL_AudioListInfo();
        // ret stays -1 if no case matches, for example a link id with type 1, or if a call throws
        // before assigning, and the method then returns false.
        int ret = -1;
        try {
            if(mLinkId != null && !mLinkId.isEmpty()) {
                switch (type) {
                    case 5:
                    case 25:
                    case 26:
                    case 27:
                        ret = mMusicStationAPI.getSpecificList(audioInfo, mLinkId, type, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(), mCommandResultController);
                        break;
                    case 28:
                    case 29:
                        ret = mMusicStationAPI.getSpecificPlaylist(audioInfo, mLinkId, type, getItemPrePage(), mCurrentPage, true, getSortType(), getSortOrder(), mCommandResultController);
                        break;
                    default:
                        break;
                }
            }else{
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                    case 15:
                    case 16:
                        ret = mMusicStationAPI.getMusicList(audioInfo, type, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(), mCommandResultController);
                        break;
                    case 10:
                    case 18:
                        ret = mMusicStationAPI.getPlaylist(audioInfo, type, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(), mCommandResultController);
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        // type 20 asks for up to 100 items, the others for one page
                        int spotlightLimit = (type == 20) ? 100 : getItemPrePage();
                        ret = mMusicStationAPI.getSpotlightMusicList(audioInfo, type , spotlightLimit, mCommandResultController);
                        // The list is cut to the smaller of the total count and the limit: with a
                        // page size of 20, type 21 and a total of 35 keep 20 entries, while type
                        // 20 with a total of 40 keeps all 40.
                        if(audioInfo.getTotalCounts()!=0){
                            tmpSortOder = (audioInfo.getTotalCounts() < spotlightLimit)? audioInfo.getTotalCounts():spotlightLimit;
                            ArrayList<QCL_AudioEntry> tmp = new ArrayList<QCL_AudioEntry>(audioInfo.getAudioEntryList().subList(0, tmpSortOder));
                            audioInfo.setAudioEntryList(tmp);
                        }
                        break;
                    case 19:
                        // The search key comes from mExtraData only when it is a String, otherwise
                        // an empty key is sent; this call passes a sort order but no sort type.
                        String key = (mExtraData instanceof String)?((String)mExtraData): "";
                        ret = mMusicStationAPI.getSearchSongList(audioInfo, getItemPrePage(), mCurrentPage, key, getSortOrder());
                        break;
                    case 17:
                        ret = mMusicStationAPI.getRandomList(audioInfo, 4, 100, mCommandResultController);
                        if(ret != -1 && audioInfo.getTotalCounts()!=0){
                            // Keeps one fewer than a page: with a page size of 10 and 100 random
                            // entries returned, the first 9 are kept.
                            if(audioInfo.getAudioEntryList().size() > getItemPrePage()){
                                tmpSortOder = getItemPrePage()-1;
                                ArrayList<QCL_AudioEntry> tmp = new ArrayList<QCL_AudioEntry>(audioInfo.getAudioEntryList().subList(0, tmpSortOder));
                                audioInfo.setAudioEntryList(tmp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(ret == -1){
            return  false;
        }

        // A total of zero leaves tempList unchanged, but the load still counts as successful.
        if(audioInfo.getTotalCounts() != 0) {
            // For a top-level type 5 list, the count the server gives on the first page, and the
            // count so far on later ones, is moved by the folders each page drops or adds.
            if ((mLinkId == null) && (type == 5)) {
                ArrayList<QCL_AudioEntry> newDataList = addDefaultFolders(audioInfo.getAudioEntryList());
                tempList.addAll(newDataList);
                // Example: the first page reports 50 items and holds 20 entries; one "home" entry
                // is dropped and two link folders are added, giving 21 entries and a total of 50 +
                // 21 − 20 = 51. On later pages only the drops lower the running total.
                setTotalItemCount((mCurrentPage == 1 ? audioInfo.getTotalCounts() : getTotalItemCount())
                        + newDataList.size() - audioInfo.getAudioEntryList().size());
            } else {
                tempList.addAll(audioInfo.getAudioEntryList());
                setTotalItemCount(audioInfo.getTotalCounts());
            }
        }
        return true;
    }

    /* sorting */
    public void LoadData(int loadMode, QtsMusicStationDefineValue.MusicSortingType musicSortingType, QtsMusicStationDefineValue.SortingDirection musicSortingDirection){
        mSortingType = musicSortingType;
        mSortingDirection = musicSortingDirection;
        super.LoadData(loadMode);
    }

    @Override
    protected Card createCard(QCL_AudioEntry value, int index) {
        boolean canDispFullTitle = true;
        Card.Type cardType = Card.Type.MUSIC;
        // Any file type other than "music" or "folder" gets a one-line card.
        if(!(value.getFileType().equals("music")||value.getFileType().equals("folder"))) {
            cardType = Card.Type.MUSIC_ONE_LINE;
        }
        MediaCard mediaCard = new MediaCard(cardType);
        mediaCard.setId(index);
        mediaCard.setMedia(value);
        // An empty title falls back to the unknown string, as does an artist that is null or
        // empty; folders get no description at all.
        mediaCard.setTitle(value.getTitle().isEmpty()?mContext.getString(R.string.str_unknown):value.getTitle());
        if(!value.getFileType().equals("folder")) {
            String artist = (value.getArtist()==null || value.getArtist().equals(""))?mContext.getString(R.string.str_unknown):value.getArtist();
            mediaCard.setDescription(artist);
        }
        // Paths starting with "image/" get no URL, so the card shows only the local icon; any
        // other entry gets a session-based URL and an image uid on top of that icon.
        String url = value.getImagePath().startsWith("image/")?"":ImageDisplayHelper.getMS_ImageUrl(mMusicSession,value, canDispFullTitle);
        mediaCard.setLocalImageResourceId(MusicIconUtil.getIconFilterDrawableResId(value, 3));
        if(!url.isEmpty()){
            mediaCard.setImageUrl(url);
            mediaCard.setImageUid(ImageDisplayHelper.getMS_ImageUID(value,false));
        }
        return mediaCard;
    }

    @Override
    public boolean isSessionEmpty() {
        // True when the session is null or its sid is null or empty.
        if(mMusicSession ==null || mMusicSession.getSid() == null || mMusicSession.getSid().isEmpty())
            return true;
        else
            return false;
    }

    @Override
    protected Card.Type getLinkCardType() {
        return Card.Type.MUSIC_LINK;
    }

    @Override
    protected CardListRow createCardListRow(Context context, ArrayList<QCL_AudioEntry> dataList) {
        // For api index 20 with more entries than a page, the first page of cards is kept and the
        // last of them is swapped for a link card that carries the full data list. With a page
        // size of 10 and 25 entries, adapter items 10 to 24 are removed and item 9 becomes the
        // link card. tempCardsList is a subList view, so its remove and add also change the card
        // row's own list.
        CardListRow cardListRow = super.createCardListRow(context, dataList);
        if(mApiIndex == 20){
            ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter)cardListRow.getAdapter();
            List<Card> tmpCardList = cardListRow.getCardRow().getCards();
            LinkCard linkCard;
            List<Card> tempCardsList;
            if (dataList.size() > getItemPrePage()) {
                tempCardsList = tmpCardList.subList(0,getItemPrePage());
                Card thirdCard = tempCardsList.get((tempCardsList.size()-1));
                linkCard = (LinkCard)createLinkCard(thirdCard );
                ArrayList<Parcelable> fullList = new ArrayList<>();
                fullList.addAll(dataList);
                linkCard.setFullList(fullList);
                listRowAdapter.removeItems(getItemPrePage(), (dataList.size()-getItemPrePage()));
                listRowAdapter.replace((getItemPrePage()-1), linkCard);
                tempCardsList.remove(tempCardsList.size()-1);
                tempCardsList.add(linkCard);
                cardListRow.getCardRow().setCards(tempCardsList);
            }
        }
        return cardListRow;
    }

    @Override
    public void updateSession() {
        // Must be called before loading; without it mMusicSession stays null and every load
        // returns false.
        mMusicSession= QmediaConnectionHelper.getSingletonObject().getMusicSession(mCommandResultController);
    }

    @Override
    public boolean hasMediaSourcePath() {
        // Needs a sid and photo shares that are both non-empty; TextUtils.isEmpty treats null as
        // empty.
        if(mMusicSession !=null && !TextUtils.isEmpty(mMusicSession.getSid())&& !TextUtils.isEmpty(mMusicSession.getPhotoShares())){
            return true;
        }
        return false;
    }


    public QtsMusicStationDefineValue.MusicSortingType getSortingType() {
        return mSortingType;
    }

    public QtsMusicStationDefineValue.SortingDirection getSortingDirection() {
        return mSortingDirection;
    }
    /**
     * Only id 1 gives DESC; any other stored value gives ASC.
     */
    private QtsMusicStationDefineValue.SortingDirection getSortOrder() {
        if (mSortOrderId == 1) {
            return QtsMusicStationDefineValue.SortingDirection.DESC;
        }
        return QtsMusicStationDefineValue.SortingDirection.ASC;
    }
    /**
     * Ids 101 to 111 map to specific fields; any other value, including 100 and 99, sorts by
     * TITLE.
     */
    private QtsMusicStationDefineValue.MusicSortingType getSortType() {
        switch (mSortTypeId) {
            case 101:
                return QtsMusicStationDefineValue.MusicSortingType.ARTIST;
            case 102:
                return QtsMusicStationDefineValue.MusicSortingType.ALBUM;
            case 103:
                return QtsMusicStationDefineValue.MusicSortingType.ALBUM_ARTIST;
            case 104:
                return QtsMusicStationDefineValue.MusicSortingType.DURATION;
            case 105:
                return QtsMusicStationDefineValue.MusicSortingType.GENRE;
            case 106:
                return QtsMusicStationDefineValue.MusicSortingType.DISC;
            case 107:
                return QtsMusicStationDefineValue.MusicSortingType.TRACK;
            case 108:
                return QtsMusicStationDefineValue.MusicSortingType.YEAR;
            case 109:
                return QtsMusicStationDefineValue.MusicSortingType.FILE_TYPE;
            case 110:
                return QtsMusicStationDefineValue.MusicSortingType.RATING;
            case 111:
                return QtsMusicStationDefineValue.MusicSortingType.FILE_NAME;
            default:
                return QtsMusicStationDefineValue.MusicSortingType.TITLE;
        }
    }

    /**
     * Without a session or server, the input list itself is returned, so the count change computed
     * in LoadDataImp is zero. Otherwise a copy is made, entries named "home" or "Qsync" are
     * removed from every page, and the private-collection and Qsync links are appended on page 1
     * when the server's flags allow them.
     */
    private ArrayList<QCL_AudioEntry> addDefaultFolders(ArrayList<QCL_AudioEntry> inputList){
        if((mMusicSession ==null)||(mMusicSession.getServer()== null)){
            return inputList;
        }
        ArrayList<QCL_AudioEntry> audioList = new ArrayList<QCL_AudioEntry>(inputList);
        Iterator<QCL_AudioEntry> iterator = audioList.iterator();
        while (iterator.hasNext()) {
            QCL_AudioEntry audioEntry = iterator.next();
            if(audioEntry.getName().equals("home") || audioEntry.getName().equals("Qsync")) {
                iterator.remove();
            }
        }
        // The default link folders are added once, at the end of the first page.
        if(mCurrentPage == 1 && mMusicSession.getServer().isUserHome()){
            QCL_AudioEntry audioEntry = new QCL_AudioEntry();
            audioEntry.setTitle(mContext.getString(R.string.private_collection));
            audioEntry.setType("folder");
            audioEntry.setLinkID("link_private_collection");
            audioList.add(audioEntry);
        }
        if(mCurrentPage == 1 && mMusicSession.getServer().isQsyncFolderEnable()) {
            QCL_AudioEntry audioEntry = new QCL_AudioEntry();
            audioEntry.setTitle(mContext.getString(R.string.qsync));
            audioEntry.setType("folder");
            audioEntry.setLinkID("link_qsync");
            audioList.add(audioEntry);
        }
        return audioList;
    }

}
