/*
 * Holds static state and helper routines shared across the TV app. Lazy getters create the server
 * controller, station API wrapper and card presenter selector on first use and keep them until
 * they are released or cleared. Caches map resource ids to drawables, string keys to sessions and
 * server unique ids to QtsHttpServer objects. One local transfer HTTP server is started on demand
 * by the URL helpers and dropped when it fails to start. Other helpers show dialogs on an
 * activity's UI thread, check cache space before caching audio, and build QtsHttpServer objects
 * from a server record.
 */
package com.zendavel.qmediatv.AppShareData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.zendavel.qmediatv.Widget.dialog.LoadingDialog;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

public class QmediaShareResource {

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Bundle key that the loading-dialog handler reads on message 1 to set the dialog's text.
     */
    public static final String KEY_LOADING_DIALOG_TITLE = "loading_dialog_title";

    /**
     * AUDIO_TYPE and MUSIC_TYPE are the two strings that isAudioType accepts.
     */
    public static final String AUDIO_TYPE = "audio";
    public static final String MUSIC_TYPE = "music";

    /**
     * System feature name queried by checkIsFireTv.
     */
    public static final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";

    /**
     * Static, unlike serverController, so getDomainList can read it without going through the
     * singleton instance.
     */
    private static QmediaStationApiWrapper mQmediaAPI = null;

    private static QmediaShareResource mInstance = null;
    private QBW_ServerController serverController;
    /**
     * Hashtable rejects null keys and values, so setSession with either one null throws
     * NullPointerException.
     */
    private Hashtable<String, QCL_Session> mSessionList = new Hashtable<>();

    /**
     * Filled by getReusableDrawable and emptied only by clearReusableDrawable.
     */
    private static Map<Integer, Drawable> mReusableDrawableMap = new HashMap<>();

    private static CardPresenterSelector mCardPresenterSelector = null;

    private static boolean mIsFireTv = false;

    private static String mAppUserAgentName = "";

    /**
     * Null means no server has been created, the last start failed, or the server was stopped.
     */
    private static TransferHttpServer mTransferHttpServer = null;

    /**
     * A single tracked dialog shared by every handler that getLoadingDialogHandler returns.
     */
    private static LoadingDialog mLoadingDialog = null;

    /**
     * Empty ids are never stored, and adding an id that is already present replaces its server.
     */
    private static Map<String, QtsHttpServer> mQtsHttpServerMap = new HashMap<>();

    /**
     * Icons are cached in memory but not on disk, and callbacks are posted to the main looper.
     */
    public final static DisplayImageOptions NasIconOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * Set by getEmptyDialogClickListener and cleared when that listener runs or when any button
     * built by showAlertDialog is clicked.
     */
    private static DialogInterface.OnClickListener mDismissDialogClickListener = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized QmediaShareResource getSingletonObject() {
        if (mInstance == null) {
            mInstance = new QmediaShareResource();
        }
        return mInstance;
    }

    /**
     * Builds the controller on the first call only; later calls ignore their context and return
     * the same object until releaseServerController runs.
     */
    public QBW_ServerController getServerController(Context context) {
        if (serverController == null) {
            serverController = new QBW_ServerController(context);
        }
        return serverController;
    }

    /**
     * Returns null until the Context overload has run, and again after releaseServerController.
     */
    public QBW_ServerController getServerController() {
        return serverController;
    }

    public void releaseServerController() {
        serverController = null;
    }

    /**
     * Creates the wrapper once; later calls ignore their context until releaseQMediaAPI clears it.
     */
    public QmediaStationApiWrapper getQMediaAPI(Context context) {
        if (mQmediaAPI == null) {
            mQmediaAPI = new QmediaStationApiWrapper(context);
        }
        return mQmediaAPI;
    }

    public QmediaStationApiWrapper getQMediaAPI() {
        return mQmediaAPI;
    }

    public void releaseQMediaAPI() {
        mQmediaAPI = null;
    }

    public void setSession(String key, QCL_Session session) {
        mSessionList.put(key, session);
    }

    public QCL_Session getSession(String key) {
        return mSessionList.get(key);
    }

    /**
     * True only when a session was stored under key.
     */
    public boolean removeSession(String key) {
        return mSessionList.remove(key) != null;
    }

    /**
     * On a miss the drawable is loaded through context.getDrawable and cached. Every caller for
     * the same id gets the same Drawable instance, so bounds or alpha set by one caller are seen
     * by the others.
     */
    public static Drawable getReusableDrawable(Context context, int imgRes) {
        Drawable result = null;
        result = mReusableDrawableMap.get(imgRes);
        if (result == null) {
            result = context.getDrawable(imgRes);
            mReusableDrawableMap.put(imgRes, result);
        }
        return result;
    }

    public static void clearReusableDrawable() {
        mReusableDrawableMap.clear();
    }

    /**
     * Built from the first caller's context and kept until clearCardPresenterSelector.
     */
    public static CardPresenterSelector getCardPresenterSelector(Context context) {
        if (mCardPresenterSelector == null) {
            mCardPresenterSelector = new CardPresenterSelector(context);
        }
        return mCardPresenterSelector;
    }

    public static void clearCardPresenterSelector() {
        mCardPresenterSelector = null;
    }

    public static void addQtsHttpServerMap(String serverUid, QtsHttpServer server) {
        if (!TextUtils.isEmpty(serverUid)) {
            mQtsHttpServerMap.put(serverUid, server);
        } else {
            DebugLog.log("addQtsHttpServerMap serverUid is empty");
        }
    }

    /**
     * Returns null both for an empty id and for an id that was never added.
     */
    public static QtsHttpServer getQtsHttpServerMap(String serverUid) {
        if (!TextUtils.isEmpty(serverUid)) {
            return mQtsHttpServerMap.get(serverUid);
        } else {
            DebugLog.log("getQtsHttpServerMap serverUid is empty");
            return null;
        }
    }

    public static void removeQtsHttpServerMap(String serverUid) {
        if (!TextUtils.isEmpty(serverUid)) {
            mQtsHttpServerMap.remove(serverUid);
        }
    }

    /**
     * type must not be null, and the comparison is case-sensitive, so "Audio" returns false.
     */
    public static boolean isAudioType(String type) {

        if (type.equals(AUDIO_TYPE) || type.equals(MUSIC_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the external cache directory and falls back to internal cache when that is null;
     * returns null only for a null context.
     */
    public static File getAvailableCacheDir(Context context) {
        if (context != null) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            return cacheDir;
        }
        return null;
    }

    /**
     * Returns false for a null item. Free space is read from external storage when the context has
     * an external cache dir, else from system storage, and stays 0 for a null context. When space
     * is short and the cache folder already uses more than the item needs, old files are pruned
     * and space is checked again. Example: 50 MB free, 80 MB needed and 200 MB cached triggers
     * pruning; with only 60 MB cached it returns false at once.
     */
    public static boolean checkCacheSpaceAvailable(Context context, QCL_AudioEntry item) {
        if (item != null) {
            long availableSpace = 0;
            if (context != null) {
                if (context.getExternalCacheDir() != null) {
                    availableSpace = QCL_StorageHelper.getExternalAvailableSpaceInBytes();
                } else if (context.getCacheDir() != null) {
                    availableSpace = QCL_StorageHelper.getSystemFreeSpaceInBytes();
                }
            }
            long needSpaceSize = MusicCommonResource.getServerFileSize(item);
            // Strict comparison, so free space equal to the file size counts as not enough here,
            // while the recheck after pruning accepts equality.
            boolean isSpaceEnough = availableSpace > needSpaceSize;

            if (!isSpaceEnough) {
                if (MusicCommonResource.getCacheFolderUsingSpace(context) > needSpaceSize) {
                    // remove cached files older than 31 days
                    for (File file : QCL_StorageHelper.getCacheDirectory(context).listFiles()) {
                        // 1000L*60*60*24*31 = 2,678,400,000 ms, which is more than an int can
                        // hold, so the L suffix keeps the product in long arithmetic.
                        if ((file.lastModified() + (1000L * 60L * 60L * 24L * 31L)) < System
                                .currentTimeMillis()) {
                            file.delete();
                        }
                    }
                    return QCL_StorageHelper
                            .getCacheAvailableSpaceInBytes(QCL_StorageHelper.getCacheDirectory
                                    (context).getPath()) >= needSpaceSize;
                } else {
                    return false;
                }
            } else {
                return isSpaceEnough;
            }

        }
        return false;
    }

    /**
     * ct must be an Activity; otherwise the cast throws and the exception is only logged. The
     * dialog cannot be cancelled and is built on the UI thread. A button is added only when its
     * listener is non-null, so passing text with a null listener shows no button. An iconID of -1
     * means no icon.
     */
    public static void showAlertDialog(final Context ct, final String title, final String msg,
                                       final int iconID, final String positiveString,
                                       final DialogInterface.OnClickListener positiveBtnClickListener,
                                       final String negativeString,
                                       final DialogInterface.OnClickListener
                                               negativeBtnClickListener) {
        if (ct != null) {
            try {
                ((Activity) ct).runOnUiThread(() -> {
                    if (ct.getApplicationContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ct);
                        alert.setCancelable(false);
                        alert.setTitle(title);
                        if (iconID != -1) {
                            alert.setIcon(iconID);
                        }
                        alert.setMessage(msg);
                        if (positiveBtnClickListener != null) {
                            // Dismisses the dialog first, then calls the caller's listener, then
                            // clears the shared dismiss listener.
                            alert.setPositiveButton(positiveString, (dialog, which) -> {
                                dialog.dismiss();
                                if (positiveBtnClickListener != null) {
                                    positiveBtnClickListener.onClick(dialog, which);
                                }
                                mDismissDialogClickListener = null;
                            });
                        }
                        if (negativeBtnClickListener != null) {
                            alert.setNegativeButton(
                                    negativeString,
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        if (negativeBtnClickListener != null) {
                                            negativeBtnClickListener.onClick(dialog, which);
                                        }
                                        mDismissDialogClickListener = null;
                                    }
                            );
                        }

                        AlertDialog alertDialog = alert.create();
                        // Gives the positive button focus, in touch mode too, once the dialog is
                        // shown; getButton returns null when no positive listener was passed.
                        alertDialog.setOnShowListener(dialog -> {
                            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null) {
                                button.setFocusable(true);
                                button.setFocusableInTouchMode(true);
                                button.requestFocus();
                            }
                        });

                        alertDialog.show();
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Each call replaces the stored listener with a new one whose only action is to clear that
     * stored reference.
     */
    public static DialogInterface.OnClickListener getEmptyDialogClickListener() {
        mDismissDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDismissDialogClickListener = null;
            }
        };
        return mDismissDialogClickListener;
    }

    /**
     * Linear scan that returns the first key whose value matches, where null matches null through
     * Objects.equals. With duplicate values, the key returned depends on the map's iteration
     * order; returns null when nothing matches.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Maps the label strings "0" to "6" to colors; any other string gets select_white, the same as
     * "0". label must not be null.
     */
    public static int convertLabelToColor(Context context, String label) {
        int lableColor = context.getResources().getColor(R.color.select_white);
        if (label.equals("0")) {
            lableColor = context.getResources().getColor(R.color.select_white);
        } else if (label.equals("1")) {
            lableColor = context.getResources().getColor(R.color.select_yellow);
        } else if (label.equals("2")) {
            lableColor = context.getResources().getColor(R.color.select_red);
        } else if (label.equals("3")) {
            lableColor = context.getResources().getColor(R.color.select_blue);
        } else if (label.equals("4")) {
            lableColor = context.getResources().getColor(R.color.select_green);
        } else if (label.equals("5")) {
            lableColor = context.getResources().getColor(R.color.select_brown);
        } else if (label.equals("6")) {
            lableColor = context.getResources().getColor(R.color.select_purple);
        }
        return lableColor;
    }

    /**
     * Configures the global loader only on the first call; later calls, even with another context,
     * return the loader already set up.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imgLoader = ImageLoader.getInstance();
        if (!imgLoader.getInstance().isInited()) {
            // Two worker threads process tasks in LIFO order, so the newest request is handled
            // first. A weak-reference memory cache keeps one size per image, and
            // LocalUriThumbnailDecoder does the decoding.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).memoryCache(new WeakMemoryCache())
                    .threadPoolSize(2)
                    .memoryCacheSize(20 * 1024 * 1024) //20MB
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDecoder(new LocalUriThumbnailDecoder(false, context))
                    .defaultDisplayImageOptions(DefaultImageOptions.optionsDefault).build();
            imgLoader.init(config);
        }
        return imgLoader;
    }

    /**
     * Does nothing for a null view or an id of 0. The screen size is read from the activity's
     * default display before the raw resource is decoded into the background bitmap.
     */
    public static void setBackgroundImage(Activity activity, View targetView, int imgID) {
        if (targetView != null && imgID != 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width;
            int height;
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.outHeight = height;
            options.outWidth = width;
            Bitmap bm = BitmapFactory.decodeStream(
                    activity.getResources().openRawResource(imgID), null, options);
            targetView.setBackground(new BitmapDrawable(activity.getResources(), bm));
        }
    }

    /**
     * With isEnable true, the shared server is reused or created and then started for
     * serverUniqueId; a failed start drops the instance so the next call builds a new one. With
     * isEnable false, any running server is stopped and cleared, and that path always returns
     * true.
     */
    public static boolean startTransferHttpServer(Context ct, boolean isEnable,
                                                  String serverUniqueId) {
        if (isEnable) {
            if (mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(ct);
            }
            if (mTransferHttpServer.startHttpServer(serverUniqueId)) {
                return true;
            } else {
                mTransferHttpServer = null;
                return false;
            }
        } else {
            if (mTransferHttpServer != null) {
                mTransferHttpServer.stopHttpServer();
            }
            mTransferHttpServer = null;
            return true;
        }
    }

    /**
     * Same as the overload below with isKeepPort set to true.
     */
    public static String getUrlFromTransferHttpServer(Context ct, String url,
                                                      String cacheTempPath, String serverUniqueId) {
        return getUrlFromTransferHttpServer(ct, url, cacheTempPath, true, serverUniqueId);
    }

    /**
     * Only URLs with an http prefix, which also matches https, go through the transfer server. A
     * null url, any other scheme, a failed start or a null transfer URL return url unchanged.
     * Because every call starts the server, the first such call is what brings it up.
     */
    public static String getUrlFromTransferHttpServer(Context ct, String url,
                                                      String cacheTempPath, boolean isKeepPort,
                                                      String serverUniqueId) {
        if (null != url && (url.startsWith("http") || url.startsWith("https"))) {
            startTransferHttpServer(ct, true, serverUniqueId);
            if (mTransferHttpServer != null) {
                String songUrl = mTransferHttpServer.getTransferUrl(url, cacheTempPath, isKeepPort);
                if (songUrl != null) {
                    return songUrl;
                }
            }
        }
        return url;
    }

    /**
     * Makes no null or scheme check on url before starting the server, and returns url when there
     * is no server or no transfer URL.
     */
    public static String getUrlFromTransferHttpServer(Context ct, String url, String cacheTempPath,
                                                      String preUrl, String preCacheTempPath,
                                                      String serverUniqueId) {
        startTransferHttpServer(ct, true, serverUniqueId);
        if (mTransferHttpServer != null) {
            String songUrl =
                    mTransferHttpServer.getTransferUrl(url, cacheTempPath, preUrl, preCacheTempPath);
            if (songUrl != null) {
                return songUrl;
            }
        }
        return url;
    }

    /**
     * Falls back to cacheTempPath, not a URL, when the transfer server gives no result.
     */
    public static String getUrlFromTransferHttpServer(Context ct, String cacheTempPath, String preUrl,
                                                      String preCacheTempPath, String serverUniqueId) {
        startTransferHttpServer(ct, true, serverUniqueId);
        if (mTransferHttpServer != null) {
            String songUrl =
                    mTransferHttpServer.getTransferUrl(cacheTempPath, preUrl, preCacheTempPath);
            if (songUrl != null) {
                return songUrl;
            }
        }
        return cacheTempPath;
    }

    /**
     * Any non-null url is passed through, whatever its scheme.
     */
    public static String getUrlFromTransferHttpServer(Context ct, String url, String serverUniqueId) {
        if (null != url) {
            startTransferHttpServer(ct, true, serverUniqueId);
            if (mTransferHttpServer != null) {
                String songUrl = mTransferHttpServer.getTransferUrl(url);
                if (songUrl != null) {
                    return songUrl;
                }
            }
        }
        return url;
    }

    /**
     * Stores the answer, so isFireTv returns false until this method has run.
     */
    public static boolean checkIsFireTv(Context ct) {
        mIsFireTv = ct.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV);
        return mIsFireTv;
    }

    public static boolean isFireTv() {
        return mIsFireTv;
    }

    public static String getAppUserAgentName() {
        return mAppUserAgentName;
    }

    public static void setAppUserAgentName(String appUserAgentName) {
        QmediaShareResource.mAppUserAgentName = appUserAgentName;
    }

    /**
     * Replaces every + with %20, so "a+b" becomes "a%20b"; source must not be null.
     */
    public static String replaceBlank(String source) {
        if (source.contains("+")) {
            source = source.replace("+", "%20");
        }
        return source;
    }

    /**
     * Returns null until getQMediaAPI(Context) has created the wrapper.
     */
    public static QCL_DomainIPList getDomainList(Context context, QBW_CommandResultController crc) {
        if (mQmediaAPI != null) {
            return mQmediaAPI.getDomainList(context, crc);
        }
        return null;
    }

    /**
     * The handler is bound to the looper of the calling thread and acts only when that looper is
     * the main looper. Message 1 shows the shared loading dialog if the activity is not finishing,
     * then sets its text when the bundle holds the title key. Message 2 dismisses the dialog.
     * Other message codes are ignored.
     */
    public static Handler getLoadingDialogHandler(final Activity activity) {
        if (activity == null) {
            return null;
        }
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    switch (msg.what) {
                        case 1: {
                            try {
                                if (!activity.isFinishing()) {
                                    // A new dialog is made only when none is tracked or the
                                    // tracked one is no longer showing, so repeated 1 messages
                                    // just update the text.
                                    if (mLoadingDialog == null || (mLoadingDialog != null &&
                                            !mLoadingDialog.isShowing())) {
                                        mLoadingDialog = new LoadingDialog(activity,
                                                R.style.Theme_AppCompat_NoActionBar);
                                        if (mLoadingDialog != null) {
                                            mLoadingDialog.show();
                                        }
                                    }
                                    if (msg.getData().containsKey(KEY_LOADING_DIALOG_TITLE)) {
                                        String text = msg.getData().getString
                                                (KEY_LOADING_DIALOG_TITLE);
                                        if (mLoadingDialog != null) {
                                            mLoadingDialog.setText(text);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                DebugLog.log(ex);
                            }

                            break;
                        }
                        case 2: {
                            try {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing() &&
                                        !activity.isFinishing()) {
                                    mLoadingDialog.dismiss();
                                }

                            } catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                            // Set outside the try, so a dismiss that throws still lets the next
                            // show create a new dialog.
                            mLoadingDialog = null;
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Uses an empty computer name and marks the server as not a TV remote server.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String ip, QCL_Server info) {
        return generateQtsHttpServerInfo(ip, "", false, info);
    }

    /**
     * Resolves ip through transferHostNameToIP and copies credentials, SSL flags and the unique id
     * from info. Remember is set only when getDoRememberPassword returns "1", and the token only
     * when it is non-empty. Any exception, including one from a null info, makes the method return
     * null.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String ip, String computerName,
                                                              boolean isTVRemoteServer,
                                                              QCL_Server info) {
        QtsHttpServerInfo qtsHttpServerInfo = null;
        try {
            qtsHttpServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(ip),
                    info.getUsername(), info.getPassword(), info.isSSL(),
                    computerName, info.getUniqueID(), info.isSslCertificatePass(),
                    isTVRemoteServer);
            if (info.getDoRememberPassword().equals("1")) {
                qtsHttpServerInfo.setRemember(true);
            }
            if (!TextUtils.isEmpty(info.getQtoken())) {
                qtsHttpServerInfo.setQtoken(info.getQtoken());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return qtsHttpServerInfo;
    }

    public static QtsHttpServer generateQtsHttpServer(Context ct, QtsHttpServerInfo
            qtsHttpServerInfo, QCL_Server info, String ip, String port,
                                                      VlinkController1_1 vlinkController) {
        QtsHttpServer qtsHttpServer = new QtsHttpServer(qtsHttpServerInfo, ct);
        try {
            if (info.isSSL()) {
                qtsHttpServer.setSystemSSLPortNum(Integer.parseInt(port));
            } else {
                qtsHttpServer.setSystemPortNum(Integer.parseInt(port));
            }

            String forwardIP = "";
            if (ip.equalsIgnoreCase("127.0.0.1") && vlinkController != null
                    && vlinkController.getCloudDeviceConnectionInfo() != null) {
                forwardIP = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
            }
            qtsHttpServer.setXForwardIp(forwardIP);
            qtsHttpServer.setTimeout(ip.equals("127.0.0.1") ? 120000 : 30000);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return qtsHttpServer;
    }

    /**
     * Returns a new map holding only the x-Forwarded-For entry, or an empty map when session is
     * null.
     */
    public static HashMap<String, String> getHeaderMap(QCL_Session session) {
        HashMap<String, String> headerMap = new HashMap<>();
        if (session != null) {
            headerMap.put("x-Forwarded-For", session.getXForwardIp());
        }

        return headerMap;

    }

    /**
     * Ratings map in steps of 20, so 60 gives rating_3. Any value other than 20, 40, 60, 80 or
     * 100, such as 0 or 50, gives rating_0.
     */
    public static int getRatingImageResource(int intValue) {
        switch(intValue) {
            case 20:
                return R.drawable.player_info_rating_1;
            case 40:
                return R.drawable.player_info_rating_2;
            case 60:
                return R.drawable.player_info_rating_3;
            case 80:
                return R.drawable.player_info_rating_4;
            case 100:
                return R.drawable.player_info_rating_5;
        }
        return R.drawable.player_info_rating_0;
    }

}
