package com.zendavel.qmediatv.Utils;

import android.os.Looper;

import com.lanmetro.debugtools.DebugLog;

public class CustomDefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {
    // we need the default handler
    private final Thread.UncaughtExceptionHandler m_previousHandler;

    /**
     * Constructor saving the default handler
     */
    public CustomDefaultUncaughtHandler() {
        // Captures whatever handler was installed before this one, so it must be constructed
        // before being set as the default; may be null.
        m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    /**
     * Overrides the default handler, writes the exception to the console and the debug log
     * and then passes it to the previous handler when on the main thread
     */
    @Override
    public void uncaughtException(@SuppressWarnings("NullableProblems") Thread t, Throwable e) {
        // print the crash to the console and the debug log
        System.out.println("You crashed thread " + t.getName() );
        System.out.println("Exception was: " + e );
        DebugLog.log(e);
        e.printStackTrace();

        // if on the main thread, send the stack trace to the previous handler
        // which will terminate the App
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (m_previousHandler != null) {
                m_previousHandler.uncaughtException(t, e);
            }
        }
    }

}
