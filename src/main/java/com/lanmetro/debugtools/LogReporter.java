/*
 * Records this app's debug output into dated text files under the app's external "Log" directory
 * and packs or deletes them on request. A single shared instance owns one background writer
 * thread, started and stopped through the enabled flag kept in shared preferences. The thread
 * takes lines either from a logcat child process limited to this process id or from an in-memory
 * queue filled by addDebugMessageToQueue, depending on the mode flag. It filters each line and
 * appends it to a per-day file that rolls to a numbered file past 10 MiB. zipLogger bundles the
 * directory into a zip in the external cache, and cleanLoggerFile removes both.
 */
package com.lanmetro.debugtools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogReporter {

    /**
     * Created lazily by sharedInstance; every static helper routes through it, so only one writer
     * thread and one logcat process are tracked.
     */
    private static LogReporter mSingleInstance = null;
    private String mLogFile = ""; //当前写入的调试日志文件名
    public static final String PREFERENCE_LOGREPORT_NAME = "QBU_LOGREPORT_PROPERTY";
    public static final String PREFERENCE_LOGREPORT_KEY = "bEnableLogReport";
    public static final String PREFERENCE_LOGREPORT_SHOW = "logreport_show";
    private Thread mThread = null;
    private boolean bCanceledThread = false;
    /**
     * Characters written to the current file, compared with MAX_LOG_FILE_SIZE to decide rollover;
     * getLogFileName seeds it from the length of the last existing file it checked.
     */
    private long mFileSize = 0;
    /**
     * 10 * 1024 * 1024 = 10,485,760, the size past which a new numbered file is opened.
     */
    private static long MAX_LOG_FILE_SIZE = 10 * 1024L * 1024L;//10M
    private boolean bStorageFull = false;
    Context mContext = null;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of free external storage are required before any line is
     * written.
     */
    private static long MIN_DEVICE_FREE_SIZE = 50L * 1024L * 1024L;//50M

    /**
     * Logcat child process feeding the writer thread; replaced on each outer pass and destroyed by
     * StopRecord.
     */
    private Process mProcess = null;
    /**
     * Concurrent queue so any thread can add messages while the writer thread polls them without
     * locking.
     */
    private ConcurrentLinkedQueue<String> logDataList = new ConcurrentLinkedQueue<String>();
    /**
     * Read by the writer thread at the start of each pass and again after every line, so a mode
     * change takes effect while a pass is running.
     */
    private boolean writeToFileDirectly = false; //使用什么方式生成Logcat的TXT ，true = addDebugMessageToQueue ，false = logcat进程
    /**
     * The mode is persisted as the int 0 or 1 in its own preferences file, separate from the
     * enabled flag.
     */
    private final static String DEBUGLOG_PREFERENCES_NAME = "QNAP_DEBUGLOG_PROPERTY";
    private final static String DEBUGLOG_PREFERENCE_GENERATE_MODE = "debuglog_generate_mode";
    private final static int DEBUGLOG_BY_LOGCAT = 0;
    private final static int DEBUGLOG_WRITE_TO_FILE_DIRECTLY = 1;

    /**
     * Callbacks for UI that mirrors the logging state; both are invoked on whatever thread made
     * the change.
     */
    public interface StateChangeListener{
        /** Fires after turning log reporting on or off. */
        void onSettingChange(boolean enabled);
        void onAfterCleanLog();
    }

    /**
     * Static, so one listener serves the whole app and a new registration replaces the previous
     * one.
     */
    private static StateChangeListener mListener = null;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized LogReporter sharedInstance() {
        if(mSingleInstance == null)
        {
            mSingleInstance = new LogReporter();
            mSingleInstance.bStorageFull = false;
        }
        return mSingleInstance;
    }

    /**
     * Restores the persisted mode; until this or setWriteToFileDirectly runs, the field stays
     * false, meaning logcat mode.
     */
    public void initLogGenerateMode(Context context) {
        writeToFileDirectly = isWriteFileDirectlyFromPreference(context);
    }

    public void setWriteToFileDirectly(Context context, boolean enable) {
    	writeToFileDirectly = enable;
        setWriteFileDirectlyToPreference(context, enable);
    }

    public boolean isWriteToFileDirectly () {
    	return writeToFileDirectly;
    }

    public static void setStateChangeListener(StateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Only reads the flag, unlike isLogReorterEnabled, which also starts or stops recording to
     * match it.
     */
    public static boolean getLogReorterEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
    }

    public static boolean isLogReorterEnabled(Context context) {
        return isLogReorterEnabled(context, "");
    }
    /**
     * 是否启用调试日志记录
     * @return 已启动返回true, 未启动返回false
     */
    public static boolean isLogReorterEnabled(Context context, String filterString) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
            boolean enabled = preferences.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
            if(enabled) {
                sharedInstance().StartRecord(context, filterString); //恢复调试日志的攫取
            }
            else {
            	sharedInstance().StopRecord(); //暂停调试日志的攫取
            }
            return enabled;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 增加打印信息
     */
    public void addDebugMessageToQueue(long threadId, int priority, String TAG, String msg) {

        // For thread 12, priority 5, TAG "Net" and msg "ok" the stored line is "<time>
        // D/[DBG]thread: 12(5):Net ok".
        String tName = "thread: " + threadId + "(" + priority + "):";
        String dbgMsg = TAG + " " + msg;

        String fullMessage = getCurrentDate() + " D/[DBG]" + tName + dbgMsg;
        if (logDataList == null) {
        	logDataList = new ConcurrentLinkedQueue<String>();
        }
        // Only polled by the writer thread in direct mode; in logcat mode entries stay queued
        // until StopRecord clears them.
        logDataList.add(fullMessage);
    }

    private String getCurrentDate() {
    	// "hh" is a 12-hour clock with no AM/PM marker, unlike the 24-hour "HH" in
    	// transferTimeFormat.
    	SimpleDateFormat sf1 = new SimpleDateFormat("MM-dd hh.mm.ss.SSS");
    	return sf1.format(new Date(System.currentTimeMillis()));
    }
    
    public static void showLogReportUI(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, true);
        editor.commit();
    }

    public static void closeLogReportUI(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, false);
        editor.commit();

        // Hiding the UI also turns recording off and resets the mode, through setLogReorter.
        setLogReorter(context, false);
    }

    public static boolean isShowLogReportUI(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_LOGREPORT_SHOW, false);
    }

    public static boolean setLogReorter(Context context, boolean enable) {
        // An empty filter makes the writer thread keep every line it reads.
        return setLogReorter(context, enable, "");
    }

    /**
     * Order matters: the flag is committed first, then the thread is started or stopped, and the
     * listener hears only after both succeed. A null context changes nothing and returns false; an
     * exception returns false without notifying the listener.
     */
    public static boolean setLogReorter(Context context, boolean enable, String filterString) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREFERENCE_LOGREPORT_KEY, enable);
            editor.commit();
            if(enable) {
                sharedInstance().StartRecord(context, filterString);
            }
            else {
                sharedInstance().StopRecord();
                // Turning recording off also persists logcat mode, so the next enable starts from
                // logcat.
                sharedInstance().setWriteToFileDirectly(context, false);//writeMode 设为false
            }
            if(mListener != null) {
                mListener.onSettingChange(enable);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否超出了手机本身的磁盘空间之后，不记录调试日志
     * @return 超出则true, 未超出则false
     */

    private boolean isOverDeviceFreeSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free bytes on primary external storage; for example 4096-byte blocks times 10,000
        // available gives 40,960,000, which is below 52,428,800, so recording is skipped.
        long freeSize = blockSize * availCount;
        if(freeSize < MIN_DEVICE_FREE_SIZE) 	{
            Log.d("LogReporter", "Storage is full, device free size is:"+freeSize+", which is < " + MIN_DEVICE_FREE_SIZE);
            return true;
        }
        return false;
    }

    /**
     * 把毫秒格式的时间变成简洁的时间格式
     * @param date
     * @return
     */

    private String transferTimeFormat(long date) {
        Date dat = new Date(date);
        DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String sDate = formatter.format(dat);
        return sDate;
    }

    /**
     * 根据当前时间动态获取logx.log的文件名
     * @return 文件的全路径
     */
    
    private String getLogFileName(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date dat = new Date(System.currentTimeMillis());
        String sDate = sf.format(dat);
        
        String debugFileName = context.getExternalFilesDir("Log") + "/" + appName + "-" + sDate + ".log";
        File file = new File(debugFileName);
        int idx = 0;
        while (file.exists())
        {
            mFileSize = file.length();
            //如果该文件大于最大允许日志文件尺寸，尝试打开下一个
            if(mFileSize > MAX_LOG_FILE_SIZE)
            {
            	idx++;
                debugFileName = context.getExternalFilesDir("Log") + "/" + appName + "-" + sDate
                		+ (idx==0?"":"-"+idx) + ".log";
                file = new File(debugFileName);
            }
            else
            {
                break;
            }
        }
        return debugFileName;
    }

    /**
     * 启动调试日志记录线程
     * @return 已启动返回true, 未启动返回false
     */
    public synchronized boolean StartRecord(Context context, String filterString) {
        if(mThread != null && mThread.isAlive())
        {
            return false;
        }
        mContext = context;
        mThread = new WriteLogThread(filterString);

        bCanceledThread = false;
        
        mThread.start();

        return true;
    }

    /**
     * 停止调试日志记录线程
     * @return 已启动返回true, 未启动返回false
     */

    public synchronized boolean StopRecord() {
        try {
            if(mThread == null)
            {
                return false;
            }
            bCanceledThread = true;
            mThread.interrupt();
            mThread = null;
            if (mProcess != null) {
                mProcess.destroy();
                mProcess = null;
            }

            if (logDataList != null) {
                logDataList.clear();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 后台调试日志记录线程，通过Runtime.getRuntime().exec(cmd)执行系统命令获取调试信息
     */
    
    private class WriteLogThread extends Thread{
    	private String mFilterString;
    	private String mPreviousLogTime = "";
    	/**
    	 * Volatile because interrupt() writes it on the caller's thread while run() reads it in
    	 * both loops.
    	 */
    	private volatile boolean mCanceled = false;
    	public WriteLogThread(String filterString)
    	{
    		mFilterString = filterString;
    		setName("WriteLogThread");
    	}
    	
    	@Override
    	public void run() {
	        super.run();
	        // Each outer pass opens the current file, streams lines until the source yields
	        // nothing or cancel is set, closes everything, waits a second and starts again. In
	        // direct mode an empty queue ends the pass, so the one-second wait acts as the polling
	        // interval.
	        while(mCanceled == false && mContext != null)
	        {
	            try {
	                BufferedWriter bufferedWriter = null;
	                BufferedReader reader = null;
	                mLogFile = getLogFileName(mContext);
	                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	                Date dateRecord = new Date(System.currentTimeMillis());
	                String sDate = sf.format(dateRecord);

	                //磁盘空间不足时不记录，直接进入下一轮检查
	                if(isOverDeviceFreeSize())
	                {
	                    continue;
	                }
	                bStorageFull = false;

	                long lastCheckingTime = System.currentTimeMillis();
	                int curPid = android.os.Process.myPid();
	                String pkgName = mContext.getPackageName();

	                // Opened in append mode, so restarting on the same day continues the existing
	                // file instead of overwriting it.
	                FileWriter fileWriter = new FileWriter(mLogFile,true);
	                bufferedWriter = new BufferedWriter(fileWriter);
	                // A filter such as "Cam,Net" becomes the tokens "Cam" and "Net"; an empty
	                // token between two commas matches every line.
	                String[] fileterStrings = mFilterString.split(",");
	                String line = "";
	                if (!writeToFileDirectly)
	                {
	                    String strCommand = "logcat";
	                    // "--pid" limits output to this process and "-v time" prefixes each line
	                    // with its timestamp.
	                    String[] args = new String[] { strCommand, "--pid", String.valueOf(curPid), "-v", "time" };
	                    if (mProcess != null) {
	                        mProcess.destroy();
	                    }
	                    mProcess = Runtime.getRuntime().exec(args);
	                    reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
	                    line = reader.readLine();
	                }
	                else
	                {
	                    if (logDataList != null && logDataList.size() > 0)
	                    {
	                        line = logDataList.poll();
	                    }
	                }

	                // TextUtils.isEmpty treats null as empty, so end of the logcat stream and an
	                // empty queue both end the inner loop.
	                while(!TextUtils.isEmpty(line) && !mCanceled)
	                {
	                    try {
	                        // With no filter every line passes; otherwise a line passes if it
	                        // contains any token, "System.err" or the package name. With filter
	                        // "Net", "D/Net: ok" passes and "D/Foo: x" is dropped.
	                        boolean bGoodLine = mFilterString == null || mFilterString.isEmpty();
	                        if (!bGoodLine) {
	                            for (String aFileterString : fileterStrings) {
	                                if (line.contains(aFileterString)) {
	                                    bGoodLine = true;
	                                    break;
	                                }
	                            }
	                            if(line.contains("System.err") || line.contains(pkgName))
	                                bGoodLine = true;
	                        }

	                        if (bGoodLine)
	                        {
	                            Date da = new Date(System.currentTimeMillis());
	                            //磁盘空间不足时跳过该行
	                            if(isOverDeviceFreeSize())
	                            {
	                                // The finally block still runs, so the next line is fetched
	                                // and this one is lost rather than retried.
	                                continue;
	                            }

	                            // At most once every 2 seconds the file's existence is checked; if
	                            // it was deleted, for instance by cleanLoggerFile, the writer is
	                            // closed and a fresh file is opened.
	                            if(System.currentTimeMillis() - lastCheckingTime > 2000) {
	                                File debugFile = new File(mLogFile); 
	                                if(!debugFile.exists()) {
	                                    DebugLog.log("171013 - debug log not exist");
	                                    bufferedWriter.flush(); //保存日志信息，并重建新的debug日志文件
	                                    bufferedWriter.close();

	                                    sDate = sf.format(da);
	                                    mLogFile = getLogFileName(mContext); //根据当前时间动态获取logx.log的文件名
	                                    mFileSize = 0 ;
	                                    fileWriter = new FileWriter(mLogFile,true);
	                                    bufferedWriter = new BufferedWriter(fileWriter);
	                                }
	                                
	                                lastCheckingTime = System.currentTimeMillis();
	                            }
	                            String dataSf = sf.format(da);
	                            // Comparing "yyyy-MM-dd" strings detects midnight, so each day's
	                            // lines go to that day's file.
	                            if (sDate.compareTo(dataSf) != 0) //日期变化则在新文件中记录
	                            {
	                                bufferedWriter.flush();
	                                bufferedWriter.close();

	                                sDate = sf.format(da);
	                                mLogFile = getLogFileName(mContext); //根据当前时间动态获取logx.log的文件名
	                                mFileSize = 0;
	                                fileWriter = new FileWriter(mLogFile,true);
	                                bufferedWriter = new BufferedWriter(fileWriter);
	                            }
	                            // getLogFileName skips the now-oversized file, so this reopens on
	                            // the next numbered name.
	                            if(mFileSize > MAX_LOG_FILE_SIZE)
	                            {
	                                bufferedWriter.flush();
	                                bufferedWriter.close();

	                                mLogFile = getLogFileName(mContext); //根据当前时间动态获取logx.log的文件名
	                                mFileSize = 0;
	                                fileWriter = new FileWriter(mLogFile,true);
	                                bufferedWriter = new BufferedWriter(fileWriter);
	                            }
	                            // Lines mentioning "dalvikvm" or "AbsListView" are never written,
	                            // even when they pass the filter.
	                            if(!TextUtils.isEmpty(line) && !line.contains("dalvikvm") &&
	                                    !line.contains("AbsListView"))
	                            {
	                                bufferedWriter.append(line);
	                                bufferedWriter.newLine();
	                                // Counts characters plus one for the newline, not encoded
	                                // bytes, so files with multi-byte text grow past the nominal
	                                // limit.
	                                mFileSize += (line.length()+1);//append 字符数
	                                // Flushing every line keeps the file current for zipLogger and
	                                // the existence check.
	                                bufferedWriter.flush();
	                            }
	                        }
	                    }
	                    finally {
	                        // Runs even when the body skipped the line or threw, so the loop
	                        // always advances. A reader is created here only when the mode
	                        // switched to logcat during a direct pass.
	                        if (!writeToFileDirectly)
	                        {
	                            if (reader == null)
	                            {
	                                if(mProcess == null) {
	                                    String strCommand = "logcat";
	                                    String[] args = new String[] { strCommand, "--pid", String.valueOf(curPid), "-v", "time" };
	                                    mProcess = Runtime.getRuntime().exec(args);
	                                }
	                                reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
	                            }
	                            line = reader.readLine();
	                        }
	                        else
	                        {
	                            if(logDataList != null && logDataList.size() > 0)
	                            {
	                                line = logDataList.poll();
	                            }
	                            else
	                            {
	                                // An empty string ends the inner loop once the queue is
	                                // drained.
	                                line = "";
	                            }
	                        }
	                    }
	                }

	                bufferedWriter.flush();
	                bufferedWriter.close();
	                if (reader != null) {
	                    reader.close();
	                }

	                mPreviousLogTime = transferTimeFormat(System.currentTimeMillis());
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            // Skipped when cancelled so the thread exits promptly; an interrupt during the
	            // sleep is swallowed and the loop condition rechecks mCanceled.
	            if (!mCanceled)
	            {
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e) {
	                }
	            }
	        }
        }
        
        /**
         * Also sets the shared and per-thread cancel flags, so interrupting by either route stops the outer loop.
         */
        public void interrupt()
        {
            super.interrupt();
            bCanceledThread = true;
            mCanceled = true;
        }
    }

    /**
     * 将生成的调试日志文件夹下的所有文件压缩到一个ZIP文件中
     * @param context
     * @return 返回压缩后的Uri
     */
    public static Uri zipLogger(Context context) {
        try {
            String dir = context.getExternalFilesDir("Log") + "/";
            File removeloggerdir = new File(dir);
            File[] files = removeloggerdir.listFiles();
            if (files.length == 0) {
                return null;
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appName = context.getString(context.getApplicationInfo().labelRes);
            String versionName = pi.versionName;
            File cacheDir = context.getExternalCacheDir();

            File zipFile;
            zipFile = File.createTempFile(appName + "-" + versionName + "-" + Build.MANUFACTURER + "." + Build.MODEL +
                    "-" + Build.VERSION.RELEASE + "-Log-", ".zip", cacheDir);

            FileOutputStream fos = new FileOutputStream(zipFile);

            ZipOutputStream zos = new ZipOutputStream(fos);

            for(int i=0; i<files.length;i++) {
                // Each file is copied in 1 KB chunks until read returns no more bytes.
                byte[] buffer = new byte[1024];
                FileInputStream fis = new FileInputStream(files[i]);
                zos.putNextEntry(new ZipEntry(files[i].getName()));
                int length;
                while((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }

                zos.closeEntry();
                fis.close();
            }
            zos.close();

            return Uri.fromFile(zipFile);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除日志目录下的所有调试日志文件以及缓存目录中的ZIP文件
     * @param context
     */
    public static void cleanLoggerFile (Context context) {
        android.content.Context mContext = context;
        if (mContext != null) {
            File dir = context.getExternalFilesDir("Log");
            File[] files = dir.listFiles();
            for(File file : files) {
                try {
                    file.delete();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            cleanZippedDebugLog(context);

            if(mListener != null) {
                mListener.onAfterCleanLog();
            }
        }
    }

    /**
     * Only regular files ending in ".zip" are removed; a failed delete logs a warning and the rest
     * are still tried.
     */
    private static void cleanZippedDebugLog(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            File[] allFiles = cacheDir.listFiles();
            if (allFiles != null) {
                for (File file : allFiles) {
                    try {
                        if (file.isFile() && file.getName().endsWith(".zip")) {
                            boolean deleted = file.delete();
                            if (!deleted) {
                                Log.w("CacheCleaner", "Failed to delete: " + file.getAbsolutePath());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("CacheCleaner", "Error deleting file: " + file.getAbsolutePath(), ex);
                    }
                }
            }
        }
    }

    /**
     * True when the log directory holds at least one entry; a null context, a missing directory or
     * any exception gives false.
     */
    public static boolean isExistLoggerFile(Context context) {
        if (context == null) {
            return false;
        }
        boolean bExist = false;
        try {
            File dir = context.getExternalFilesDir("Log");
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                bExist = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bExist;
    }

    /**
     * 获取TUTK的日志文件名
     * @param cnt
     * @return String 日志文件路径名称
     */

    public static String getTutkLogFileName(Context cnt)
    {
        try {
            String appName = cnt.getString(cnt.getApplicationInfo().labelRes);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Date dat = new Date(System.currentTimeMillis());
            String sDate = sf.format(dat);
            return cnt.getExternalFilesDir("Log") + "/" + appName + "-" + sDate + "-Tutk";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * apply() queues the write asynchronously; a null context is ignored.
     */
    public void setWriteFileDirectlyToPreference(Context context, boolean enable) {
        try {
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(DEBUGLOG_PREFERENCES_NAME, Activity.MODE_PRIVATE);
                preferences.edit().putInt(DEBUGLOG_PREFERENCE_GENERATE_MODE, enable ? DEBUGLOG_WRITE_TO_FILE_DIRECTLY : DEBUGLOG_BY_LOGCAT).apply();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context or a read failure selects direct mode, while a missing key selects logcat
     * mode.
     */
    private boolean isWriteFileDirectlyFromPreference(Context context) {
        if (context == null) {
            return true;
        }
        boolean enable;
        try {
            SharedPreferences preferences = context.getSharedPreferences (DEBUGLOG_PREFERENCES_NAME, Activity.MODE_PRIVATE);
            int writeMode = preferences.getInt(DEBUGLOG_PREFERENCE_GENERATE_MODE, DEBUGLOG_BY_LOGCAT);
            enable = (writeMode == DEBUGLOG_WRITE_TO_FILE_DIRECTLY);
        }
        catch (Exception e) {
            e.printStackTrace();
            enable = true;
        }
        return enable;
    }

}
