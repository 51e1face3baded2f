/*
 * Caches device-icon drawables by model name, loads them off the main thread, and tells registered
 * listeners on the main thread when new icons may be ready. A caller passes a model name to
 * getIconDrawable. If both the name-to-path map and the path-to-drawable map have an entry, the
 * drawable comes back at once. Otherwise a single worker thread resolves the path, decodes the
 * image through Glide and stores it, and a pending-name set allows only one queued load per model
 * name. Finished loads and icon-data change callbacks both post a delayed message to a main-looper
 * handler, which merges pending messages and calls each listener's onUpdate.
 */
package com.zendavel.qmediatv.Utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceIconLoadingHelper {

    /**
     * Set from get() with the application context, so the singleton does not hold an Activity.
     */
    private Context ctx;
    /**
     * Maps a model name to its icon path; several names may share one path and so share one cached
     * drawable.
     */
    private final Map<String, String> mNamePathMap;
    private final Map<String, Drawable> mBitmaps;
    private ExecutorService mExecutor;
    private Handler mHandler;
    private final List<UpdateListener> mListener;
    /**
     * Holds the model names whose load is queued or running, so getIconDrawable does not submit a
     * second load for the same name.
     */
    private final Set<String> mRunningTaskSet;
    private Paint iconPainter;
    /**
     * Time of the first data-change callback, which also cleared the caches; -1 until that
     * callback arrives.
     */
    private long lastUpdateTime = -1;
    private static DeviceIconLoadingHelper instance = null;
    private String colorString;

    private DeviceIconLoadingHelper(Context context) {
        this.ctx = context;
        this.mNamePathMap = new HashMap<>();
        this.mBitmaps = new HashMap<>();
        this.mRunningTaskSet = new HashSet<>();
        this.mListener = new ArrayList<>();
        // One core thread, one maximum thread and an unbounded queue, so loads run one at a time
        // in the order they were submitted.
        this.mExecutor = new ThreadPoolExecutor(1, 1, 30000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Drops other queued update messages, so several loads that finish within the
                // one-second delay lead to a single listener pass.
                mHandler.removeMessages(0);
                notifyListener();
                return true;
            }
        });
        iconPainter = new Paint();
        // Registers for icon-data changes so that cached icons can be cleared and listeners told
        // to refresh.
        QnapDeviceIcon.addCallback(mCallback);
    }

    /**
     * Creates the instance on first use; later calls ignore their context argument and return the
     * same object.
     */
    public static DeviceIconLoadingHelper get(Context context) {
        if (instance == null) {
            instance = new DeviceIconLoadingHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stops the executor from accepting new loads while already queued tasks still run, then
     * empties all caches.
     */
    public void release() {
        mExecutor.shutdown();
        clearMemory();
    }

    /**
     * Each collection is locked on its own, so a concurrent reader may briefly see one emptied and
     * another not yet emptied.
     */
    public void clearMemory() {
        synchronized (this.mNamePathMap) {
            this.mNamePathMap.clear();
        }
        synchronized (this.mBitmaps) {
            this.mBitmaps.clear();
        }
        synchronized (this.mRunningTaskSet) {
            this.mRunningTaskSet.clear();
        }
    }

    /**
     * Returns the cached drawable or null. On null it queues a background load unless one is
     * already pending for this name. After the load, listeners get onUpdate and should ask again.
     * For example, the first call for model A returns null and submits a task; once the path and
     * drawable are cached, the next call returns the drawable.
     */
    public Drawable getIconDrawable(String modelName) {
        String path = null;

        synchronized (mNamePathMap) {
            path = mNamePathMap.get(modelName);
        }

        synchronized (mBitmaps) {
            if (null != path) {
                Drawable drawable = mBitmaps.get(path);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        // The check and the add happen under one lock, so two threads cannot both submit a load
        // for the same name.
        synchronized (mRunningTaskSet) {
            if (!mRunningTaskSet.contains(modelName)) {
                mRunningTaskSet.add(modelName);
                mExecutor.submit(new loadImageRunnable(modelName));
            }

            return null;
        }
    }

    /**
     * Skips a listener that is already registered, so each listener is notified once per update.
     */
    public void addListener(UpdateListener listener) {
        synchronized (mListener) {
            if (!this.mListener.contains(listener)) {
                this.mListener.add(listener);
            }
        }
    }

    public void removeListener(UpdateListener listener) {
        synchronized (mListener) {
            mListener.remove(listener);
        }
    }

    /**
     * Called only from mHandler on the main looper, so every onUpdate runs on the main thread.
     */
    private void notifyListener() {
        synchronized (mListener) {
            for (UpdateListener listener : mListener) {
                listener.onUpdate();
            }
        }
    }







    /**
     * The first change event, and any later event more than 30 minutes (1,800,000 ms) after that
     * first one, empties the caches. Every event then schedules a listener update one second later
     * so that views ask for icons again.
     */
    private IDeviceIcon.DataChangeCallback mCallback = new IDeviceIcon.DataChangeCallback() {
        @Override
        public void onDeviceIconDataChanged() {
            DebugLog.log("onDeviceIconDataChanged()");
            boolean doUpdate = false;
            if (lastUpdateTime == -1) {
                lastUpdateTime = System.currentTimeMillis();
                doUpdate = true;
            } else {
                if (System.currentTimeMillis() - lastUpdateTime > 30 * 60 * 1000) {
                    doUpdate = true;
                }
            }

            DebugLog.log("onDeviceIconDataChanged() doUpdate");

            if(doUpdate){
                clearMemory();
            }

            DebugLog.log("onDeviceIconDataChanged() clearMemory done");
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Resolves the model's icon path and reuses a drawable already cached for that path; otherwise
     * it decodes one. It then removes the pending mark and schedules a listener update. When the
     * path is null, nothing is cached and no update is sent.
     */
    private class loadImageRunnable implements  Runnable{
        String modelName;
        public loadImageRunnable(String modelName){
            this.modelName = modelName;
        }
        @Override
        public void run() {
            IconPath iconPath = QnapDeviceIcon.getPath(modelName);

            if(iconPath != null){
                synchronized (mNamePathMap) {
                    mNamePathMap.put(modelName, iconPath.path);
                }

                DebugLog.log("loadImageRunnable() "+iconPath.path);

                // The cache is read under its lock, but the decode happens outside it, so
                // main-thread callers of getIconDrawable are not held up by a slow decode.
                Drawable cached;
                synchronized (mBitmaps) {
                    cached = mBitmaps.get(iconPath.path);
                }
                if(cached == null){
                    DebugLog.log("loadImageRunnable() bitmpas doesn't contain this bitmap");
                    try {
                        // Blocks the worker thread until a 100x100 bitmap is decoded.
                        Drawable drawable = GlideApp.with(ctx)
                                .as(BitmapDrawable.class)
                                .load(new DeviceIconModelNameWrapper(modelName, null))
                                .submit(100, 100)
                                .get();

                        synchronized (mBitmaps) {
                            mBitmaps.put(iconPath.path, drawable);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // Removing the mark lets a later request for this name submit a new load, for
                // example after clearMemory.
                synchronized (mRunningTaskSet) {
                    mRunningTaskSet.remove(modelName);
                }

                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Runs on the main thread when icons may have changed; implementers call getIconDrawable again
     * to pick up newly loaded icons.
     */
    public interface UpdateListener {
        void onUpdate();
    }
}
