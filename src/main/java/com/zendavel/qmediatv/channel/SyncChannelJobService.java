/*
 * Runs a scheduled job that rebuilds the app's three recommendation channels for video, photo and
 * music. onStartJob wraps a Task in a FutureTask on a new thread pool, and the task's result
 * decides whether jobFinished asks for a reschedule. The task logs in to the first stored server
 * using four shared result controllers, builds one Subscription per station, and updates each
 * channel to get its id. It then schedules program syncing for every channel. cancelSyncChannelJob
 * cancels those same controllers, so an in-flight login can be stopped from outside the job.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.channel.model.Subscription;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SyncChannelJobService extends JobService {
    private static final String DESCRIOTION_VIDEO = "Recommendatory Video";
    private static final String DESCRIOTION_PHOTO = "Recommendatory Photo";
    private static final String DESCRIOTION_MUSIC = "Recommendatory Music";

    private FutureTask<Boolean> mSyncChannelFutureTask;
    // Keys: 3 = home page, 0 = video, 1 = photo, 2 = music station
    private static final HashMap<Integer, QBW_CommandResultController> mLoginResultControllerMap;

    static {
        // The controllers are created once per process and shared by every job run; each run
        // resets them rather than replacing them.
        mLoginResultControllerMap = new HashMap<>();
        mLoginResultControllerMap.put(3, new QBW_CommandResultController());
        mLoginResultControllerMap.put(0, new QBW_CommandResultController());
        mLoginResultControllerMap.put(1, new QBW_CommandResultController());
        mLoginResultControllerMap.put(2, new QBW_CommandResultController());
    }

    /**
     * Cancels all four controllers. Because they are static, this affects whichever run is logging
     * in at the time, and the next run resets them before its login.
     */
    public static void cancelSyncChannelJob() {
        mLoginResultControllerMap.get(3).cancel();
        mLoginResultControllerMap.get(0).cancel();
        mLoginResultControllerMap.get(1).cancel();
        mLoginResultControllerMap.get(2).cancel();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        DebugLog.log("Starting channel creation job");
        Task task = new Task(getApplicationContext());

        mSyncChannelFutureTask = new FutureTask<Boolean>(task) {
            @Override
            protected void done() {
                super.done();
                try {
                    // A false result, for example when no servers are stored, becomes a reschedule
                    // request; true ends the job without one. If the task was cancelled or threw,
                    // get throws and jobFinished is not called here.
                    boolean needReschedule = (!get());
                    jobFinished(params, needReschedule);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (CancellationException e) {
                    e.printStackTrace();
                }
            }
        };
        Executor executor = Executors.newCachedThreadPool();
        executor.execute(mSyncChannelFutureTask);
        // Returning true tells the scheduler that the work continues on another thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLog.log("onStopJob");
        // Interrupts the running task; returning true asks the scheduler to retry the job later.
        mSyncChannelFutureTask.cancel(true);
        return true;
    }

    private static class Task implements Callable {

        private final Context mContext;
        /**
         * Static, so the chosen first server persists across runs; it is the server
         * createUniversalSubscriptions logs in to.
         */
        private static QCL_Server mFirstServer;

        Task(Context context) {
            mContext = context;
        }

        @Override
        public Object call() throws Exception {
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            List<QCL_Server> serverList = resource.getServerController(mContext).getServerList();
            // With no stored servers, all channels are cleared and false is returned, which
            // requests a reschedule.
            if (serverList == null || serverList.isEmpty()) {
                TvUtil.clearAllChannels(mContext);
                return false;
            }

            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            QCL_Server firstServer = helper.getFirstServer(mContext);
            if (mFirstServer == null || !mFirstServer.getUniqueID().equals(firstServer)) {
                mFirstServer = firstServer;
            }

            List<Subscription> subscriptions = createUniversalSubscriptions(mContext);
            if (subscriptions != null) {
                // Channels are updated first so that each subscription carries its id before the
                // second loop schedules program syncing, which needs that id and the station
                // index.
                for (Subscription subscription : subscriptions) {
                    long id = TvUtil.updateChannel(mContext, subscription);
                    subscription.setChannelId(id);
                }

                for (Subscription subscription : subscriptions) {
                    TvUtil.scheduleSyncingProgramsForChannel(mContext,
                            subscription.getChannelId(), subscription.getStationIndex());
                }
            } else {
                // A failed login yields null here, yet the call still returns true, so the job
                // ends without a reschedule request.
                DebugLog.log("subscriptions is null");
            }
            return true;
        }

        public List<Subscription> createUniversalSubscriptions(Context context) {
            QmediaShareResource resource = QmediaShareResource.getSingletonObject();
            resource.getQMediaAPI(context);
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            helper.initSessionManager(context);
            // Each controller is reset before the login. The whole map goes to doLogin, so results
            // are kept per key: 3 for the home page and 0, 1 and 2 for the stations.
            mLoginResultControllerMap.get(3).reset();
            mLoginResultControllerMap.get(0).reset();
            mLoginResultControllerMap.get(1).reset();
            mLoginResultControllerMap.get(2).reset();
            boolean isLogined = helper.doLogin(mContext, mFirstServer, null, mLoginResultControllerMap);
            if (isLogined) {
                // Each station's session is requested from the first server with that station's
                // own controller, and its subscription gets the same station index as its map key.
                QCL_Session videoSession = helper.getVideoSession(mFirstServer, mLoginResultControllerMap.get(0));
                Subscription videoSubscription = Subscription.createSubscription(
                        context.getString(R.string.recommendatory_video),
                        DESCRIOTION_VIDEO, R.drawable.ic_launcher,
                        0, videoSession);

                QCL_Session photoSession = helper.getPhotoSession(mFirstServer, mLoginResultControllerMap.get(1));
                Subscription photoSubscription = Subscription.createSubscription(
                        context.getString(R.string.recommendatory_photo),
                        DESCRIOTION_PHOTO, R.drawable.ic_launcher,
                        1, photoSession);

                QCL_Session musicSession = helper.getMusicSession(mFirstServer,mLoginResultControllerMap.get(2), false);
                Subscription musicSubscription = Subscription.createSubscription(
                        context.getString(R.string.recommendatory_music),
                        DESCRIOTION_MUSIC, R.drawable.ic_launcher,
                        2, musicSession);
                // The list order is video, photo, music; a failed login returns null instead.
                return Arrays.asList(videoSubscription, photoSubscription, musicSubscription);
            }
            return null;
        }
    }
}
