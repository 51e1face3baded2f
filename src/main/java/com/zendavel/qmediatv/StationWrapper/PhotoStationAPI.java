/*
 * Wraps Photo Station list requests. Each list method refreshes the session from the shared
 * connection helper, gets a PhotoStation object through that helper, and copies the server's reply
 * into a data holder the caller passes in, using set(). Every list method returns a status: 0 on
 * success, -1 when the call throws, and -2 when no PhotoStation is available. All list methods
 * except getAlbumListXML also return -2 when the session firmware fails the 4.0.0 check. Several
 * methods keep that status in the shared mRet field, so overlapping calls on one instance can
 * overwrite each other's result. updateServer fills mSession and mServer on a background thread,
 * while the static getDomainListEX fetches and parses a NAS access list on its own.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoListData;
import com.zendavel.qdk.qtshttp.photostation.PhotoLoginInfo;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoStationAPI {
    public static final String PHOTOSTAION_5_0_0 = "5.0.0";
    public static final int PER_PAGE_ITEM_NUM = 99;
    /**
     * Identifiers for the kind of photo list a caller is showing: NONE is 0, and the list modes
     * run from 1 to 8.
     */
    public static final int LIST_MODE_NONE = 0;

    public static final int LIST_MODE_RECENTLY_IMPORT = 1;
    public static final int LIST_MODE_RECENT_PHOTO_SHOOT = 2;
    public static final int LIST_MODE_SHARE_PHOTO = 3;
    public static final int LIST_MODE_PHOTO_FOLDER = 4;
    public static final int LIST_MODE_PHOTO_ALBUM = 5;
    public static final int LIST_MODE_PHOTO_ALBUM_PHOTO = 6;
    public static final int LIST_MODE_PHOTO_TIMELINE = 7;
    public static final int LIST_MODE_PHOTO_SMART_ALBUM = 8;
    private static PhotoLoginInfo photoLoginInfo;
    /**
     * Status of the latest call that uses it. It is reset to 0 on entry and then set to -1 or -2
     * on failure. Because it is shared per instance, a concurrent call can change it before it is
     * returned.
     */
    private int mRet = 0;
    private Context mContext = null;
    private QCL_Server mServer = null;
    private QCL_Session mSession = null;
    /**
     * Passed to the connection helper by every list method except getAllPhotoListXML, which uses
     * the result controller held by its cancel controller instead.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    public PhotoStationAPI(Context context) {
        mContext = context;
    }

    /**
     * True only after an updateServer thread has received a session. updateServer returns before
     * that happens, so an immediate check can still be false.
     */
    public boolean hasServer() {
        return mServer != null;
    }

    public void updateServer() {
        // Starts a new thread on every call and returns at once. Callers must not expect mServer
        // to be set when this method returns.
        Thread updateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // mSession is overwritten even when the helper returns null, but mServer keeps its
                // previous value in that case.
                mSession = QmediaConnectionHelper.getSingletonObject().getPhotoStationSession(mCommandResultController);
                if (mSession != null) {
                    mServer = mSession.getServer();
                }
            }

        });
        updateThread.start();
    }

    /**
     * Returns null when the reply is empty or when an exception occurs before the result object
     * exists. If the status tag is present but not 0, an empty QCL_DomainIPList is returned
     * instead of null.
     */
    public static QCL_DomainIPList getDomainListEX(QCL_Session session, QBW_CommandResultController ctx) {
        QCL_DomainIPList retData = null;

        try {
            // The scheme is https only when the server's SSL flag is exactly the string "1",
            // otherwise http. Host, port and session id fill the three %s slots in that order.
            String strURL = String.format(((session.getServer().getSSL().equals("1") ? "https" : "http") + "://%s:%s/photo/api/utility.php?a=getAccessList&sid=%s&from=gphone"), session.getServerHost(), session.getPortInt(), session.getSid());
            String xmlString = ListController.getRequest(strURL, session, ctx);
            DebugLog.log("xmlString: " + xmlString);
            if (xmlString.length() > 0) {
                QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString.toString());
                retData = new QCL_DomainIPList();

                // If the status is missing or not numeric, parseInt throws. The catch then returns
                // the empty list created just above, not null.
                int statusValue = Integer.parseInt(xmlParser.getTagValue("status"));
                if (statusValue == 0) {
                    String lanIPList = xmlParser.getTagValue("LANIP_LIST");
                    // A comma-separated LANIP_LIST takes priority; for example "a,b" becomes a
                    // two-element list. When LANIP_LIST is empty, the single LANIP tag is used as
                    // a one-element list.
                    if (!lanIPList.isEmpty()) {
                        String[] tmpLanList = lanIPList.split(",");
                        if (tmpLanList != null) {
                            ArrayList<String> lanIPS = new ArrayList<String>(Arrays.asList(tmpLanList));
                            retData.setLanIPs(lanIPS);
                        }
                    } else {
                        String lanip = xmlParser.getTagValue("LANIP");
                        ArrayList<String> lanIPS = new ArrayList<String>();
                        lanIPS.add(lanip);
                        retData.setLanIPs(lanIPS);
                    }

                    // Ports are stored as the raw tag strings with no parsing, unlike the optional
                    // tags below.
                    retData.setInnerPort(xmlParser.getTagValue("INNERPORT"));
                    retData.setInnerPortSsl(xmlParser.getTagValue("INNERPORT_SSL"));

                    // These tags are set only when getTagValue returns non-null, so absent tags
                    // leave the list's own defaults in place.
                    String myCloudNAS = xmlParser.getTagValue("MyCloudNAS");
                    if (myCloudNAS != null) {
                        retData.setMyCloudNas(myCloudNAS);
                    }
                    String cloudLink = xmlParser.getTagValue("CloudLink");
                    if (cloudLink != null) {
                        retData.setCloudLink(cloudLink);
                    }

                    String url = xmlParser.getTagValue("EXTIP");
                    if (url != null) {
                        retData.setExtIP(url);
                    }

                    retData.setExternalPort(xmlParser.getTagValue("EXTPORT"));
                    retData.setExternalPortSsl(xmlParser.getTagValue("EXTPORT_SSL"));

                    String DDNS = xmlParser.getTagValue("DDNS");
                    if (DDNS != null) {
                        retData.setDDNS(DDNS);
                    }
                }
            } else {
                retData = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Get the all list for recently import,recently shared and recently photoshoot
     */
    public int getAllRecentlyListXML(final PhotoListData retData, int fileType, String albumId, String sortItem, String sortOrder, String searchAction, String licenseType, int
            currentPage, int pageItemCount, QtsHttpCancelController cancelController) {
        // Gate order: refresh the session, get a PhotoStation, then require firmware 4.0.0 or
        // newer as judged by validNASFWversion before asking for the page.
        mRet = 0;
        // This must run before the firmware check, which reads mSession. A null session makes that
        // check throw inside the try, which turns it into -1.
        checkSession();
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    // retData is changed only through this set() call, so on any non-zero return
                    // it keeps whatever the caller put in it.
                    retData.set(psAction.getAllRecentlyListXML(fileType, albumId, sortItem, sortOrder, searchAction, licenseType, currentPage, pageItemCount, cancelController));
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    /**
     * Get the all Photo list
     */
    public int getAllPhotoListXML(final PhotoListData retData, String sortItem, String sortOrder, String searchAction, String licenseType, int currentPage, QtsHttpCancelController
            cancelController) {

        // Unlike the other list methods, this one returns its codes directly instead of through
        // mRet, and it calls the V2 server method without a page item count.
        checkSession();
        // cancelController must be non-null. It is dereferenced here, outside the try, so a null
        // value throws to the caller instead of returning -1.
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(cancelController.getCommandResultController());
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    retData.set(psAction.getAllPhotoListXML_V2(sortItem, sortOrder, searchAction, licenseType, currentPage, cancelController));
                } else {
                    return -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -2;
        }
        return 0;
    }

    /**
     * The only list method that neither refreshes the session nor checks firmware, so it works
     * with whatever PhotoStation the helper provides. It returns literal codes rather than using
     * mRet.
     */
    public int getAlbumListXML(final PhotoAlbumData retData, String sortOrder, String licenseType, int page, int pageItemCount, boolean isSmartAlbum, boolean isFaceAlbum,
                               QtsHttpCancelController cancelController) {
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                retData.set(psAction.getAlbumListXML(sortOrder, licenseType, page, pageItemCount, isSmartAlbum, isFaceAlbum, cancelController));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -2;
        }
        return 0;
    }

    public int getFolderViewListXML(final PhotoListData retData, String strDir, String sortItem, String sortOrder, String licenseType, int currentPage, String searchAction,
                                    QtsHttpCancelController cancelController) {
        // Lists the photos under strDir for the requested page, with the same session refresh,
        // firmware gate and mRet codes as the recent-list call.
        mRet = 0;
        checkSession();
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    retData.set(psAction.getFolderViewListXML(strDir, sortItem, sortOrder, licenseType, currentPage, searchAction, cancelController));
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    public int getAlbumPhotoVideoListXML(final PhotoListData retData, int currnetPage, int fileType, String albumId, String nameId, String sortItem, String sortOrder, String searchAction,
                                         String licenseType, QtsHttpCancelController cancelController) {
        // currnetPage is passed through unchanged as the page index. albumId and nameId select the
        // album items, behind the same 4.0.0 firmware gate.
        mRet = 0;
        checkSession();
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    retData.set(psAction.getAlbumPhotoVideoListXML(currnetPage, fileType, albumId, nameId, sortItem, sortOrder, searchAction, licenseType, cancelController));
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    public int getTimelineItemListXML(final PhotoListData retData, int currentPage, int fileType, String albumId, String nameId, String byMonth, String licenseType,
                                      QtsHttpCancelController cancelController) {
        // Same flow as the other gated list calls, with byMonth passed through to narrow the
        // timeline items.
        mRet = 0;
        checkSession();
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    retData.set(psAction.getTimelineItemListXML(currentPage, fileType, albumId, nameId, byMonth, licenseType, cancelController));
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    public int getTimelineCountListXML(final PhotoTimelineListData retData, int fileType, String albumid, String nameId, String licenseType, QtsHttpCancelController cancelController) {
        // Fills a PhotoTimelineListData rather than a PhotoListData, using the same refresh,
        // firmware gate and status codes.
        mRet = 0;
        checkSession();
        PhotoStation psAction = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (psAction != null) {
            try {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    retData.set(psAction.getTimelineCountListXML(fileType, albumid, nameId, licenseType, cancelController));
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    /**
     * Fetches the session again on every call instead of caching it. This also replaces any
     * session that updateServer stored earlier, and the value can be null.
     */
    private void checkSession() {
        mSession = (QmediaConnectionHelper.getSingletonObject().getPhotoStationSession(mCommandResultController));
    }
}
