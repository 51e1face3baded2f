/*
 * Runs a scheduled job that, for a TV channel ID taken from the job extras, checks that the
 * channel row still exists in the TV provider and then sends GET requests to up to two URLs also
 * carried in the extras. onStartJob reads the channel ID and hands the work to an AsyncTask, which
 * queries the channel and calls the system URL before the station URL. The task reports completion
 * through jobFinished from onPostExecute. A field holds the running task so onStopJob can cancel
 * it, and the field is cleared when the task ends.
 */
package com.zendavel.qmediatv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class VerifySidJobService extends JobService {
    private static final String TAG = "VerifySidJobService - ";
    /**
     * Set in onStartJob and cleared in onPostExecute; null whenever no task is running.
     */
    private SidVerifyTask mSidVerifyTask;

    public VerifySidJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // -1 is the fallback from getChannelId for missing extras or a missing key; returning
        // false tells the system there is no pending work, so no jobFinished call is expected.
        long channelId = getChannelId(jobParameters);
        if (channelId == -1) {
            return false;
        }
        mSidVerifyTask = new SidVerifyTask(getApplicationContext(), channelId, jobParameters);
        mSidVerifyTask.execute();
        // Returning true keeps the job running until onPostExecute calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so jobFinished is not
        // called from the task; returning true asks the system to reschedule the stopped job.
        SidVerifyTask task = mSidVerifyTask;
        if (task != null) {
            task.cancel(true);
        }
        return true;
    }

    /**
     * Each extras getter returns a fallback (-1 or an empty string) when the job has no
     * persistable extras or the key is absent, so callers test for that fallback rather than for
     * null.
     */
    private long getChannelId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getLong("android.media.tv.extra.CHANNEL_ID", -1);
    }

    private int getStationId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return -1;
        }
        return extras.getInt("station_index", -1);
    }

    private String getServerId(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return "";
        }
        return extras.getString("serverid_index","");
    }

    private String getStationVerifyUrl(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return "";
        }
        return extras.getString("verify_station_sid_url", "");
    }

    private String getSystemVerifyUrl(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            return "";
        }
        return extras.getString("verify_system_sid_url", "");
    }

    /**
     * Read from transient extras, which the platform does not persist; returns null when there are
     * none, and the cast assumes the stored Parcelable is a QCL_Session.
     */
    private QCL_Session getSession(JobParameters params) {
        Bundle extras = params.getTransientExtras();
        if (extras == null) {
            return null;
        }
        return (QCL_Session) extras.getParcelable("channel_session");
    }

    /**
     * Does the work of one job run; it keeps the JobParameters to read the URLs and server ID from
     * them and to pass them back to jobFinished.
     */
    private class SidVerifyTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final long mChannelId;
        /**
         * Read once in the constructor; stays -1 when the extras lack the station key.
         */
        private final int mStationIndex;
        /**
         * Shared by both requests; getRequest hands each opened connection to it.
         */
        private QBW_CommandResultController mCommandResultController= new QBW_CommandResultController();
        private QtsHttpCancelController mCancelController = new QtsHttpCancelController();
        private JobParameters mJobParameter;

        private SidVerifyTask(Context context, long channelId, JobParameters params) {
            mContext = context;
            mChannelId = channelId;
            mJobParameter = params;
            mStationIndex = getStationId(params);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Try-with-resources closes the cursor even if a request throws; the requests run only
            // when the query returns at least one row, so a channel that no longer exists triggers
            // no requests.
            try(Cursor cursor = getContentResolver().query(
                TvContractCompat.buildChannelUri(mChannelId), null, null, null, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    // Each verify method catches its own exceptions, so a failure in the system
                    // request does not stop the station request.
                    verifySystemSid();
                    verifyStationSid();
                }
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
            // Returns true on every path, including a caught exception, so onPostExecute passes
            // false as the reschedule flag.
            return true;
        }

        public void verifyStationSid() {
            try {
                String stationVerifyUrl = getStationVerifyUrl(mJobParameter);
                DebugLog.log(TAG+stationVerifyUrl);
                // An empty URL means the extras carried none, so this request is skipped.
                if (TextUtils.isEmpty(stationVerifyUrl)) {
                    return;
                }
                getRequest(mContext,stationVerifyUrl,getServerId(mJobParameter),mCommandResultController);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private void verifySystemSid() {
            try {
                String systemVerifyUrl = getSystemVerifyUrl(mJobParameter);
                DebugLog.log(TAG+systemVerifyUrl);
                if (TextUtils.isEmpty(systemVerifyUrl)) {
                    return;
                }
                getRequest(mContext,systemVerifyUrl,getServerId(mJobParameter),mCommandResultController);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Returns the body with a newline after each line, or an empty string if the request fails
         * before the body is read; if reading fails partway, the lines read so far are returned.
         */
        public String getRequest(Context context, String urlString, String serverId,QBW_CommandResultController controller) {
            BufferedReader reader;
            StringBuilder sb = null;
            try {
                if(urlString.startsWith("https://")){
                    URL url = new URL(urlString);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    // HttpRequestSSLUtil configures the connection only when a server ID is known;
                    // otherwise the connection keeps its default settings.
                    if (!TextUtils.isEmpty(serverId)) {
                        new HttpRequestSSLUtil(context, serverId, true).setConnectionInfo(connection);
                    }

                    connection.setUseCaches(false);
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    // Allows 10 000 ms to connect and 15 000 ms for each read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.connect();
                    if (controller != null) {
                        controller.setHttpUrlConnection(connection);
                    }
                    // HttpURLConnection throws from getInputStream for an error status, which
                    // lands in the catch with sb still null, so the result is an empty string.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                } else {
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(15000);
                    urlConnection.connect();
                    // Only this branch logs the status code; reading it waits for the response
                    // headers before the body stream is opened.
                    DebugLog.log("Connection_response_code"+urlConnection.getResponseCode());
                    if (controller != null) {
                        controller.setHttpUrlConnection(urlConnection);
                    }
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                }
                sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb != null ? sb.toString() : "";
        }

        @Override
        protected void onPostExecute(Boolean finished) {
            super.onPostExecute(finished);
            // Clears the field so a later onStopJob finds no task to cancel.
            mSidVerifyTask = null;
            // Ask for a reschedule only when the task did not finish
            jobFinished(mJobParameter, !finished);
        }
    }
}
