/*
 * Static debug logging helpers that stay silent unless a flag is set. Messages go to logcat
 * through Log.d or Log.e, are copied into the LogReporter queue when that reporter writes to file
 * directly, and also go to an SLF4J logger when DEBUGLOGFile is set and the logger exists. The
 * calling class, method and line are read from the current thread's stack at a fixed depth. File
 * helpers, a logcat dump, a StrictMode switch and a preference check sit beside the logging calls,
 * and most of them also check DEBUG first.
 */
package com.lanmetro.debugtools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugLog {
    /**
     * Gates logcat output in logData, stack printing in log(Throwable), strictMode and the file
     * read/write helpers; it is false until setEnable runs.
     */
    private static boolean DEBUG;
    /**
     * Enables the SLF4J path; logData also continues past its early return when only this flag is
     * true.
     */
    private static boolean DEBUGLOGFile = false;
    public static final String PREFERENCES_NAME = "qbu_preferences";
    public static final String PREFERENCE_DIAGNOSTIC_LOG_ENABLE_INTERNAL_DEBUG_MODE = "diagnostic_log_enable_internal_debug_mode";
    public static final String PREFIX_DBG = "[DBG]";
    /**
     * Stays null until setEnable(Context, boolean) runs while DEBUGLOGFile is true; every SLF4J
     * write checks it for null first.
     */
    private static Logger logger;

    /**
     * Parent directory passed to new File by getFileValue, writeToFile and deleteFile.
     */
    private static String fileDir = "";

    public static void setEnable(boolean flag) {
        DEBUG = flag;
    }
   
    /**
     * The context is not read; this sets DEBUG and creates the SLF4J logger only when file logging
     * is on.
     */
    public static void setEnable(Context context, boolean flag) {
    	setEnable(flag);
    	if (DEBUGLOGFile){
    	  logger    = LoggerFactory.getLogger(DebugLog.class);
    	}

    }
    
  
    public static boolean getEnable() {
        return DEBUG;
    }
    
    /**
     * This and the logTime and logLoginTime methods below only add fixed tags to the text and pass
     * it to log(String), so they print nothing when both flags are off.
     */
    public static void logLoginTimeInfo(String message) {
    	log("[QNAPLOG] [LOGINLOG] " + message);
    }

    public static void logTimeInfo(String msg, String startString) {
		log ("[QNAPLOG] " + startString + msg);    	
    }
    
    public static void logTimeStart(String msg, String startString) {
		log ("[QNAPLOG] " + startString + msg + " start");    	
    }
    
    public static void logTimeEnd(String msg, String startString) {
		log ("[QNAPLOG] " + startString + msg + " end");    	
    }

    public static void logLoginTimeStart(String msg) {
		log ("[QNAPLOG] [LOGINLOG] " + msg + " start");    	
    }

    /**
     * Adds detailInfo only when it is non-empty; msg "auth" with detail "ok" becomes "[QNAPLOG]
     * [LOGINLOG] auth end : ok".
     */
    public static void logLoginTimeEnd(String msg, String detailInfo) {
    	long time = System.currentTimeMillis();
    	
    	String message = "[QNAPLOG] [LOGINLOG] " + msg + " end";
    	if (!TextUtils.isEmpty(detailInfo)) {
    		message = message + (" : " + detailInfo);
    	}
		log (message);    	
    }

    public static void logLoginTimeEnd(String msg) {
		logLoginTimeEnd (msg, "");    	
    }
    
    	
    /**
     * Cuts the text into chunks with ceiling division; 10 chars at length 4 give 2 full lines and
     * 3 in total: [0,4), [4,8) and [8,10). Empty text gives an empty array, and length must be
     * positive.
     */
    private static String[] splitString(String message, int length) {
        int textLength = message.length();
        int numFullLines = textLength / length;
        int numTotalLines = (textLength + length - 1) / length;
        String[] result = new String[numTotalLines];
        for (int i = 0; i < numFullLines; i++) {
            result[i] = message.substring(i * length, (i + 1) * length);
        }
        if (numTotalLines > numFullLines) {
            result[numTotalLines - 1] = message.substring(numFullLines * length);
        }
        return result;
    }
    
    
    /**
     * A non-empty prefix becomes the logcat tag and drops the caller-location line.
     */
    public static void logS(String prefix, String msg) {
            logData(prefix, msg);
    }
    
    public static void log(String msg) {
            logData("", msg);
    }
    
    
    private static final int MAX_LOG_LENGTH = 4096;//max log length
    /**
     * Stack index 4 counts the frames inside this path from log or logS; a call that goes through
     * one more wrapper, such as logTimeStart, reports that wrapper instead of its caller.
     */
    private static void logData(String prefix, String msg) {
        // Returns before any stack walk, so a disabled log costs only this check.
        if (DEBUG == false && DEBUGLOGFile == false) {
            return;
        }
        boolean noprefix = TextUtils.isEmpty(prefix);

        int pid = android.os.Process.myPid();

        try {
            long id = Thread.currentThread().getId();
            String c = Thread.currentThread().getStackTrace()[4].getClassName();
            String filename = Thread.currentThread().getStackTrace()[4].getFileName();
            String classname = c.substring(c.lastIndexOf(".") + 1);
            String m = Thread.currentThread().getStackTrace()[4].getMethodName();
            int n = Thread.currentThread().getStackTrace()[4].getLineNumber();
            {
                if (DEBUG) {
                    String tag = PREFIX_DBG + "thread: " + id;
                    String message = "at " + c + "." + m + "(" + filename + ":" + n + ")";

                    // A prefix replaces both the thread tag and the location text; the queue below
                    // still gets the raw prefix, which is empty when no prefix was passed.
                    if (noprefix == false) {
                        tag = prefix;
                        message = "";
                    }
                    //write log to file first, then write to log printer
                    if(LogReporter.sharedInstance().isWriteToFileDirectly()) {
                        LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, prefix, message);
                        LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, prefix, "[ " + msg + " ]");
                    }
                    // Reserves room for the tag, the location text and 23 more chars for the part
                    // label and the brackets; tag "[DBG]thread: 1" (14) with a 40-char location
                    // leaves 4096 - 77 = 4019 chars per part.
                    int messageLength = MAX_LOG_LENGTH - (tag.length() + message.length() + 23);
                    String[] parts = splitString(msg, messageLength);
                    int partNeedToBeLogged = parts.length;
                    for (int i = 0; i < partNeedToBeLogged; i++) {
                        String separator = "\n";
                        // The "part_i/n" label appears only when the text was split, so a short
                        // message prints exactly as given.
                        if (partNeedToBeLogged > 1) {
                            separator = " - part_" + (i + 1) + "/" + partNeedToBeLogged + "\n";
                        }
                        Log.d(tag, message + separator + "[ " + parts[i] + " ]");
                    }
                }
                // Writes two lines, one for the location and one for the text, each stamped with
                // the date and marked with PREFIX_DBG.
                if (DEBUGLOGFile && logger != null) {
                    String date = getCurrentDate();
                    String formatOut = "";

                    formatOut = "[" + date + "]" + " thread: " + id + " - " + classname + "." + m + "():" + n + " at " + c + "." + m + "(" + classname + ".java:" + n + ")";

                    String msgOut = "";
                    msgOut = "[" + date + "]" + " [ " + msg + " ]";

                    logger.debug(PREFIX_DBG + formatOut);
                    logger.debug(PREFIX_DBG + msgOut);
                }


            }
        } catch (Exception e) {

            // Any failure, such as a stack shorter than five frames, goes to log(Throwable), which
            // never calls logData, so this cannot loop.
            log(e);
        }
    }

    /**
     * Unlike log, this prints to logcat even when both flags are off; it uses stack index 3
     * because no logData frame lies between it and the caller.
     */
    public static void logE(String message) {

        try {
            long id = Thread.currentThread().getId();
            String fullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
            String shortClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
            String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
            {

                String tag = PREFIX_DBG + shortClassName + "." + methodName + "():" + lineNumber;
                String threadAndMessage = "at " + fullClassName + "." + methodName + "(" + shortClassName + ".java:" + lineNumber + ")" + "\n[ " + message + " ]";

                android.util.Log.e(tag, threadAndMessage);
                //write log to file first, then write to log printer
                if (LogReporter.sharedInstance().isWriteToFileDirectly()) {
                    int pid = android.os.Process.myPid();
                    String tagInQueue = "";
                    String messageInQueue = "at " + fullClassName + "." + methodName + "(" + fullClassName + ":" + lineNumber + ")";
                    LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, messageInQueue);
                    LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, "[ " + message + " ]");
                }
            }
            // These SLF4J lines carry no PREFIX_DBG, unlike the ones logData writes.
            if (DEBUGLOGFile && logger != null) {
                String date = getCurrentDate();
                String formatOut = "";

                formatOut = "[" + date + "]" + " thread: " + id + " - " + shortClassName + "." + methodName + "():" + lineNumber + " at " + fullClassName + "." + methodName + "(" + shortClassName + ".java:" + lineNumber + ")";

                String msgOut = "";
                msgOut = "[" + date + "]" + " [ " + message + " ]";

                logger.debug(formatOut);
                logger.debug(msgOut);
            }


        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Does nothing unless DEBUG is set; it logs disk and network use on the calling thread, and
     * the VM policy kills the process when a SQLite object leaks.
     */
    public static void strictMode() {
        if (!DEBUG) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * A null throwable is ignored. Only printStackTrace depends on DEBUG; the queue and SLF4J
     * output run on their own checks.
     */
    public static void log(Throwable throwable) {
        if (throwable != null) {
            if (DEBUG) {
                throwable.printStackTrace();
            }
            long id = Thread.currentThread().getId();
            //write log to file first, then write to log printer
            if(LogReporter.sharedInstance().isWriteToFileDirectly()) {
                int pid = android.os.Process.myPid();
                String tagInQueue = "";
                LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, "-----stack trace begin-----");
                LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, String.valueOf(throwable));
                StackTraceElement[] elements = throwable.getStackTrace();
                if (elements != null) {
                    for (StackTraceElement element : elements) {
                        LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, String.valueOf(element));
                    }
                }
                LogReporter.sharedInstance().addDebugMessageToQueue(id, pid, tagInQueue, "-----stack trace end----- ");
            }
            if (DEBUGLOGFile && logger != null) {
                String date = getCurrentDate();
                // The same date and thread text marks both the begin and the end line, so the two
                // can be matched in the output.
                String version = "[" + date + "]" + " thread: " + id;
                String formatOut = "-----stack trace begin: " + version;
                logger.debug("[" + date + "] " + formatOut);
                formatOut = throwable.toString();
                logger.debug("[" + date + "] " + formatOut);
                StackTraceElement[] elements = throwable.getStackTrace();
                if (elements != null) {
                    for (StackTraceElement element : elements) {
                        formatOut = "at " + element;
                        logger.debug("[" + date + "] " + formatOut);
                    }
                }
                formatOut = "-----stack trace end: " + version;
                logger.debug("[" + date + "] " + formatOut);
            }

        }
    }


    private static String getCurrentDate() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // logging runs on many threads; "hh" gives the 12-hour clock and "S" the milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss.S");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }




    /**
     * Returns null when DEBUG is off, the file is missing or reading fails; each line gets a
     * trailing newline, so a file with lines "a" and "b" gives "a\nb\n".
     */
    public static String getFileValue(String filename) {
        if (!DEBUG) {
            return null;
        }

        try {

            StringBuffer sb = new StringBuffer();
            File f = new File(fileDir, filename);

            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                bufferedReader.close();

                return sb.toString();
            }


        } catch (IOException e) {

        }

        return null;
    }

    /**
     * The Context mode constant only picks between appending and overwriting in writeToFile.
     */
    public static boolean appendFileValue(String filename, String str) {
        return writeToFile(filename, str, Context.MODE_APPEND);
    }

    /**
     * MODE_PRIVATE here means the file is replaced, not appended to.
     */
    public static boolean setFileValue(String filename, String str) {
        return writeToFile(filename, str, Context.MODE_PRIVATE);
    }

    /**
     * Uses the external cache and falls back to the internal cache when it is unavailable; the
     * dialog shows the path before the dump, even if the write later fails.
     */
    public static void dumpLog(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        CharSequence timestamp = DateFormat.format("yyyy_MM_dd_hh_mm_ss", System.currentTimeMillis());
        File file = new File(dir, "logcat_" + timestamp + ".txt");
        new AlertDialog.Builder(context).setMessage("the log file is " + file.getAbsolutePath()).setPositiveButton("ok", null).show();

        try {
            // "logcat -d" dumps the buffer and exits, so the read loop below ends when its output
            // closes; the process runs on the calling thread.
            java.lang.Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line + "\n");
            }

            //Write the log to a file
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(log.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Any mode other than MODE_PRIVATE or MODE_APPEND returns false, as does DEBUG being off or an
     * IOException; the text gets a "[date] " prefix and a newline.
     */
    public static boolean writeToFile(String filename, String str, int fileMode) {
        if (!DEBUG) {
            return false;
        }
        if (fileMode != Context.MODE_PRIVATE && fileMode != Context.MODE_APPEND) {
            return false;
        }
        try {
            File f = new File(fileDir, filename);
            if (!f.exists()) {
                f.createNewFile();
            }

            String date = getCurrentDate();
            str = "[" + date + "] " + str;

            // The FileWriter appends only for MODE_APPEND; any other accepted mode overwrites the
            // file.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f, fileMode == Context.MODE_APPEND));
            bufferedWriter.write(str);
            bufferedWriter.newLine();

            bufferedWriter.flush();
            bufferedWriter.close();

            return true;
        } catch (IOException e) {

        }

        return false;

    }


    /**
     * Not gated by DEBUG; the result of delete is not checked.
     */
    public static void deleteFile(String filename) {
        File f = new File(fileDir, filename);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Returns true whenever the key is present, whatever value is stored; defaultValue is used
     * only when the key is absent.
     */
    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(PREFERENCE_DIAGNOSTIC_LOG_ENABLE_INTERNAL_DEBUG_MODE)) {
            return true;
        }
        return defaultValue;
    }

}
