/*
 * Asks the user to grant Storage Access Framework access to a folder, checks the folder they
 * picked, builds MediaStore delete or trash requests for file paths, and stores and reads the
 * download folder path. The permission flow runs in order: showChooseDocumentFolderForPermission
 * shows a dialog, and confirming it opens the system folder picker with a request code. The
 * caller's result handler then passes the returned Intent to identifyUserSelectFolderPermission,
 * which either hands it to shouldSetDocumentFolderPermission or shows the dialog again. The
 * callback, the listener and both permission folder strings are static fields, so every caller in
 * the process shares them.
 */
package com.lanmetro.base.wrapper.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.parser.QCL_MimeTypeParser;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members and static state, so a value set through one caller is what every
 * later caller reads.
 */
public final class QBW_ChooseFolderWithPermission {
    private static final String PREFERENCE = "filelist_manager_preferences";
    private static final String KEY_FILE_DOWNLOAD_PATH = "download_folder_path";
    /**
     * Only stored and returned here; the callbacks fired from this class pass null in its place.
     */
    private static View.OnClickListener mAddFolderListener = null;
    public static View.OnClickListener getAddFolderListener() {
        return mAddFolderListener;
    }
    /**
     * Prefix test against permissionTargetFolder, which is written only for request code 102.
     * While that field is empty, as it is at start and after a 102 request whose default folder
     * does not exist, every non-empty path matches because any string starts with "".
     */
    public static boolean isPermissionChooseTargetFolder(String folderPath) {
        if (folderPath != null && !folderPath.isEmpty()) {
            return folderPath.startsWith(permissionTargetFolder);
        }
        return false;
    }
    public static void setAddFolderListener(View.OnClickListener mAddFolderListener) {
        QBW_ChooseFolderWithPermission.mAddFolderListener = mAddFolderListener;
    }

    /**
     * Receives the target folder when the user confirms either permission dialog, or "" when they
     * cancel or dismiss it; this class always passes null as the listener.
     */
    public interface IChooseFolderCallback {
        void onChooseFolderResult(String uri, View.OnClickListener addFolderListener);
    }

    private static IChooseFolderCallback mChooseFolderCallback = null;
    public static IChooseFolderCallback getChooseFolderCallback() {
        return mChooseFolderCallback;
    }
    public static void setChooseFolderCallback(IChooseFolderCallback callback) {
        mChooseFolderCallback = callback;
    }

    // Select document folder target
    private static String permissionTargetFolder = "";
    // Select document folder choose
    private static String permissionChooseFolder = "";
    /**
     * Set to the target folder when the user confirms a dialog and never cleared in this class, so
     * it keeps the last confirmed target.
     */
    public static String getPermissionChooseFolder() {
        return permissionChooseFolder;
    }

    /**
     * Request code 102 marks a download folder request; the target folder doubles as the default
     * folder whose existence picks the dialog type.
     */
    public static void showChooseDownloadFolderForPermission(Object object, @NonNull final String targetFolder) {
        showChooseDocumentFolderForPermission(object, targetFolder, 102, targetFolder);
    }

    /**
     * Request code 100 with no default path, so the single-step dialog is shown and the picker
     * opens without a starting location.
     */
    public static void showChooseDocumentFolderForPermission(Object object, @NonNull final String targetFolder) {
        showChooseDocumentFolderForPermission(object, targetFolder, 100, "");
    }

    /**
     * Builds the dialog message, picks a one-step or two-step dialog, and on confirmation launches
     * the picker with the same request code so the result can be matched later.
     */
    public static void showChooseDocumentFolderForPermission(Object object, @NonNull final String targetFolder, final int requestCode, final String defaultDownloadFolder) {
        Context context = getContext(object);
        // getContext returns null for objects that are neither an Activity nor a Fragment, and for
        // a Fragment with no context; in that case nothing is shown and no callback fires.
        if(context == null) {
            return;
        }
        boolean needToChooseSDCard = false;
        // The raw target path is the message unless the target lies on a known storage volume.
        String impInfo = targetFolder;
        final List<QCL_StorageInfo> storageInfos = QCL_SAFFunc.getStorageInfo(context);
        if (storageInfos != null && storageInfos.size() > 0) {
            for (QCL_StorageInfo storageInfo : storageInfos) {
                // The first volume containing the target wins; its path, UUID and the app name
                // fill the message template.
                if (QCL_StorageHelper.isHasSubPath(targetFolder, storageInfo.mAbsolutePath)) {
                    impInfo = String.format(context.getResources().getString(R.string.choose_sdcard_permission_message), storageInfo.mAbsolutePath, storageInfo.mUUID, context.getResources().getString(R.string.app_name));
                    break;
                }
            }
        } else {
            // With no storage volumes the user only sees a toast, and the callback is not called.
            Toast.makeText(context, R.string.other_path_note, Toast.LENGTH_LONG).show();
            return;
        }
        // Only request code 102 can select the two-step dialog, and only when the default folder
        // is missing; every other code keeps needToChooseSDCard false.
        if (requestCode == 102) {
            QCL_File file = new QCL_File(context, defaultDownloadFolder);
            String resultFolder = "";
            needToChooseSDCard = true;
            if (file.exists()) {
                // Removes each "localfolder" segment with at most one following slash, e.g.
                // "/storage/emulated/0/App/localfolder/" becomes "/storage/emulated/0/App/".
                resultFolder = defaultDownloadFolder.replaceAll("localfolder[/]{0,1}", "");
                needToChooseSDCard = false;
            }
            permissionTargetFolder = resultFolder;
        }
        final String choFolder = targetFolder;
        final boolean showStepDialog = needToChooseSDCard;
        // The app label from the manifest, used in the cancel toast.
        final String appName = context.getString(context.getApplicationInfo().labelRes);
        if (showStepDialog) {
            QBU_DialogManagerV2.showMessageStepsDialog(context, null, impInfo, true, context.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the callback so a callback that reads getPermissionChooseFolder
                    // sees the new target.
                    permissionChooseFolder = choFolder;
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult(choFolder, null);
                    }
                    // In the two-step case the picker starts at the internal storage root, with a
                    // trailing slash added by formatDir.
                    chooseDocumentFolderForPermission(object, requestCode, formatDir(QCL_SAFFunc.getInternalStorageRoot()));
                }
            }, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismiss both report "" to the callback and close the dialog
                    // through QBU_DialogMgr.
                    Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult("", null);
                    }
                    QBU_DialogMgr.getInstance().closeDialog();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult("", null);
                    }
                    QBU_DialogMgr.getInstance().closeDialog();
                }
            });
        } else{
            QBU_DialogManagerV2.showMessageSingleStepsDialog(context, null, impInfo, context.getResources().getString(R.string.permission_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionChooseFolder = choFolder;
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult(choFolder, null);
                    }
                    // For code 102 this default folder exists and the picker starts there; for
                    // code 100 it is "", so the picker opens with no starting path.
                    chooseDocumentFolderForPermission(object, requestCode, defaultDownloadFolder);
                }
            }, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult("", null);
                    }
                    QBU_DialogMgr.getInstance().closeDialog();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                    if (mChooseFolderCallback != null) {
                        mChooseFolderCallback.onChooseFolderResult("", null);
                    }
                    QBU_DialogMgr.getInstance().closeDialog();
                }
            });
        }
    }

    /**
     * An Activity yields its application context, and a Fragment yields its own context, which is
     * null while it is detached.
     */
    private static Context getContext(Object mObject){
        Context context = null;
        if (mObject instanceof Activity) {
            context =  ((Activity) mObject).getApplicationContext();
        } else if (mObject instanceof Fragment) {
            context =  ((Fragment) mObject).getContext();
        }
        return context;
    }

    /**
     * Chooses the Activity or Fragment picker variant so the result returns to that object's
     * result handler; any other object type launches nothing.
     */
    private static void chooseDocumentFolderForPermission(Object object, final int requestCode, final String defaultPath) {
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (defaultPath == null || defaultPath.isEmpty()) {
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode);
            } else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode, defaultPath);
            }
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (defaultPath == null || defaultPath.isEmpty()) {
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode);
            } else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode, defaultPath);
            }
        }
    }

    /**
     * Resolves the picked URI to a path and finds the storage volume whose path prefixes the
     * target. The pick is accepted only if it equals that volume root or the target itself,
     * compared after formatDir. For example, with target "/storage/ABCD-1234/Docs", picks
     * "/storage/ABCD-1234/" and "/storage/ABCD-1234/Docs/" are accepted. A pick of
     * "/storage/ABCD-1234/Music/" reopens the dialog with an empty default and returns false.
     */
    public static boolean identifyUserSelectFolderPermission(Fragment fragment, String chooseTargetFolder, int requestCode, int resultCode, @Nullable Intent data) {
        String selectedDir, rootFolder = "";
        String choFolder = chooseTargetFolder;
        Context context = fragment.getContext();
        // data is null when the picker was dismissed without a selection.
        if (data == null) {
            return false;
        }
        Uri uri = data.getData();
        selectedDir = QCL_SAFFunc.getAbsolutePath(context, uri, true);
        List<QCL_StorageInfo> storageInfos = QCL_SAFFunc.getStorageInfo(context);
        for (QCL_StorageInfo storageInfo : storageInfos) {
            // Uses a plain prefix test, unlike the isHasSubPath check used when the message was
            // built; if no volume matches, rootFolder stays "".
            if (choFolder.startsWith(storageInfo.mAbsolutePath)) {
                rootFolder = storageInfo.mAbsolutePath;
                break;
            }
        }
        selectedDir = formatDir(selectedDir);
        DebugLog.log("selectedDir:" + selectedDir + ", choose root?:true");
        choFolder = formatDir(choFolder);
        if (choFolder != null) {
            if (selectedDir.equals(formatDir(rootFolder)) || choFolder.equals(selectedDir)) {
                // Only this branch can return true, and it does so only when the permission call
                // succeeds.
                return shouldSetDocumentFolderPermission(fragment.getActivity(), requestCode, resultCode, data);
            } else {
                showChooseDocumentFolderForPermission(fragment, chooseTargetFolder, requestCode, "");
            }
        }
        return false;
    }

    /**
     * Acts only on RESULT_OK with request code 100, 101 or 102; on RESULT_OK, data must carry the
     * picked URI. The resolved path is only logged, and the result is whatever
     * QCL_SAFFunc.setDocumentFolderPermission returns for the URI.
     */
    public static boolean shouldSetDocumentFolderPermission(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 101 || requestCode == 102)) {
            DebugLog.log("selectedDir, requestCode:"+requestCode+", resultCode:"+resultCode+", data:" + data);
            Uri uri = data.getData();

            boolean allow = true;
            String selectedDir = QCL_SAFFunc.getAbsolutePath(activity, uri, allow);
            DebugLog.log("selectedDir:" + selectedDir);

            result = QCL_SAFFunc.setDocumentFolderPermission(activity, uri);
        }
        return result;
    }

    /**
     * Returns "" for null or empty input, otherwise the input with exactly one trailing slash
     * ensured: "a/b" becomes "a/b/", and "a/b/" is returned unchanged.
     */
    public static String formatDir(String dir) {
        if(dir != null && !dir.isEmpty()) {
            Character last = dir.charAt(dir.length() - 1);
            if (last != '/') {
                dir += '/';
            }
            return dir;
        }
        return "";
    }

    /**
     * Deletes rather than trashes and skips the count warning, so more than 3000 paths are cut to
     * the first 3000 without asking.
     */
    public static void deleteFileByMediaStore(Context context, List<String> mPathList, Handler.Callback callback) {
        deleteFileByMediaStoreInternal(context, mPathList, false, callback);
    }

    /**
     * Upper limit on how many paths one call turns into MediaStore URIs; any paths beyond it are
     * ignored.
     */
    private static final int deleteFileMaxCount = 3000;
    /**
     * Above 3000 paths, unless skipMaxCountWarning is set, a warning must be confirmed first.
     * Confirming still processes only the first 3000, e.g. 3500 paths give 3000 URIs and arg1 = 1.
     * Cancelling never calls the callback.
     */
    public static void deleteFileByMediaStore(Context context, List<String> mPathList, boolean isMoveToTrashcan, boolean skipMaxCountWarning, Handler.Callback callback) {
        if(skipMaxCountWarning) {
            deleteFileByMediaStoreInternal( context, mPathList, isMoveToTrashcan, callback);
        } else {
            if(mPathList.size() > deleteFileMaxCount) {
                // Posting to the main looper lets this be called from any thread, since the dialog
                // has to be built and shown on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context, R.style.qbu_round_corners_dialog).setTitle(R.string.delete)
                                .setMessage(String.format(context.getResources().getString(R.string.str_delete_local_file_max_count_warning), context.getString(context.getApplicationInfo().labelRes))).setCancelable(false)
                                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteFileByMediaStoreInternal( context, mPathList, isMoveToTrashcan, callback);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                    }
                });

            } else {
                deleteFileByMediaStoreInternal( context, mPathList, isMoveToTrashcan, callback);
            }
        }
    }

    /**
     * Looks up MediaStore IDs in batches of 500 and turns each row into a URI in its media
     * collection. It then wraps all the URIs in one PendingIntent and passes that to the callback.
     * A null or empty list does nothing and never calls the callback.
     */
    public static void deleteFileByMediaStoreInternal(Context context, List<String> mPathList, boolean isMoveToTrashcan, Handler.Callback callback) {
        if(mPathList != null && mPathList.size() > 0) {
            Map<String, String> volumeInfo = QCL_SAFFunc.getExternalVolumeInfo(context);
            List<Uri> mEditUriList = new ArrayList<>();
            int maxQueryDeleteCount = 500;
            int maxDeleteFileCount = Math.min(mPathList.size(), deleteFileMaxCount);
            // With 1200 paths, i takes 0, 500 and 1000, giving sublists [0,500), [500,1000) and
            // [1000,1200).
            for(int i=0;i<maxDeleteFileCount;i+=maxQueryDeleteCount) {
                int dataSize = Math.min(i + maxQueryDeleteCount, maxDeleteFileCount);
                // Paths are embedded as quoted literals in the IN clause, not bound as selection
                // arguments.
                String actualString = createCommaStr(mPathList.subList(i, dataSize));
                Cursor cursor = null;
                try {
                    Uri mContentUri = MediaStore.Files.getContentUri("external");
                    // A starting value only; it is replaced for every row before use.
                    Uri mCollectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = null;
                    String selection = MediaStore.Files.FileColumns.DATA + " in (" + actualString + ")";
                    cursor = context.getContentResolver().query(mContentUri, projection, selection, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                            String query_path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            // Used when no volume prefix matches the row's path; otherwise the
                            // first matching key in the map's iteration order supplies the volume
                            // name.
                            String volumeName = "external";
                            for (Map.Entry<String, String> entry : volumeInfo.entrySet()) {
                                if (query_path.startsWith(entry.getKey())) {
                                    volumeName = entry.getValue();
                                    break;
                                }
                            }
                            try {
                                // From Android Q the collection URI is built for the row's own
                                // volume; earlier releases always use the primary external
                                // collections.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (QCL_MimeTypeParser.isImageFile(query_path)) {
                                        mCollectionUri = MediaStore.Images.Media.getContentUri(volumeName);
                                    } else if (QCL_MimeTypeParser.isVideoFile(query_path)) {
                                        mCollectionUri = MediaStore.Video.Media.getContentUri(volumeName);
                                    } else if (QCL_MimeTypeParser.isAudioFile(query_path)) {
                                        mCollectionUri = MediaStore.Audio.Media.getContentUri(volumeName);
                                    } else {
                                        mCollectionUri = MediaStore.Files.getContentUri(volumeName);
                                    }
                                } else {
                                    if (QCL_MimeTypeParser.isImageFile(query_path)) {
                                        mCollectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    } else if (QCL_MimeTypeParser.isVideoFile(query_path)) {
                                        mCollectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    } else if (QCL_MimeTypeParser.isAudioFile(query_path)) {
                                        mCollectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    } else {
                                        mCollectionUri = MediaStore.Files.getContentUri("external");
                                    }
                                }
                                // A non-numeric ID skips only that row. Any other exception drops
                                // the rest of the batch but keeps URIs already collected, and the
                                // loop moves to the next batch.
                                mEditUriList.add(ContentUris.withAppendedId(mCollectionUri, Long.parseLong(_id)));
                            } catch (NumberFormatException e) {
                                DebugLog.log("NumberFormatException for id: " + _id);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            PendingIntent outIntent = null;
            // Both requests exist from Android R on: a trash request when asked for, else a delete
            // request. Older releases get no PendingIntent. It is handed to the callback and is
            // not launched here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isMoveToTrashcan) {
                outIntent = MediaStore.createTrashRequest(context.getContentResolver(), mEditUriList, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outIntent = MediaStore.createDeleteRequest(context.getContentResolver(), mEditUriList);
            }

            // The callback runs on the calling thread, which is the main thread when reached
            // through the warning dialog. obj is the PendingIntent, or null before Android R. arg1
            // is 1 when the input exceeded 3000 paths and was truncated.
            if (callback != null) {
                Message message = new Message();
                message.obj = outIntent;
                message.arg1 = mPathList.size()>deleteFileMaxCount?1:0;
                callback.handleMessage(message);
            }
        }
    }

    /**
     * Quotes and joins values with commas, e.g. ["a.jpg", "it's.png"] gives "'a.jpg','it''s.png'".
     * A null or empty list gives "", and a null element becomes 'null'.
     */
    public static String createCommaStr(List<? extends String> mList) {
        if (mList == null) return "";
        String mStirng = "";
        for (int i = 0; i < mList.size(); i++) {
            // Quotes inside a value are doubled so it stays a single SQL literal
            mStirng += "'" + String.valueOf(mList.get(i)).replace("'", "''") + "'";
            if (i != mList.size() - 1) {
                mStirng += ",";
            }
        }
        return mStirng;
    }

    /**
     * Ensures a trailing slash unless the path is null or empty, then saves it synchronously with
     * commit. Any exception is only logged.
     */
    public static void setAsDownloadFolderPath(Context context, String path) {
        try {
            if ((path != null) && !path.equals("") && !path.endsWith("/"))
                path += "/";

            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_FILE_DOWNLOAD_PATH, path);
            editor.commit();
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Get destination path for file download.
     *
     * @param context  Context
     * @param nasId    Folder name, or a custom path when it starts with "/"
     * @return File download destination path.
     */
    public static String getDownloadPath(@NonNull Context context, String nasId) {
        String defaultPath = null;
        // A leading "/" marks nasId as a custom absolute path, used after formatDir; otherwise a
        // folder named after nasId is built under external storage.
        if (nasId != null && nasId.startsWith("/")) {
            defaultPath = getDefaultDownloadPathWithCustomPath(nasId);
        } else {
            defaultPath = getDefaultDownloadPath(context, nasId);
        }

        // A saved path always wins over the default, which is used only when the key is absent, so
        // nasId has no effect once a path is stored.
        String downloadFolderPath = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_FILE_DOWNLOAD_PATH, defaultPath);
        // A saved path without a trailing slash is fixed and written back, e.g. "/sdcard/Dl"
        // becomes "/sdcard/Dl/". A default always ends with "/" and so is never saved here.
        if ((downloadFolderPath != null) && !downloadFolderPath.equals("") && !downloadFolderPath.endsWith("/")) {
            downloadFolderPath += "/";
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_FILE_DOWNLOAD_PATH, downloadFolderPath);
            editor.commit();
        }
        return downloadFolderPath;
    }

    /**
     * A null or empty nasId falls back to the app label. For example, external storage
     * "/storage/emulated/0" and nasId "NAS1" give "/storage/emulated/0/NAS1/localfolder/". The
     * "localfolder/" segment is what the code-102 dialog path strips.
     */
    public static String getDefaultDownloadPath(@NonNull Context context, String nasId) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        if (nasId == null || nasId.isEmpty()) {
            nasId = appName;
        }
        String subPath = File.separator + nasId + File.separator + "localfolder/";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + subPath;
        return path;
    }

    private static String getDefaultDownloadPathWithCustomPath(String nasId) {
        return formatDir(nasId);
    }
}
