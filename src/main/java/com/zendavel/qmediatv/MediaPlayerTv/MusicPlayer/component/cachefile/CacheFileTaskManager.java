/*
 * Keeps an ordered queue of audio entries to copy into the local cache and runs them one at a time
 * on a single-thread pool. Each queue element is a map pairing a BackgroundCacheFileTask with the
 * audio entry it was built from, and only the head task is handed to the pool. When a task ends it
 * posts TASK_FINISH to mHandler, which drops the head and executes the new head. Callers therefore
 * call enqueue and then start, and the chain continues by itself. Tasks that complete are
 * collected in mCompletedList, which waitForCompletion and getDestFile read and each enqueue
 * clears.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CacheFileTaskManager {

    /**
     * A size of one means the pool runs a single task at a time, so downloads finish in queue
     * order.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 1;
    /**
     * Key of the audio entry a queue map was built from.
     */
    private static final String TASKLIST_FILEITEM = "fileItem";
    /**
     * Key of the BackgroundCacheFileTask in a queue map.
     */
    private static final String TASKLIST_TASK = "task";
    /**
     * The only message code the handler acts on, posted by a task that ended without being
     * cancelled.
     */
    private static final int TASK_FINISH = 0;

    private ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
    private Context mContext = null;
    /**
     * Index 0 is the task that is running or will run next; the handler removes it when that task
     * reports TASK_FINISH.
     */
    private ArrayList<HashMap<String, Object>> mDownloadTaskList = new ArrayList<>();
    /**
     * Tasks that ended with a non-negative result since the last enqueue, appended by the pool
     * thread in the order they finish.
     */
    private ArrayList<BackgroundCacheFileTask> mCompletedList = new ArrayList<>();

    public CacheFileTaskManager(Context context) {
        if (mThreadPool.getPoolSize() == 0)
            mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
        mContext = context;
    }

    /**
     * A null or empty list is ignored; locking on the manager keeps two enqueue calls from
     * rebuilding the queue at the same time.
     */
    public void enqueue(ArrayList<QCL_AudioEntry> downloadList) {
        synchronized (this) {
            if (downloadList != null && downloadList.size() > 0)
                enqueueDownloadList(downloadList);
        }
    }

    /**
     * An empty queue gets one new task per entry. Otherwise the first new file name is compared
     * with the head's. A match while the head is downloading keeps that transfer and replaces
     * everything behind it. A mismatch stops and drops every queued task and rebuilds the queue
     * from the whole new list.
     */
    private void enqueueDownloadList(ArrayList<QCL_AudioEntry> downloadList) {
        if (downloadList == null || downloadList.size() <= 0)
            return;
        if (mDownloadTaskList == null) {
            mDownloadTaskList = new ArrayList<>();
        }
        if (mCompletedList == null) {
            mCompletedList = new ArrayList<>();
        }
        // Results from the previous list no longer apply, so getDestFile returns null until a task
        // of this list completes.
        if (mCompletedList != null) {
            synchronized (mCompletedList) {
                mCompletedList.clear();
            }
        }

        if (mDownloadTaskList != null) {
            if (mDownloadTaskList.size() == 0) {
                BackgroundCacheFileTask backgroundCacheFileTask;
                HashMap<String, Object> favoriteListMap;
                for (int i = 0; i < downloadList.size(); i++) {
                    backgroundCacheFileTask = new BackgroundCacheFileTask(mContext, downloadList.get(i));
                    favoriteListMap = new HashMap<>();
                    favoriteListMap.put(TASKLIST_TASK, backgroundCacheFileTask);
                    favoriteListMap.put(TASKLIST_FILEITEM, downloadList.get(i));
                    mDownloadTaskList.add(favoriteListMap);
                }
            } else {
                synchronized (mDownloadTaskList) {
                    // The head entry's file item is the audio entry it was queued with, and its
                    // file name is compared with the new list's first file.
                    BackgroundCacheFileTask mBackgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
                    QCL_AudioEntry tempAudioEntry = (QCL_AudioEntry) mDownloadTaskList.get(0).get(TASKLIST_FILEITEM);
                    String mFileName = tempAudioEntry.getFileName();
                    if (downloadList.get(0).getFileName().equals(mFileName)) {
                        // Example: head is song A, still downloading, and the new list is A, B, C;
                        // the tasks behind A are stopped, then B and C go in at indexes 1 and 2,
                        // so A's transfer is not restarted.
                        if (mBackgroundCacheFileTask.getStatus() == BackgroundCacheFileTask.DOWNLOADTASK_STATUS_DOWNLOADING) {
                            HashMap<String, Object> tempmDownloadTaskList = mDownloadTaskList.get(0);
                            for (int i = 1; i < mDownloadTaskList.size(); i++) {
                                BackgroundCacheFileTask backgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
                                backgroundCacheFileTask.stop();
                                // remove only takes the task out of the pool's waiting queue; the
                                // stop call above is what ends a task that has already started.
                                mThreadPool.remove(backgroundCacheFileTask);
                            }

                            mDownloadTaskList.clear();
                            mDownloadTaskList.add(tempmDownloadTaskList);
                            for (int i = 1; i < downloadList.size(); i++) {
                                BackgroundCacheFileTask backgroundCacheFileTask = new BackgroundCacheFileTask(mContext, downloadList.get(i));
                                HashMap<String, Object> favoriteListMap = new HashMap<>();
                                favoriteListMap.put(TASKLIST_TASK, backgroundCacheFileTask);
                                favoriteListMap.put(TASKLIST_FILEITEM, downloadList.get(i));
                                mDownloadTaskList.add(i, favoriteListMap);
                            }
                        }
                    } else {
                        // The new list starts with a different file, so every task, including the
                        // running head, is cancelled before the queue is rebuilt.
                        for (int i = 0; i < mDownloadTaskList.size(); i++) {
                            BackgroundCacheFileTask backgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
                            backgroundCacheFileTask.stop();
                            mThreadPool.remove(backgroundCacheFileTask);
                        }
                        mDownloadTaskList.clear();
                        for (int i = 0; i < downloadList.size(); i++) {
                            BackgroundCacheFileTask backgroundCacheFileTask = new BackgroundCacheFileTask(mContext, downloadList.get(i));
                            HashMap<String, Object> favoriteListMap = new HashMap<>();
                            favoriteListMap.put(TASKLIST_TASK, backgroundCacheFileTask);
                            favoriteListMap.put(TASKLIST_FILEITEM, downloadList.get(i));
                            mDownloadTaskList.add(favoriteListMap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips a head that is already downloading, so calling start again while it runs does not
     * submit it twice; a head in any other state is submitted again.
     */
    public void start() {
        if (mDownloadTaskList.size() > 0) {
            BackgroundCacheFileTask mBackgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
            if (mBackgroundCacheFileTask.getStatus() != BackgroundCacheFileTask.DOWNLOADTASK_STATUS_DOWNLOADING)
                mThreadPool.execute(mBackgroundCacheFileTask);
        }
    }

    /**
     * Unlike start, this executes the new head without checking its status.
     */
    private void startNext() {
        if (mDownloadTaskList.size() > 0) {
            BackgroundCacheFileTask mBackgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(0).get(TASKLIST_TASK);
            mThreadPool.execute(mBackgroundCacheFileTask);
        }
    }

    /**
     * Stops every queued task and shuts the pool down; the manager cannot run tasks afterwards,
     * because execute on a shut-down pool throws RejectedExecutionException.
     */
    public void clearAllCacheList() {
        for (int i = 0; i < mDownloadTaskList.size(); i++) {
            BackgroundCacheFileTask mBackgroundCacheFileTask = (BackgroundCacheFileTask) mDownloadTaskList.get(i).get(TASKLIST_TASK);
            mBackgroundCacheFileTask.stop();
        }
        mThreadPool.shutdown();
        mDownloadTaskList.clear();
        if (mCompletedList != null) {
            mCompletedList.clear();
        }
    }

    /**
     * Blocks the caller until the head task ends, but returns at once when a task of the current
     * list has already completed or the queue is empty.
     */
    public void waitForCompletion() {
        if (mCompletedList.size() == 0 && mDownloadTaskList.size() > 0) {
            HashMap<String, Object> tempmDownloadTaskList = mDownloadTaskList.get(0);
            BackgroundCacheFileTask mBackgroundCacheFileTask = (BackgroundCacheFileTask) tempmDownloadTaskList.get(TASKLIST_TASK);
            mBackgroundCacheFileTask.waitForCompletion();
        }
    }

    /**
     * Returns the cache file of the first task that completed since the last enqueue, or null when
     * none has.
     */
    public File getDestFile() {
        if (mCompletedList.size() > 0) {
            return mCompletedList.get(0).getDestFile();
        } else {
            return null;
        }
    }

    /**
     * Downloads one audio entry into the cache directory on the pool thread. Its status moves from
     * WAITING to DOWNLOADING and ends as COMPLETED, CANCEL or FAILED. Waiters on
     * completionNotifier are woken whenever the task ends or is stopped.
     */
    public class BackgroundCacheFileTask implements Runnable {
        public static final int DOWNLOADTASK_STATUS_WAITING = 1;
        public static final int DOWNLOADTASK_STATUS_DOWNLOADING = 2;
        public static final int DOWNLOADTASK_STATUS_COMPLETED = 3;
        public static final int DOWNLOADTASK_STATUS_CANCEL = 4;
        public static final int DOWNLOADTASK_STATUS_FAILED = -1;
        public static final int DOWNLOADTASK_STATUS_DISKSPACENOTENOUGH = -2;
        private MusicStationAPI musicStationAPI = null;
        private QCL_AudioEntry downloadFile = null;
        /**
         * Written by stop from another thread and read by run and waitForCompletion.
         */
        private boolean cancel = false;
        private int percentageProgress = 0;
        /**
         * Monitor that waitForCompletion waits on and that run and stop notify.
         */
        private Object completionNotifier = new Object();
        private int status = DOWNLOADTASK_STATUS_WAITING;
        private File destFileInfo = null;

        public BackgroundCacheFileTask(Context context, QCL_AudioEntry downloadFile) {
            // Each task takes the music-station API from the shared singleton and uses it for
            // network checks, the transfer and cancelling it.
            musicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(context).getMusicStationAPI();
            this.downloadFile = downloadFile;
        }

        @Override
        public void run() {
            int returnCode = -1;
            boolean retry;
            // Loops only when a transfer failed and the network then reported as unavailable. The
            // next pass skips the download if the network is still down, keeps the earlier
            // negative code and reports failure, so there is at most one extra pass while the
            // network stays down.
            do {
                retry = false;
                try {
                    // A task stopped before it ran ends here; the finally block then marks it
                    // CANCEL, wakes waiters and posts nothing.
                    if (cancel) {
                        break;
                    }
                    status = DOWNLOADTASK_STATUS_DOWNLOADING;
                    percentageProgress = 0;

                    String extension = downloadFile.getExtension();
                    String linkID = downloadFile.getLinkID();
                    String targetFileName = downloadFile.getFileName();
                    if (targetFileName.equals("")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss");
                        String date = formatter.format(new java.util.Date(System.currentTimeMillis()));
                        targetFileName = date + "." + extension;
                    }

                    File destDir = QCL_StorageHelper.getCacheDirectory(mContext);
                    String destFile = destDir.getPath();
                    // The cache file is named by the value getCahceFileNameSha256 returns for the
                    // entry, so an entry already cached is found by that name and not fetched
                    // again.
                    String linkIDSha256 = MusicCommonResource.getCahceFileNameSha256(downloadFile);
                    QCL_File destFileInfo = new QCL_File(mContext, destFile, linkIDSha256);
                    // Stored before the transfer so getDestFile can return it once the task has
                    // completed.
                    this.destFileInfo = destFileInfo;
                    if (!destFileInfo.exists()) {
                        // With no network the transfer is skipped and returnCode stays -1, which
                        // is reported as a failure.
                        if (musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null)) {
                            if (!QmediaShareResource.checkCacheSpaceAvailable(mContext, downloadFile)) {
                                status = DOWNLOADTASK_STATUS_DISKSPACENOTENOUGH;
                                return;
                            }
                            // A negative return code means the transfer failed; the listener
                            // copies progress into percentageProgress while it runs.
                            returnCode = musicStationAPI.getFileFromServer(destFileInfo, extension, linkID,
                                    new CacheFilePercentageListener(), true);
                            if (returnCode < 0) {
                                retry = !musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null);
                            }
                        }
                    } else {
                        DebugLog.log("File exist in cache folder");
                        // An existing cache file counts as success without contacting the server.
                        returnCode = 0;
                    }
                } catch (Exception e) {
                    // An exception leaves returnCode as it was, normally -1, so the task is
                    // reported as failed, or as cancelled when stop was called.
                    DebugLog.log(e);
                } finally {
                    // A retry goes straight to the next attempt without reporting a result
                    if (!retry) {
                        DebugLog.log("Dowload service result = " + returnCode);
                        // Only completed tasks enter the manager's completed list, which
                        // getDestFile and waitForCompletion read.
                        if (returnCode >= 0) {
                            status = DOWNLOADTASK_STATUS_COMPLETED;
                            mCompletedList.add(this);
                        } else {
                            if (cancel) {
                                status = DOWNLOADTASK_STATUS_CANCEL;
                            } else {
                                status = DOWNLOADTASK_STATUS_FAILED;
                            }
                        }
                        // Wakes callers blocked in waitForCompletion now that status has left
                        // WAITING and DOWNLOADING.
                        synchronized (completionNotifier) {
                            completionNotifier.notifyAll();
                        }
                        // A failure with the network down does not advance the queue: no
                        // TASK_FINISH is posted, the task stays at the head, and a later start
                        // runs it again.
                        if (status == DOWNLOADTASK_STATUS_FAILED
                                && !musicStationAPI.checkNetworkAvailable(mContext, musicStationAPI != null ? musicStationAPI.getServer() : null)) {
                            return;
                        }
                        // A cancelled task posts nothing because enqueue or clearAllCacheList has
                        // already dropped it from the queue; a TASK_FINISH would make the handler
                        // remove whatever entry is now at the head.
                        if (!cancel)
                            mHandler.sendEmptyMessage(TASK_FINISH);
                    }
                }
            } while (retry);
        }

        /**
         * Notifying here lets waitForCompletion return at once, before run reaches its finally
         * block.
         */
        public void stop() {
            cancel = true;
            musicStationAPI.cancelGetFileFromServer();
            synchronized (completionNotifier) {
                completionNotifier.notifyAll();
            }
        }

        public void waitForCompletion() {
            synchronized (completionNotifier) {
                try {
                    // A notify sent before this wait is not remembered, so the state is checked
                    // first and a caller arriving after the task finished does not wait.
                    while (!cancel && (status == DOWNLOADTASK_STATUS_WAITING
                            || status == DOWNLOADTASK_STATUS_DOWNLOADING)) {
                        completionNotifier.wait();
                    }
                } catch (InterruptedException e) {
                    DebugLog.log(e);
                }
            }
        }

        public int getPercentageProgress() {
            return percentageProgress;
        }

        public QCL_AudioEntry getCurrentCacheFile() {
            return downloadFile;
        }

        public int getStatus() {
            return status;
        }

        public File getDestFile() {
            return destFileInfo;
        }

        /**
         * Tasks compare equal only to themselves, so two tasks for the same entry stay distinct in
         * the list and in the pool's queue.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        /**
         * Keeps only the progress value; speed and byte counts are ignored.
         */
        class CacheFilePercentageListener implements QCL_PercentageListener {
            @Override
            public void notifyProgress(int progress) {
                percentageProgress = progress;
            }

            @Override
            public void notifyAverageSpeed(float averageSpeedInKB) {

            }

            @Override
            public void notifyInfo(long transferedLengthInBytes) {

            }
        }
    }

    /**
     * Uses the looper of the thread that constructs the manager, so constructing it on a thread
     * without a looper throws. It acts on messages only when that looper is the main one, so the
     * queue advances on the main thread. TASK_FINISH removes the finished head and executes the
     * next one, which keeps the chain going without another start call.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case TASK_FINISH: {
                        // Takes the same lock enqueue holds while rewriting a non-empty queue, so
                        // removal and rebuilding do not interleave.
                        synchronized (mDownloadTaskList) {
                            if (mDownloadTaskList.size() > 0) {
                                mDownloadTaskList.remove(0);
                            }
                        }
                        startNext();
                    }
                }
            }
            return true;
        }
    });
}
