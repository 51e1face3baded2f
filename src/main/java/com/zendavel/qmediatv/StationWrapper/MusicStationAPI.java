/*
 * Wraps the music-station HTTP API of a storage server for the app: it logs in across a list of
 * candidate addresses, keeps the resulting session, and turns list, playlist, search, cover and
 * download requests into ResultController calls. Most request methods first check the network,
 * refresh mSession through QmediaConnectionHelper, pick a controller call from a LIST_MODE_
 * constant, and copy the returned QCL_AudioListInfo into the caller's object. They report outcome
 * as an int: 0 for success, -1 for failure, -5 when the network is down (list methods only) and -9
 * when there is no ResultController. The fields mSession, mRet and mTotalSize are shared instance
 * state overwritten by each call. mAuthLoginResultInfo is kept from the last authentication for
 * later version checks.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.qdk.qtshttpapi.musicstation.QTSHttpMusicAPIResult;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationUtil;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qdk.qtshttpapi.musicstation.SmartPlaylistConfig;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Only the Context constructor sets mController and mHandler; an instance built with the
 * no-argument constructor returns -9 or false from every request that needs the controller.
 */
public class MusicStationAPI {
	private Context mContext = null;
	private QCL_Server mServer = null;
	/**
	 * Background thread that getPlayURL starts to fetch a session; kept so a second fetch is not
	 * started while the first is still alive.
	 */
	private Thread mGetSessionThread = null;
	/**
	 * Current session used by every request; replaced by checkSession, updateSession,
	 * updateServer, getFileFromServer, setSession and a successful login, and it can become null
	 * when the helper returns none.
	 */
	private QCL_Session		mSession = null;
	/**
	 * Process-wide ResultController taken from getInstance() in the Context constructor; while it
	 * stays null, the request methods take their -9 or false branch.
	 */
	private ResultController	mController = null;
	/**
	 * Handler bound to the thread that ran the constructor; network toasts are posted through it,
	 * so it must belong to a thread with a Looper, normally the main thread.
	 */
	private Handler				mHandler = null;
	/**
	 * Thread that posts the no-network toast; replaced each time a toast is requested.
	 */
	private Thread				mNetworkStatusThread = null;
	/**
	 * Result code of the most recent request; each request method resets it at its start and
	 * returns it at the end.
	 */
	private int mRet = 0;
	/**
	 * Receives no-network notices from the private checkNetworkAvailable and turns them into a
	 * toast.
	 */
	private NetworkStatusListener mNetworkStatusListener = new NetworkStatusListener();
	/**
	 * Authentication result from the last login attempt; checkMusicAppVersion reads its app
	 * version, and it stays null until a login gets a result.
	 */
	private AuthLoginResultInfo mAuthLoginResultInfo = null;
	/**
	 * Selectors passed as flag or playlistType; each request method handles only its own subset,
	 * and any other value is logged and leaves the result at -1.
	 */
	public static final int LIST_MODE_NONE = 0;
	public static final int LIST_MODE_ARTIST = 1;
	public static final int LIST_MODE_ALBUM = 2;
	public static final int LIST_MODE_GENRE = 3;
	public static final int LIST_MODE_SONG = 4;
	public static final int LIST_MODE_FOLDER = 5;
	public static final int LIST_MODE_RECENT_NEW = 6;
	public static final int LIST_MODE_MY_FAVORITE = 7;
	public static final int LIST_MODE_PLAYLIST_USER = 8;
	public static final int LIST_MODE_PLAYLIST_PUBLIC = 9;
	public static final int LIST_MODE_PLAYLIST_COMBINE = 10;
	public static final int LIST_MODE_FREQUENTELY_PLAY = 11;
	public static final int LIST_MODE_TRASH_CAN = 12;
	public static final int LIST_MODE_PRIVATE_COLLECTION = 13;
	public static final int LIST_MODE_QSYNC = 14;
	public static final int LIST_MODE_QSYNC_FOLDER = 15;
	public static final int LIST_MODE_PRIVATE_COLLECTION_FOLDER = 16;
	public static final int LIST_MODE_RANDOM = 17;
	public static final int LIST_MODE_SMART_PLAYLIST = 18;
	public static final int LIST_MODE_SEARCH = 19;
	public static final int LIST_MODE_SPOTLIGHT_RANDOM_100 = 20;
	public static final int LIST_MODE_SPOTLIGHT_LAST_IMPORT = 21;
	public static final int LIST_MODE_SPOTLIGHT_MOST_PLAYED = 22;
	public static final int LIST_MODE_SPOTLIGHT_TOP_RATING = 23;
	public static final int LIST_MODE_SPOTLIGHT_NEVER_PLAY = 24;
	public static final int LIST_MODE_ARTIST_INSIDE = 25;
	public static final int LIST_MODE_ALBUM_INSIDE = 26;
	public static final int LIST_MODE_GENRE_INSIDE = 27;
	public static final int LIST_MODE_PLAYLIST_INSIDE = 28;
	public static final int LIST_MODE_SMART_PLAYLIST_INSIDE = 29;
	/**
	 * Search field selectors; getSearchSongList passes SEARCH_ALL to the older search call.
	 */
	public static final String	SEARCH_ALL		= "all";
	public static final String	SEARCH_NAME		= "name";
	public static final String	SEARCH_ARTIST	= "artist";
	public static final String	SEARCH_ALBUM	= "album";

	/**
	 * Loopback address that login uses in place of the cloud-link address names; it also selects
	 * the longer connect timeout and the fixed system ports chosen in updateLoginSuccessInfo.
	 */
	public static final String TUTK_TUNNEL_HOST = "127.0.0.1";
	/**
	 * Total item count reported by the last list request; getMusicList, getSpotlightMusicList,
	 * getSpecificList and getSpecificPlaylist reset it to 0 first, while getRandomList and
	 * getPlaylist leave it alone.
	 */
	private int mTotalSize = 0;
	/**
	 * Set per mode by getSpecificList; when true, the returned entries are re-sorted by track
	 * number on the client.
	 */
	private boolean mSortByTrack = false;
	/**
	 * While false, getSpecificPlaylist called with bNeedFilter drops entries whose file type is
	 * "radio".
	 */
	private boolean mIsMusicRemoteMode = false;
	/**
	 * Shared controller used by checkSession, updateServer, the search call and getImagePathUri,
	 * so those calls cannot be cancelled through a caller's own controller.
	 */
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	/**
	 * Replaced with a new controller for each download, so cancelGetFileFromServer always targets
	 * the download that is currently running.
	 */
	private QBW_CommandResultController mGetFileResultController = new QBW_CommandResultController();

	public static final int PLATFORM_ARM = 1;
	public static final int PLATFORM_X86 = 2;

	/**
	 * Leaves mController and mHandler null.
	 */
	public MusicStationAPI(){
		super();
	}
	/**
	 * Initialises the shared ResultController with this context before any request can use it.
	 */
	public MusicStationAPI(Context context){
		mContext	= context;
		if(mController == null){
			mController = ResultController.getInstance();
			mController.init(context);
		}
		// new Handler() throws when the calling thread has no Looper; the exception is only
		// logged, so toasts are simply never shown in that case.
		try {
			if(mHandler==null)	mHandler = new Handler();
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * True once mServer has been filled by updateServer or updateSession; a login alone does not
	 * set mServer.
	 */
	public boolean hasServer() {
		if( mServer == null)
			return false;
		else
			return true;
	}

	/**
	 * Returns at once and fetches the session on a new thread, so mSession and mServer change
	 * later and hasServer can still be false right after this call.
	 */
	public void updateServer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(mCommandResultController);
				if( mSession != null )
					mServer = mSession.getServer();
			}
		}).start();

	}

	/**
	 * Does not update mServer, so the network check keeps using the server from the last
	 * updateServer or updateSession.
	 */
	public void setSession(QCL_Session session){
		mSession = session;
	}

	/**
	 * Returns an empty string when there is no session.
	 */
	public String getServerId(){
		if(mSession != null)
			return mSession.getServer().getUniqueID();
		else
			return "";
	}

	/**
	 * Reads the server from the current session rather than from mServer, so the two can differ
	 * after setSession or a login.
	 */
	public QCL_Server getServer() {
		return mSession.getServer();
	}

	/**
	 * Blocking variant of updateServer that uses its own throw-away controller; mSession is
	 * replaced even by null, but mServer keeps its old value in that case.
	 */
	public void updateSession(){
		QBW_CommandResultController crc = new QBW_CommandResultController();
		QCL_Session tmpSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(crc, true);

		mSession = tmpSession;
		if( mSession != null )	mServer = mSession.getServer();
	}

	/**
	 * Builds the streaming URL for one entry from the current session; it returns an empty string
	 * when the entry or session is missing.
	 */
	public String getPlayURL(QCL_AudioEntry entry, boolean bSetSession) {
		String linkid	= null;
		String ext		= null;
		String SSL		= "http://";
		String mURL		= "";

		// A missing session only starts a background fetch; this call does not wait for it, so it
		// still returns "" and a later call picks up the new session.
		if(bSetSession){
			if(mSession == null){
				// Starts a new fetch only when none exists or the previous one has finished, so
				// repeated calls do not stack threads.
				if(mGetSessionThread == null || (mGetSessionThread != null && !mGetSessionThread.isAlive()) ){
					mGetSessionThread = new Thread(new Runnable() {
						@Override
						public void run() {
							updateSession();
						}
					});
					mGetSessionThread.start();
				}
			}
		}

		if( entry != null ){
			linkid	= entry.getLinkID();
			ext		= entry.getExtension();

			if(mSession != null){
				SSL = (mSession.getSSL().equals("https://")?"https":"http")+"://";
				String addr = String.format(Locale.US
						,SSL+"%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone&addcounts=1"
						, mSession.getServerHost()
						, mSession.getPortInt()
						, mSession.getSid()
						, linkid
						, ext);
				return addr;
			}
		}
		return mURL;
	}

	/**
	 * Downloads one file into downloadFile through the controller, reporting progress to
	 * percentageListener; it returns 0 when the controller reports a positive result, -1 on
	 * failure or no network, and -9 without a controller.
	 */
	public int getFileFromServer(QCL_File downloadFile, String ext, String linkID, QCL_PercentageListener percentageListener, boolean overwrite) {
		// -1 is also what the caller sees when the network check fails, because this method does
		// not switch to -5.
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		if(mController != null){
			// Assigned before the request starts so a concurrent cancelGetFileFromServer reaches
			// this download's controller.
			mGetFileResultController = new QBW_CommandResultController();
			// The session is refetched with the download's own controller rather than through
			// checkSession.
			mSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(mGetFileResultController);
			int result = mController.getFileFromServer(mSession, mGetFileResultController, downloadFile, ext, linkID, percentageListener, overwrite);

			if(result > 0){
				mRet = 0;	//Success
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getFileFromServer() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}

	/**
	 * Returns true without checking when needCheckNetwork says mServer does not need it; otherwise
	 * it reports the device network state and, when asked, queues the no-network toast.
	 */
	private boolean checkNetworkAvailable(boolean bShowToast){
		if(!QBW_NetworkUtil.needCheckNetwork(mServer)){
			return true;
		}

		if(!QBW_NetworkUtil.networkIsAvailable(mContext)) {
			if(bShowToast){
				mNetworkStatusListener.sendInformation(R.string.noNetwork, Toast.LENGTH_LONG);
			}
			return false;
		}

		// A working network cancels a no-network toast still waiting in the handler queue, so a
		// stale toast does not appear after the connection is back.
		if(mHandler != null && mUpdateNetworkResults != null) {
			mHandler.removeCallbacks(mUpdateNetworkResults);
		}

		return true;
	}

	/**
	 * Same check without a toast; a null server falls back to mServer, and the given context is
	 * used instead of mContext.
	 */
	public boolean checkNetworkAvailable(Context activity, QCL_Server server) {
		QCL_Server tmpCheckServer = null;
		if(server == null){
			tmpCheckServer = mServer;
		}else {
			tmpCheckServer = server;
		}

		if(!QBW_NetworkUtil.needCheckNetwork(tmpCheckServer)){
			return true;
		}

		if(QBW_NetworkUtil.networkIsAvailable(activity) == false) {
			return false;
		}

		return true;
	}

	/**
	 * Has effect only on the download currently using mGetFileResultController.
	 */
	public void cancelGetFileFromServer(){
		if(mGetFileResultController != null){
			mGetFileResultController.cancel();
		}
	}

	/**
	 * Copies the server's host name and external address list into the caller's domainIPList; it
	 * returns 0 whenever a controller exists, even if no data came back, so the caller must
	 * inspect domainIPList itself.
	 */
	public int getDomainIPList(QCL_Session session, QCL_DomainIPList domainIPList, QBW_CommandResultController crc) {
		mRet = 0;
		long tSave = System.currentTimeMillis();

		if(mController != null){
			QTSHttpMusicAPIResult result = mController.getHostnameAndExternalIpAddress(session, crc);
			if (result != null && result.getResultData() != null) {
				QCL_DomainIPList returnDomainIPList = (QCL_DomainIPList)result.getResultData();
				domainIPList.setDomainIPList(returnDomainIPList);
			}
		}else{
			mRet = -9;
		}

		DebugLog.log("getDomainIPList() time: " + (System.currentTimeMillis() - tSave) + "ms ,result: " + mRet);

		return mRet;
	}

	/**
	 * Fetches one page of a top-level library list selected by flag, using countsPerReq and
	 * pageNumber for paging and the sort enums converted to server strings.
	 */
	public int getMusicList(QCL_AudioListInfo responseMusicList, int flag, int countsPerReq, int pageNumber, QtsMusicStationDefineValue.MusicSortingType sortingType, QtsMusicStationDefineValue.SortingDirection sortingDirection, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			mRet = -5;	//-5 network unavailable
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		mTotalSize = 0;
		if(mController != null){
			// Refreshes mSession before every request so the call uses the session the connection
			// helper currently holds.
			checkSession();
			String orderBy = QtsMusicStationUtil.transferMusicSortTypeIntToString(sortingType);
			String sort = QtsMusicStationUtil.transferSortDirectionIntToString(sortingDirection);

			QTSHttpMusicAPIResult result = null;

			switch(flag){

				// LIST_MODE_NONE and every flag without a case leave result null, so the method
				// returns -1.
				case LIST_MODE_NONE:
				default:
					DebugLog.logE("Get music list invalid type mode");
					break;

				case LIST_MODE_ARTIST:
					result = mController.getArtistList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_ALBUM:
					result = mController.getAlbumList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_GENRE:
					result = mController.getGenreList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_SONG:
					result = mController.getSongList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_RECENT_NEW:
					result = mController.getRecentNewList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_MY_FAVORITE:
					result = mController.getMyFavorite(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_FREQUENTELY_PLAY:
					result = mController.getFrequentelyPlay(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_TRASH_CAN:
					result = mController.getTrashCan(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_PRIVATE_COLLECTION:
					result = mController.getPrivateCollection(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_FOLDER:
					result = mController.getFolderList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_QSYNC:
					result = mController.getQsync(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_QSYNC_FOLDER:
					result = mController.getQsyncFolderList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;
				case LIST_MODE_PRIVATE_COLLECTION_FOLDER:
					result = mController.getPrivateCollectionFolderList(mSession, crc, countsPerReq, pageNumber, orderBy, sort);
					break;



			}

			// Success needs non-null result data; a server reply without data keeps the -1 set at
			// the start.
			if (result != null &&  result.getResultData() != null) {
				QCL_AudioListInfo tmpAudioList = (QCL_AudioListInfo)result.getResultData();
				if(tmpAudioList != null){
					if(responseMusicList != null){
						responseMusicList.setAudioEntryList(tmpAudioList.getAudioEntryList());
						responseMusicList.setTotalCounts(tmpAudioList.getTotalCounts());
						responseMusicList.setCurPage(tmpAudioList.getCurPage());
						responseMusicList.setPageSize(tmpAudioList.getPageSize());
					}
					// mTotalSize is updated even when the caller passed no responseMusicList.
					mTotalSize = tmpAudioList.getTotalCounts();
					mRet = 0;	//Success
				}
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getMusicList() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}


	/**
	 * Fetches a fixed spotlight list selected by flag; these calls take no paging arguments, so
	 * countsPerReq is only recorded as the page size.
	 */
	public int getSpotlightMusicList(QCL_AudioListInfo responseMusicList, int flag, int countsPerReq, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			mRet = -5;	//-5 network unavailable
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		mTotalSize = 0;
		if(mController != null){
			checkSession();

			QTSHttpMusicAPIResult result = null;

			// Only the five LIST_MODE_SPOTLIGHT_ values reach the controller; any other flag
			// leaves result null and returns -1.
			switch(flag){

				case LIST_MODE_SPOTLIGHT_RANDOM_100:
					result = mController.getSpotlightRandom100List(mSession, crc);
					break;
				case LIST_MODE_SPOTLIGHT_LAST_IMPORT:
					result = mController.getSpotlightLastImportList(mSession, crc);
					break;
				case LIST_MODE_SPOTLIGHT_MOST_PLAYED:
					result = mController.getSpotlightMostPlayedList(mSession, crc);
					break;
				case LIST_MODE_SPOTLIGHT_TOP_RATING:
					result = mController.getSpotlightTopRatingList(mSession, crc);
					break;
				case LIST_MODE_SPOTLIGHT_NEVER_PLAY:
					result = mController.getSpotlightNeverPlayList(mSession, crc);
					break;
				default:
					DebugLog.logE("Get music list invalid type mode");
					break;
			}

			if (result != null &&  result.getResultData() != null) {
				QCL_AudioListInfo tmpAudioList = (QCL_AudioListInfo)result.getResultData();
				if(tmpAudioList != null){
					if(responseMusicList != null){
						responseMusicList.setAudioEntryList(tmpAudioList.getAudioEntryList());
						if(tmpAudioList.getAudioEntryList() != null){
							// The total is the number of entries actually returned; for example,
							// 100 entries give a total of 100, and a null entry list leaves the
							// caller's previous total in place.
							responseMusicList.setTotalCounts(tmpAudioList.getAudioEntryList().size());
						}
						responseMusicList.setPageSize(countsPerReq);
						// mTotalSize changes here only when responseMusicList is given; otherwise
						// it stays at the 0 set above.
						mTotalSize = responseMusicList.getTotalCounts();
					}
					mRet = 0;	//Success
				}
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getMusicList() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}

	/**
	 * Fetches countsPerReq random artists, albums, genres or songs; the network check shows no
	 * toast and a down network returns -1, not -5.
	 */
	public int getRandomList(QCL_AudioListInfo responseMusicList, int flag, final int countsPerReq, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(false)){
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		if(mController != null){
			checkSession();
			QTSHttpMusicAPIResult result = null;

			switch(flag){

				case LIST_MODE_NONE:
				default:
					DebugLog.logE("Get random listinvalid type mode");
					break;

				case LIST_MODE_ARTIST:
					result = mController.getRandomArtists(mSession, crc, countsPerReq);
					break;
				case LIST_MODE_ALBUM:
					result = mController.getRandomAlbums(mSession, crc, countsPerReq);
					break;
				case LIST_MODE_GENRE:
					result = mController.getRandomGenre(mSession, crc, countsPerReq);
					break;
				case LIST_MODE_SONG:
					result = mController.getRandomSongList(mSession, crc, countsPerReq);
					break;
			}

			if (result != null &&  result.getResultData() != null) {
				QCL_AudioListInfo tmpAudioList = (QCL_AudioListInfo)result.getResultData();
				if(tmpAudioList != null){
					if(responseMusicList != null){
						responseMusicList.setAudioEntryList(tmpAudioList.getAudioEntryList());
						// When the server reports a total of 0 but sends entries, the entry count
						// is used instead: 0 reported with 25 entries gives 25; if both are zero,
						// the caller's previous total is left as it was.
						if(tmpAudioList.getTotalCounts() == 0){
							if(tmpAudioList.getAudioEntryList() != null && tmpAudioList.getAudioEntryList().size() > 0){
								responseMusicList.setTotalCounts(tmpAudioList.getAudioEntryList().size());
							}
						}else{
							responseMusicList.setTotalCounts(tmpAudioList.getTotalCounts());
						}
						responseMusicList.setCurPage(tmpAudioList.getCurPage());
						responseMusicList.setPageSize(tmpAudioList.getPageSize());
					}
					mRet = 0;	//Success
				}
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getRandomList() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}

	/**
	 * Fetches playlists of one kind, or a merged public-plus-user list for
	 * LIST_MODE_PLAYLIST_COMBINE, collecting entries into a local list before writing them to the
	 * caller.
	 */
	public int getPlaylist(QCL_AudioListInfo responseMusicList, int flag, int countsPerReq, int pageNumber, QtsMusicStationDefineValue.MusicSortingType sortingType, QtsMusicStationDefineValue.SortingDirection sortingDirection, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			mRet = -5;	//-5 network unavailable
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		if(mController != null){
			String orderBy = QtsMusicStationUtil.transferMusicSortTypeIntToString(sortingType);
			String sort = QtsMusicStationUtil.transferSortDirectionIntToString(sortingDirection);

			QTSHttpMusicAPIResult result = null;
			QCL_AudioListInfo tmpAudioList = null;
			checkSession();

			// Accumulates entries across the one or two requests a mode may need; TotalCounts,
			// pageNumber and countsPerReq are overwritten from the server reply where a branch
			// reads them.
			ArrayList<QCL_AudioEntry> list = new ArrayList<>();
			int TotalCounts = 0;

			switch(flag){

				case LIST_MODE_SMART_PLAYLIST:
					// Smart playlists are requested only when checkAPPVersionSupport with level 0
					// returns 1; otherwise the method logs and returns -1.
					if(MusicCommonResource.checkAPPVersionSupport(QmediaShareResource.getSingletonObject().getQMediaAPI(),mSession,0) == 1){
						result = mController.getPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort, true);

						if (result != null &&  result.getResultData() != null) {
							tmpAudioList = (QCL_AudioListInfo)result.getResultData();
							if(tmpAudioList != null){
								if(responseMusicList != null){
									if(tmpAudioList.getAudioEntryList() != null){
										list.addAll(tmpAudioList.getAudioEntryList());
									}
									TotalCounts = tmpAudioList.getTotalCounts();
									pageNumber = tmpAudioList.getCurPage();
									countsPerReq = tmpAudioList.getPageSize();
								}
								mRet = 0;	//Success
							}
						}
					}else{
						DebugLog.logE("Get play listthis firmware doesn't support smart playlist");
					}
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					// With the same support check passing, one combined playlist call is used;
					// otherwise the public and user lists are fetched separately and merged.
					if(MusicCommonResource.checkAPPVersionSupport(QmediaShareResource.getSingletonObject().getQMediaAPI(),mSession,0) == 1){
						result = mController.getPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort);

						if (result != null &&  result.getResultData() != null) {
							tmpAudioList = (QCL_AudioListInfo)result.getResultData();
							if(tmpAudioList != null){
								if(responseMusicList != null){
									if(tmpAudioList.getAudioEntryList() != null){
										list.addAll(tmpAudioList.getAudioEntryList());
									}
									TotalCounts = tmpAudioList.getTotalCounts();
									pageNumber = tmpAudioList.getCurPage();
									countsPerReq = tmpAudioList.getPageSize();
								}
								mRet = 0;	//Success
							}
						}
					}else{
						// In this fallback both requests use the caller's page number and page
						// size, and those arguments are reported back unchanged because neither
						// reply's page values are read.
						result = mController.getPublicPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort);
						if (result != null &&  result.getResultData() != null) {
							tmpAudioList = (QCL_AudioListInfo)result.getResultData();
							if(tmpAudioList != null){
								if(responseMusicList != null){
									if(tmpAudioList.getAudioEntryList() != null){
										list.addAll(tmpAudioList.getAudioEntryList());
									}
									TotalCounts = tmpAudioList.getTotalCounts();
								}
								mRet = 0;	//Success
							}
						}

						// Public entries come first, then user entries; mRet becomes 0 if either
						// request returned data.
						result = mController.getUserPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort);
						if (result != null &&  result.getResultData() != null) {
							tmpAudioList = (QCL_AudioListInfo)result.getResultData();
							if(tmpAudioList != null){
								if(responseMusicList != null){
									if(tmpAudioList.getAudioEntryList() != null){
										list.addAll(tmpAudioList.getAudioEntryList());
									}
									// Totals are summed: 3 public playlists plus 5 user playlists
									// give a total of 8.
									TotalCounts += tmpAudioList.getTotalCounts();
								}
								mRet = 0;	//Success
							}
						}

					}
					break;
				case LIST_MODE_PLAYLIST_USER:
					result = mController.getUserPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort);
					if (result != null &&  result.getResultData() != null) {
						tmpAudioList = (QCL_AudioListInfo)result.getResultData();
						if(tmpAudioList != null){
							if(responseMusicList != null){
								if(tmpAudioList.getAudioEntryList() != null){
									list.addAll(tmpAudioList.getAudioEntryList());
								}
								TotalCounts = tmpAudioList.getTotalCounts();
								pageNumber = tmpAudioList.getCurPage();
								countsPerReq = tmpAudioList.getPageSize();
							}
							mRet = 0;	//Success
						}
					}
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.getPublicPlaylist(mSession, crc, pageNumber, countsPerReq, orderBy, sort);
					if (result != null &&  result.getResultData() != null) {
						tmpAudioList = (QCL_AudioListInfo)result.getResultData();
						if(tmpAudioList != null){
							if(responseMusicList != null){
								if(tmpAudioList.getAudioEntryList() != null){
									list.addAll(tmpAudioList.getAudioEntryList());
								}
								TotalCounts = tmpAudioList.getTotalCounts();
								pageNumber = tmpAudioList.getCurPage();
								countsPerReq = tmpAudioList.getPageSize();
							}
							mRet = 0;	//Success
						}
					}
					break;
				default:
					DebugLog.logE("Get play listinvalid type mode");
					break;

			}

			// The caller's object is written only when at least one entry came back, so an empty
			// but successful reply returns 0 and leaves responseMusicList untouched.
			if(list.size() > 0){
				if(responseMusicList != null){
					responseMusicList.setAudioEntryList(list);
					responseMusicList.setTotalCounts(TotalCounts);
					responseMusicList.setCurPage(pageNumber);
					responseMusicList.setPageSize(countsPerReq);
				}
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getPlaylist() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}


	/**
	 * Fetches the entries inside one artist, album, genre or folder identified by entryId, with
	 * paging and sorting.
	 */
	public int getSpecificList(QCL_AudioListInfo responseMusicList, String entryId, int flag, int countsPerReq, int pageNumber, QtsMusicStationDefineValue.MusicSortingType sortingType, QtsMusicStationDefineValue.SortingDirection sortingDirection, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			mRet = -5;	//-5 network unavailable
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		mTotalSize = 0;
		if(mController != null){
			String orderBy = QtsMusicStationUtil.transferMusicSortTypeIntToString(sortingType);
			String sort = QtsMusicStationUtil.transferSortDirectionIntToString(sortingDirection);
			checkSession();

			QTSHttpMusicAPIResult result = null;
			// Stays empty when there is no session, and that empty string is then compared as the
			// firmware version below.
			String firmwarVersion = "";
			if(mSession != null){
				firmwarVersion = mSession.getServer().getFWversion();
			}

			switch(flag){

				case LIST_MODE_ARTIST_INSIDE:
					// When compareNASFWversion for "4.1.1" against the session firmware returns 0
					// or more, the server order is kept; otherwise the entries are re-sorted by
					// track number after the reply arrives.
					if(QCL_FirmwareParserUtil.compareNASFWversion("4.1.1",firmwarVersion) >= 0){
						mSortByTrack = false;
					}else {
						mSortByTrack = true;
					}
					result = mController.getArtistDetailInfoList(mSession, crc, entryId, countsPerReq, pageNumber, orderBy, sort);
					break;

				case LIST_MODE_ALBUM_INSIDE:
					if(QCL_FirmwareParserUtil.compareNASFWversion("4.1.1",firmwarVersion) >= 0){
						mSortByTrack = false;
					}else {
						mSortByTrack = true;
					}
					result = mController.getAlbumDetailInfoList(mSession, crc, entryId, countsPerReq, pageNumber, orderBy, sort);
					break;

				case LIST_MODE_GENRE_INSIDE:
					// Genre and folder contents are never re-sorted by track.
					mSortByTrack = false;
					result = mController.getGenreDetailInfoList(mSession, crc, entryId, countsPerReq, pageNumber, orderBy, sort);
					break;

				case LIST_MODE_FOLDER:
					mSortByTrack = false;
					result = mController.getFolderDetailInfoList(mSession, crc, entryId, countsPerReq, pageNumber, orderBy, sort);
					break;

				// Any other flag leaves result null, the method returns -1, and mSortByTrack keeps
				// its previous value.
				case LIST_MODE_NONE:
				default:
					DebugLog.logE("Get specific listinvalid type mode");
					break;
			}

			if (result != null &&  result.getResultData() != null) {
				QCL_AudioListInfo tmpAudioList = (QCL_AudioListInfo)result.getResultData();
				if(tmpAudioList != null){
					if(responseMusicList != null){
						responseMusicList.setAudioEntryList(tmpAudioList.getAudioEntryList());
						responseMusicList.setTotalCounts(tmpAudioList.getTotalCounts());
						responseMusicList.setCurPage(tmpAudioList.getCurPage());
						responseMusicList.setPageSize(tmpAudioList.getPageSize());
					}
					mTotalSize = tmpAudioList.getTotalCounts();

					if(mSortByTrack && responseMusicList != null){
						// Sorts in place the list now held by the caller's object.
						Collections.sort(responseMusicList.getAudioEntryList(), new MusicCommonResource.TrackNumberComparator());
					}
				}
				// Success is set as soon as result data exists, independent of whether a caller
				// list was given.
				mRet = 0;	//Success
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getSpecificList() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;

	}

	/**
	 * Fetches the tracks of one playlist; the two inside modes share getPlaylistDetail, while the
	 * user and public modes use their own detail calls.
	 */
	public int getSpecificPlaylist(QCL_AudioListInfo responseMusicList, String playlistID, int playlistType, int countsPerReq, int pageNumber, boolean bNeedFilter, QtsMusicStationDefineValue.MusicSortingType sortingType, QtsMusicStationDefineValue.SortingDirection sortingDirection, QBW_CommandResultController crc) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			mRet = -5;	//-5 network unavailable
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		mTotalSize = 0;
		if(mController != null){
			String orderBy = QtsMusicStationUtil.transferMusicSortTypeIntToString(sortingType);
			String sort = QtsMusicStationUtil.transferSortDirectionIntToString(sortingDirection);
			checkSession();

			QTSHttpMusicAPIResult result = null;

			switch(playlistType){

				case LIST_MODE_SMART_PLAYLIST_INSIDE:
				case LIST_MODE_PLAYLIST_INSIDE:
					result = mController.getPlaylistDetail(mSession, crc, playlistID, countsPerReq, pageNumber, orderBy, sort);
					break;

				case LIST_MODE_PLAYLIST_USER:
					result = mController.getUserPlaylistDetail(mSession, crc, playlistID, countsPerReq, pageNumber, orderBy, sort);
					break;

				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.getPublicPlaylistDetail(mSession, crc, playlistID, countsPerReq, pageNumber, orderBy, sort);
					break;

				default:
					DebugLog.logE("Get specific play listinvalid type mode");
					break;
			}

			if (result != null &&  result.getResultData() != null) {
				QCL_AudioListInfo tmpAudioList = (QCL_AudioListInfo)result.getResultData();
				if(tmpAudioList != null){
					ArrayList<QCL_AudioEntry> list = new ArrayList<>();
					if(tmpAudioList.getAudioEntryList() != null){
						// Copies entries into a new list, skipping radio entries when bNeedFilter
						// is set and remote mode is off.
						for(QCL_AudioEntry entry: tmpAudioList.getAudioEntryList()){
							String fileType = entry.getFileType();
							if( bNeedFilter &&
								fileType != null &&
								fileType.equals("radio") &&
								mIsMusicRemoteMode == false ) {
								continue;
							}
							list.add(entry);
						}
					}
					// The total stays the server's count even after filtering: a reply with a
					// total of 10 and 2 radio entries yields 8 entries with a total of 10.
					mTotalSize = tmpAudioList.getTotalCounts();

					if(responseMusicList != null){
						responseMusicList.setCurPage(tmpAudioList.getCurPage());
						responseMusicList.setPageSize(tmpAudioList.getPageSize());
						responseMusicList.setTotalCounts(mTotalSize);
						responseMusicList.setAudioEntryList(list);
					}
				}
				mRet = 0;	//Success
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getSpecificPlaylist() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;

	}


	/**
	 * Searches songs by keyword using the shared mCommandResultController, so the search cannot be
	 * cancelled through a caller's controller; a down network returns -1.
	 */
	public int getSearchSongList(final QCL_AudioListInfo responseMusicList, int countsPerReq, int pageNumber, String searchKeyword, QtsMusicStationDefineValue.SortingDirection sortingDirection) {
		mRet = -1;	//-1 failed

		if(!checkNetworkAvailable(true)){
			return mRet;
		}

		long tSave = System.currentTimeMillis();

		if(mController != null){

			QTSHttpMusicAPIResult result = null;
			checkSession();

			// When checkAPPVersionSupport at level 12 returns 1, an advanced search filters on the
			// title and sorts by "Title" in the requested direction; otherwise the older keyword
			// search over SEARCH_ALL is used and sortingDirection is ignored.
			if(MusicCommonResource.checkAPPVersionSupport(QmediaShareResource.getSingletonObject().getQMediaAPI(),mSession,12) == 1){
				SmartPlaylistConfig config = new SmartPlaylistConfig();
				config.setTitleFilter(searchKeyword);
				String sortingDirectionStr = QtsMusicStationUtil.transferSortDirectionIntToString(sortingDirection);
				result = mController.getAdvanceSearchList(mSession, mCommandResultController, countsPerReq, pageNumber, "Title", sortingDirectionStr, config);
			}else{
				result = mController.getSearchSongList(mSession, mCommandResultController, countsPerReq, pageNumber, searchKeyword, SEARCH_ALL);
			}


			if (result != null && result.getResultData() != null) {
				QCL_AudioListInfo tmpList = (QCL_AudioListInfo) result.getResultData();
				if(tmpList != null){
					if(responseMusicList != null){
						responseMusicList.setAudioEntryList(tmpList.getAudioEntryList());
						// Same total fallback as getRandomList: a reported total of 0 with entries
						// present is replaced by the entry count.
						if(tmpList.getTotalCounts() == 0){
							if(tmpList.getAudioEntryList() != null && tmpList.getAudioEntryList().size() > 0){
								responseMusicList.setTotalCounts(tmpList.getAudioEntryList().size());
							}
						}else{
							responseMusicList.setTotalCounts(tmpList.getTotalCounts());
						}
						responseMusicList.setCurPage(tmpList.getCurPage());
						responseMusicList.setPageSize(tmpList.getPageSize());
					}
					mRet = 0;	//Success
				}
			}

		}else{
			mRet = -9;
		}

		DebugLog.log("getSearchSongList() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + mRet);
		return mRet;
	}

	/**
	 * Returns null when the network is down (a toast is queued), when there is no controller, or
	 * when the controller call throws.
	 */
	public Bitmap getAudioCover(String thumbnailPath, QBW_CommandResultController crc, boolean bOriginalSize, String filename) {

		Bitmap mTagImage = null;

		if(checkNetworkAvailable(true)){

			if(mController != null){
				checkSession();
				try {
					mTagImage = mController.getAudioCover(mSession, crc, thumbnailPath, bOriginalSize, filename);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		return mTagImage;
	}



	/**
	 * Tries each candidate address from authInfo in order and returns the session built for the
	 * first one that reaches updateLoginSuccessInfo; on every failure path it returns an empty
	 * QCL_Session and leaves the reason as an error code in crc.
	 */
	public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController crc) {

		// Returned unchanged on every failure, so callers tell success apart by the session's
		// contents and crc's error code.
		QCL_Session tempSession = new QCL_Session();

		VlinkController1_1 vlinkController = authInfo.getVlinkController();
		QCL_Server server = authInfo.getServer();
		QBW_LoginStatusListener loginStatusListener = authInfo.getLoginStatusListener();

		HashMap<String, String>		sessionMap = new HashMap<String,String>();

		try {
			DebugLog.log("QNAP----login() server.getFWversion():" + server.getFWversion());
			server.getFWversion().equals("");

			// Entries are skipped with continue when empty, already tried, or a tunnel attempt
			// fails with code 103; any entry that reaches the end of the body returns, so later
			// entries are not tried.
			for(QCL_IPInfoItem cTmpIPInfoItem: authInfo.getIPInfoList()){
				// Cancellation is checked between each slow step, so a cancelled login returns the
				// empty session without touching the server record.
				if(isCommandResultCanceled(crc)){
					return tempSession;
				}

				// Lower-cased so the comparisons with the cloud-link address names below do not
				// depend on case.
				String sConnectAddr = cTmpIPInfoItem.getAddress().toLowerCase();
				if(TextUtils.isEmpty(sConnectAddr)){
					continue;
				}
				int connectType = cTmpIPInfoItem.getConnectIPType();
				DebugLog.log("QNAP----login() connectAddr:" + sConnectAddr);
				DebugLog.log("QNAP----login() connectType:" + connectType);

				String sConnectPort = cTmpIPInfoItem.getPort();
				// A port below 1 falls back to the server's configured port; a port that is not
				// numeric throws NumberFormatException, which the outer catch turns into error
				// code 2.
				if(Integer.parseInt(sConnectPort) < 1){
					sConnectPort = server.getPort();
				}

				// Login method stored with the session: a cloud-link entry with connect type 5
				// gets 6, a cloud-link entry of any other type keeps 5, and any other address gets
				// 0.
				int iMetodType = 5;
				// An address already tried for this server is skipped and continueLogin is
				// flagged, unless the entry is marked as a one-try entry or its connect type is 5.
				if(cTmpIPInfoItem.getOneTry() == false && server.isAlreadyTry(sConnectAddr, sConnectPort)){
					if(connectType != 5){
						crc.setContinueLogin(true);
						continue;
					}
				}

				boolean bCloudLink = sConnectAddr.equals("my_qnap_cloud_link") || sConnectAddr.equals("my_qnap_cloud_link_retry");

				if(loginStatusListener != null){
					// The retry name is shown as the plain cloud-link name, and debug builds show
					// tunnel text instead.
					String sDisplayAddr = sConnectAddr.equals("my_qnap_cloud_link_retry") ? "my_qnap_cloud_link" : sConnectAddr;
					if(DebugLog.getEnable() && bCloudLink){
						sDisplayAddr = "127.0.0.1 : prepare port mapping(" + "Retry" + ")";
					}
					loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(sDisplayAddr));
				}
				if(crc != null && crc.isCancelled()){
					return tempSession;
				}

				// Cloud link entries are reached through the local tunnel
				if(bCloudLink){
					if(connectType == 5){
						iMetodType = 6;
					}
					// Cloud-link entries are connected through the local tunnel, so the address
					// becomes TUTK_TUNNEL_HOST while the entry's port is kept.
					sConnectAddr = TUTK_TUNNEL_HOST;
				}else{
					iMetodType = 0;
				}
				if(loginStatusListener != null && DebugLog.getEnable()){
					loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(sConnectAddr) + ":" + sConnectPort);
				}

				if(isCommandResultCanceled(crc)){
					return tempSession;
				}

				// Through the tunnel, the client's public address from the cloud connection info
				// is handed to the controller; for other addresses it is empty, which replaces any
				// value left from an earlier attempt.
				String strExternalIP = "";
				if(sConnectAddr.equalsIgnoreCase(TUTK_TUNNEL_HOST)
				   && vlinkController != null
				   && vlinkController.getCloudDeviceConnectionInfo() != null){
					strExternalIP = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
				}

				// A known firmware that fails validNASFWversion against "4.0.0" ends the login
				// with error code 11; an unknown firmware skips this check.
				if(TextUtils.isEmpty(server.getFWversion()) == false && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion()) == false){
					if(crc != null){
						crc.setErrorCode(11);
					}
					DebugLog.log("====Login fail LOGIN_QMUSIC_FW_LIMIT===");
					return tempSession;
				}

				// set new request
				QTSHttpMusicAPIResult responseAPIResult = null;

				// Stays "-1" unless an authentication result supplies a status.
				String status = "-1";

				DebugLog.log("==== setRequest start ==");
				DebugLog.log("Authentication connectAddr: "+ sConnectAddr + " port: " + sConnectPort);
				if (!sConnectAddr.equals("")){
					// 30 seconds for direct addresses and 120 seconds through the tunnel.
					int ConnectTimeout = 30000;
					if(sConnectAddr.equals(TUTK_TUNNEL_HOST)){
						ConnectTimeout = 120000;
					}

					QtsHttpSystem qtsHttpSystem = null;
					mController.setXForwardIp(strExternalIP);

					// When a QtsHttpServer is registered for this server's unique id, its system
					// sid is passed to the controller before authenticating; a failure to open it
					// is only logged.
					QtsHttpServer qtsHttpServer = QmediaShareResource.getQtsHttpServerMap(server.getUniqueID());
					if (qtsHttpServer != null) {
						try {
							qtsHttpSystem = (QtsHttpSystem) qtsHttpServer.openSystem();
						} catch (Exception e) {
							DebugLog.log("(robin) qdkSystem is null!!");
						}
					}
					if (qtsHttpSystem != null) {
						mController.setSystemSid(qtsHttpSystem.getSid());
					}

					// The address is resolved with transferHostNameToIP before the request.
					responseAPIResult = mController.Authentication(QCL_BoxServerUtil.transferHostNameToIP(sConnectAddr), sConnectPort, server, ConnectTimeout, crc);


					if(crc != null){
						DebugLog.log("Authentication ErrorCode: " + crc.getErrorCode());
					}
					// Code 102 on a server with SSL "1" is rewritten to 41 and ends the login,
					// with the address recorded.
					if(crc.getErrorCode() == 102){
						if(server.getSSL().equals("1")){
							crc.setErrorCode(41);
							crc.setLastConnectionIP(sConnectAddr);
							return tempSession;
						}
					}
					// Code 103 removes the address from the tried list so it can be attempted
					// again later; through the tunnel the loop moves on, while for other addresses
					// processing continues below.
					if(crc.getErrorCode() == 103){
						server.removeAlreadyTryAddress(cTmpIPInfoItem.getAddress());
						if(sConnectAddr.equals(TUTK_TUNNEL_HOST)) {
							continue;
						}
					}else if(crc.getErrorCode() == 112){
						DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException" );
						crc.setErrorCode(129);
						crc.setLastConnectionIP(sConnectAddr);
						return tempSession;
					}else if (crc.getErrorCode() == 97
							|| crc.getErrorCode() == 91) {
						crc.setErrorCode(116);
						crc.setLastConnectionIP(sConnectAddr);
						crc.setLastConnectionPort(sConnectPort);
						return tempSession;
					}

					if(responseAPIResult != null) {
						boolean bGetSuccess = false;
						// Code 81 means the result data holds an AuthLoginResultInfo, whose status
						// is read here.
						if(crc.getErrorCode() == 81){
							mAuthLoginResultInfo = (AuthLoginResultInfo) responseAPIResult.getResultData();
							status = mAuthLoginResultInfo.getStatus();
						}else if (isLoginErrorCase(tempSession, sConnectAddr, sConnectPort,  server, responseAPIResult, crc) == true) {
							// Code 63 starts a retry loop: up to 45 more authentication calls
							// spaced 2 seconds apart, about 90 seconds plus request time, stopping
							// early on code 81 or cancellation; these retries send the address
							// without transferHostNameToIP.
							if(crc.getErrorCode() == 63){
								DebugLog.log("LOGIN_WAITING_STATION_ENABLE");
								// Retry while the station is being enabled
								int count = 0;
								while(count < 45){
									if(isCommandResultCanceled(crc)){
										return tempSession;
									}
									responseAPIResult = mController.Authentication(sConnectAddr, sConnectPort, server, ConnectTimeout, crc);
									if(crc.getErrorCode() == 81){
										bGetSuccess = true;
										break;
									}
									if(isCommandResultCanceled(crc)){
										return tempSession;
									}
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									count++;
								}

								// Retries used up without code 81 leave error code 20.
								if(bGetSuccess == false && crc != null){
									crc.setErrorCode(20);
								}
							}

							// A failed attempt that was not recovered by the retries ends the
							// login.
							if(bGetSuccess == false){
								return tempSession;
							}
						}

						if(crc.getErrorCode() != 81){
							if(isCommandResultCanceled(crc)){
								return tempSession;
							}
						}else if(bGetSuccess){
							mAuthLoginResultInfo = (AuthLoginResultInfo) responseAPIResult.getResultData();
							status = mAuthLoginResultInfo.getStatus();
						}
					}

				}

				DebugLog.log("==== setRequest end ==");

				// The server's stored details are passed on so updateLoginSuccessInfo can fall
				// back to the login reply when any of them is empty.
				String strFWVersion = server.getFWversion();
				String strModelname = server.getModelName();
				String strModelDisplayName = server.getDisplayModelName();
				String strNasCuid = server.getCuid();

				return updateLoginSuccessInfo(responseAPIResult, status, strFWVersion, strModelname, strModelDisplayName,strNasCuid,server, tempSession, sConnectAddr, sConnectPort, iMetodType, vlinkController, false, cTmpIPInfoItem, crc);

			}
		} catch (Exception e) {
			DebugLog.logE(e.toString());
			if(crc != null && !crc.isCancelled()){
				crc.setErrorCode(2);
				crc.setContinueLogin(false);
			}
			if(loginStatusListener != null){
				loginStatusListener.sendInformation("Login progress encounter unknow exception");
			}
		}

		return tempSession;
	}

	/**
	 * Decides whether an authentication reply is a failure that should end the login, and on
	 * failure records the address and port in crc.
	 */
	private boolean isLoginErrorCase(QCL_Session session, String sConnectAddr, String sConnectPort, QCL_Server server, QTSHttpMusicAPIResult responseAPIResult, QBW_CommandResultController crc){
		boolean isError = false;

		// Code 102 on an SSL server and codes 84 and 103 are treated as not failed here, because
		// login handles them itself.
		if(crc.getErrorCode() == 102 && server.getSSL().equals("1")){
		}else if (crc.getErrorCode() == 84 || crc.getErrorCode() == 103){
		}else if(crc != null && crc.getErrorCode() == 11) {
			DebugLog.log("====Login Failed NAS FW limited===");
			isError = true;
		}else if(crc != null && crc.getErrorCode() == 37) {
			DebugLog.log("====Login Failed Station not install===");
			isError = true;
		}else if(crc != null && crc.getErrorCode() == 91) {
			// For code 91 the result data is read as a String, and only the two offline messages
			// turn the reply into a failure, with the code rewritten to 116.
			String strResult = (String) responseAPIResult.getResultData();
			if(strResult.contains("The service is not enabled.") || strResult.contains("Music Station is currently offline.")){
				crc.setErrorCode(116);
				DebugLog.log("====Login Failed Station not enable===");
				isError = true;
			}
		} else if(crc.getErrorCode() == 97
			  	  || (server.getSSL().equals("1") && crc.getErrorCode() == 88)){

			isError = true;

		}

		if(isError){
			crc.setLastConnectionIP(sConnectAddr);
			crc.setLastConnectionPort(sConnectPort);
		}

		return isError;
	}

	/**
	 * Needs both a controller and a held session, otherwise it returns false with error code 82;
	 * it logs out the session argument but, on success, removes mSession from the session manager.
	 */
	public boolean logout(QCL_Session session, QBW_CommandResultController crc) {
		long tSave = System.currentTimeMillis();

		boolean isSuccess=true;

		if(mController != null && mSession != null){
			// Locks on the held session so that it is not logged out and removed twice at the same
			// time.
			synchronized(mSession){
				isSuccess = mController.logout(session, crc);
				if (isSuccess == true) {
					QBW_SessionManager.getSingletonObject().removeSession(mSession);
				}
			}
		}else{
			isSuccess = false;
			if(crc != null){
				crc.setErrorCode(82);
			}
		}

		DebugLog.log("logout() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + isSuccess);
		return isSuccess;

	}

	/**
	 * Asks the server whether the session's sid is still valid; without a controller it returns
	 * false with error code 82.
	 */
	public boolean verify(QCL_Session session, QBW_CommandResultController crc) {
		DebugLog.log("QNAP----verify()");
		long tSave = System.currentTimeMillis();
		boolean isValid = false;

		if(mController != null){
			isValid = mController.verifySIDValid(session, crc);
		}else{
			isValid = false;
			if(crc != null){
				crc.setErrorCode(82);
			}
		}

		DebugLog.log("verify() time: " + (System.currentTimeMillis()-tSave) + "ms ,result: " + isValid);

		return isValid;

	}

	/**
	 * Returns -2 when there has been no login reply or its app version is null or empty; otherwise
	 * it returns compareAPPversion(appVersion, server app version).
	 */
	public int checkMusicAppVersion(String appVersion) {
		int iRet = -2;
		if(mAuthLoginResultInfo == null)
			return -2;

		String strNASVersion = mAuthLoginResultInfo.getAppVersion();

		if(strNASVersion != null){
			if(strNASVersion.equals("")){
				return -2;
			}else{
				return QCL_FirmwareParserUtil.compareAPPversion(appVersion, strNASVersion);
			}
		}else {
			iRet = -2;
		}

		return iRet;
	}

	/**
	 * Returns "" when there is no controller or no session after refreshing; the elapsed time is
	 * logged either way.
	 */
	public String getImagePathUri(String thumbnailPath, boolean bOriginalSize) {
		long tSave = System.currentTimeMillis();
		String result = "";
		if(mController != null){
			checkSession();
			if(mSession != null){
				result = mController.getImagePathUri(mSession, mCommandResultController, thumbnailPath, bOriginalSize);
			}
		}
		DebugLog.log("getImagePathUri() time: " + (System.currentTimeMillis()-tSave) + "ms");
		return result;
	}

	/**
	 * Interrupts any previous poster thread and starts one that posts mUpdateNetworkResults to
	 * mHandler; resId and duration are not used, since the runnable always shows
	 * R.string.noNetwork with LENGTH_LONG.
	 */
	class NetworkStatusListener implements StatusListener{
		@Override
		public void sendInformation(final int resId, final int duration) {
			if(mNetworkStatusThread != null){
				mNetworkStatusThread.interrupt();
			}
			mNetworkStatusThread = new Thread(){
				@Override
				public void run(){
					if( mHandler != null ) {
						mHandler.post(mUpdateNetworkResults);
					}
				}
			};
			mNetworkStatusThread.start();
		}
	}
	/**
	 * Kept as one instance so the private checkNetworkAvailable can remove it from the handler
	 * queue with removeCallbacks.
	 */
	final Runnable mUpdateNetworkResults = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(mContext, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Blocking fetch that replaces mSession with whatever the helper returns, including null,
	 * using the shared mCommandResultController.
	 */
	private void checkSession(){
		mSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(mCommandResultController);
	}

	/**
	 * Callback for queueing a user message given a string resource and a Toast duration.
	 */
	public interface StatusListener{
		void sendInformation(final int resId, final int duration);
	}

	/**
	 * Reads system information from the server with the given cancel controller, returning null
	 * when that throws.
	 */
	private QtsHttpSystem initSystemLoginWithoutSid(QtsHttpServer qtsHttpServer, QtsHttpCancelController cancelController){

		DebugLog.log("MusicStationAPI initSystemLoginWithoutSid()");

		try {
			return qtsHttpServer.getSystemInformation(cancelController);
		} catch (Exception e) {
			DebugLog.log("Exception e:" + e);
		}

		return null;
	}

	/**
	 * A null controller counts as not cancelled.
	 */
	private boolean isCommandResultCanceled(QBW_CommandResultController commandResultController){
		boolean isCanceled = false;
		if(commandResultController != null ){
			isCanceled = commandResultController.isCancelled();
		}
		return isCanceled;
	}

	/**
	 * Builds the logged-in session and updates the server record only when the reply's status
	 * parses to 1; otherwise it returns the tempSession it was given, which login passes in empty.
	 */
	private QCL_Session updateLoginSuccessInfo(QTSHttpMusicAPIResult responseAPIResult, String status,
			String fwVersion, String strModelname, String strModelDisplayName,String strNasCuid,QCL_Server server, QCL_Session tempSession, String connectAddr, String connectPort,
			int connectType, VlinkController1_1 vlinkController, boolean bSameNasConfirmSuccess, QCL_IPInfoItem currentIPInfoItem, QBW_CommandResultController commandResultController ){
		if (responseAPIResult != null && responseAPIResult.getResultData() != null) {
			mAuthLoginResultInfo = (AuthLoginResultInfo)responseAPIResult.getResultData();
			status = mAuthLoginResultInfo.getStatus();
			// A status that is not numeric throws NumberFormatException, which reaches login's
			// catch and becomes error code 2.
			if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 1) {
				DebugLog.log("====Login success  Integer.parseInt(status)==");
				boolean bIsAdmin = false;
				bIsAdmin    = mAuthLoginResultInfo.getIsAdmin().equals("1");
				String strNasSid = mAuthLoginResultInfo.getSid();
				String strNasUid = mAuthLoginResultInfo.getUserId();
				// Firmware, model name, display name and cuid each prefer the server's stored
				// value and fall back to the login reply only when the stored value is empty.
				String firmwareVersion = fwVersion;

				if(TextUtils.isEmpty(firmwareVersion) == true && TextUtils.isEmpty(mAuthLoginResultInfo.getBuiltinFirmwareVersion()) == false){
					firmwareVersion =  mAuthLoginResultInfo.getBuiltinFirmwareVersion();
				}
				String modelName = strModelname;

				if(TextUtils.isEmpty(modelName) == true && TextUtils.isEmpty(mAuthLoginResultInfo.getSystemModelName()) == false){
					modelName = mAuthLoginResultInfo.getSystemModelName();
				}

				String modelDisplayName = strModelDisplayName;

				if(TextUtils.isEmpty(modelDisplayName) == true && TextUtils.isEmpty(mAuthLoginResultInfo.getDisplayModelName()) == false){
					modelDisplayName = mAuthLoginResultInfo.getDisplayModelName();
				}

				String nasCuid = strNasCuid;

				if(TextUtils.isEmpty(nasCuid) == true && TextUtils.isEmpty(mAuthLoginResultInfo.getCuid()) == false){
					nasCuid = mAuthLoginResultInfo.getCuid();
				}


				DebugLog.log("login strNasCuid : " + nasCuid);
				DebugLog.log("login firmwareVersion : " + firmwareVersion);
				DebugLog.log("login modelName : " + modelName);
				DebugLog.log("login displayModelName : " + modelDisplayName);

				// Tries getIPAddress(true) first and falls back to getIPAddress(false) when the
				// result is empty.
				String localIP = QBW_NetworkUtil.getIPAddress(true);
				if(localIP.equals("")){
					localIP = QBW_NetworkUtil.getIPAddress(false);
				}

				tempSession = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), bIsAdmin, strNasSid, connectPort, server.getSSL(), firmwareVersion, localIP);

			    // The system sid of a registered QtsHttpServer, when one can be opened, is
			    // attached to the new session.
			    QtsHttpSystem qtsHttpSystem = null;
			    QtsHttpServer qtsHttpServer = QmediaShareResource.getQtsHttpServerMap(server.getUniqueID());
			    if (qtsHttpServer != null) {
			       try {
				            qtsHttpSystem = (QtsHttpSystem) qtsHttpServer.openSystem();
			       } catch (Exception e) {
			    	   DebugLog.log("(robin) qdkSystem is null!!");
			       }
			    }
			    if (qtsHttpSystem != null) {
			    	tempSession.setSystemSid(qtsHttpSystem.getSid());
			    }
			    tempSession.setConnectiveType(QBW_NetworkUtil.getConnectiveType());
				// Folder count: the reply's media folder count, else the number of '|'-separated
				// writable entries ("a|b|c" gives "3"; split drops trailing empty parts, so "a|b|"
				// gives "2"); a count of "0" or no data at all becomes "".
				String strMediaFolderCounts = mAuthLoginResultInfo.getMediaFolderCounts();
				if(TextUtils.isEmpty(strMediaFolderCounts)){
					String strWritable = mAuthLoginResultInfo.getWritable();
					if(TextUtils.isEmpty(strWritable) == false){
						strMediaFolderCounts = Integer.toString(strWritable.split("\\|").length);
					}else{
						strMediaFolderCounts = "";
					}
				}else if (strMediaFolderCounts.equals("0")) {
					strMediaFolderCounts = "";
				}
				DebugLog.log("ms folderCount: " + strMediaFolderCounts);

				tempSession.setPhotoShares(strMediaFolderCounts);

				tempSession.setIsToGoBox(false);

				// Marks the time of verification with the uptime clock, which does not advance
				// during deep sleep.
				tempSession.setVerifiedPeriod(SystemClock.uptimeMillis());

				tempSession.setLoginMethod(connectType);

				// A live cloud connection supplies the vlink id; otherwise the server's stored one
				// is used.
				if (vlinkController != null &&
				    vlinkController.getCloudDeviceConnectionInfo() != null)
					tempSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
				else
					tempSession.setVlinkId(server.getVlinkId());

				tempSession.setServerUserID(strNasUid);
				tempSession.setFirmwareVersion(firmwareVersion);
				tempSession.setNASAppVersion(mAuthLoginResultInfo.getAppVersion());
		    	// Stores the controller in the session under "MusicStation" so other code holding
		    	// the session can reach it.
		    	tempSession.setExtraInfo("MusicStation", mController);

				// The cuid is written back only when the server had none.
				if(TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(nasCuid)){
					server.setCuid(nasCuid);
				}

				DebugLog.log("====Login success  (bCheckMAC0Success == true)==");

				// Records the address, connect type and port that worked, so later logins and
				// connections on this server record use them.
				server.setLastConnectAddr(connectAddr);
				server.setLastConnectType(
						currentIPInfoItem != null ?
						currentIPInfoItem.getConnectIPType() : commandResultController.getLastConnectIPType());

				server.setLastConnectPort(connectPort);

				server.setFWversoin(firmwareVersion);

				server.setModelName(modelName);

				server.setDisplayModelName(modelDisplayName);

				server.setIsQGenie(false);


				// A display model name starting with the TAS prefix marks the server as a TV
				// remote server.
				if (modelDisplayName.startsWith(QCL_BoxServerUtil.TAS_DEVICE)){
					server.setTVRemoteServer(true);
				}

			    // Renames the server to the model display name only when it was found
			    // automatically on a TAS device and still has an empty or default name.
			    if (server.isTVRemoteByAuto() &&
			        QCL_BoxServerUtil.isTASDevice() &&
			    	(server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))){
			    	server.setName(modelDisplayName);
			    }

				// Each flag is true only when the reply field is exactly "1".
				server.setUserHome(mAuthLoginResultInfo.getHomes()!=null&&!mAuthLoginResultInfo.getHomes().equals("")&&mAuthLoginResultInfo.getHomes().equals("1"));
				server.setQsyncFolderEnable(mAuthLoginResultInfo.getQsync()!=null&&!mAuthLoginResultInfo.getQsync().equals("")&&mAuthLoginResultInfo.getQsync().equals("1"));
				server.setRecycle(mAuthLoginResultInfo.getRecycle()!=null&&!mAuthLoginResultInfo.getRecycle().equals("")&&mAuthLoginResultInfo.getRecycle().equals("1"));


				// If either internal port is unknown, both are taken from the cloud connection
				// info when one exists.
				if(server.getInternalHttpPort() <= 0 || server.getInternalHttpsPort() <= 0){
					if(vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null){
						server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
						server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
					}
				}

				if(server.getExternalHttpPort() <= 0 || server.getExternalHttpsPort() <= 0){
					if(vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null){
						server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
						server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
					}
				}

				// The system port is the internal HTTP port when known; otherwise, when the
				// firmware comparison against "4.0.0" is 0 or more and SSL is "0", it is the
				// connect port, except for connect types 4 and 5 or the tunnel, which use
				// SYSTEM_PORT_SSL_OFF. The failed flag is set whenever the internal port is
				// unknown.
				if(server.getInternalHttpPort() > 0){
					server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
				}else {
					if(QCL_FirmwareParserUtil.compareNASFWversion("4.0.0",firmwareVersion) >= 0){
						if(server.getSSL().equals("0")){

							if(currentIPInfoItem != null){
								if(currentIPInfoItem.getConnectIPType() != 4 &&
											currentIPInfoItem.getConnectIPType() != 5){
									server.setSystemPort(connectPort);
								}else{
									server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
								}
							}else {

								if(connectAddr.equals(TUTK_TUNNEL_HOST)) {
									server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
								}else{
									server.setSystemPort(connectPort);
								}
							}

						}
					}
					server.setSystemCmdProcessFailed(true);
				}

				// Same choice for the SSL system port, applied when SSL is "1" and using
				// SYSTEM_PORT_SSL_ON for connect types 4 and 5 or the tunnel.
				if(server.getInternalHttpsPort() > 0){
					server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
				}else {
					if(QCL_FirmwareParserUtil.compareNASFWversion("4.0.0",firmwareVersion) >= 0){
						if(server.getSSL().equals("1")){

							if(currentIPInfoItem != null){
								if(currentIPInfoItem.getConnectIPType() != 4 &&
											currentIPInfoItem.getConnectIPType() != 5){
									server.setSystemSSLPort(connectPort);
								}else{
									server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
								}
							}else {

								if(connectAddr.equals(TUTK_TUNNEL_HOST)) {
									server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
								}else{
									server.setSystemSSLPort(connectPort);
								}
							}

						}
					}
					server.setSystemCmdProcessFailed(true);
				}

				// Servers using SSL "1" get their unique id added to the certificate white list.
				if(server.getSSL().equals("1")){
					CertificateHelper.addWhiteList(server.getUniqueID());
				}

				// Clears the per-login lists kept on the server, such as the already-tried
				// addresses, before the server is attached to the new session.
				server.cleanLoginRelatedList();
				tempSession.setServer(server);

				// Error code 0 marks the login as successful for the caller.
				commandResultController.setErrorCode(0);
				DebugLog.log("QNAP----====Login SUCCESS===");
				DebugLog.log("QNAP----Login SUCCESS session serverHost:"+tempSession.getServerHost());

				// The new session also becomes the held session for every later request on this
				// instance.
				mSession = tempSession;	//update session

				return tempSession; // return if success
			}
		}
		return tempSession;
	}

}
