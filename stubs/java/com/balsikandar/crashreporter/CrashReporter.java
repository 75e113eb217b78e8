// Stand-in for com.balsikandar.crashreporter.CrashReporter (CrashReporter library, not served by Maven
// Central): initialize() installs an uncaught-exception handler that writes the crash's stack trace to
// files/crashReports/crash_<time>.txt in the app's files dir and then hands the crash on to the handler
// that was installed before.
package com.balsikandar.crashreporter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    /**
     * Only writes a crash file and passes the crash on to the earlier handler; the library's crash
     * notification is never shown in this stub.
     */
    public static void initialize(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, previous));
    }

    /** Folder that holds the crash logs. */
    private static File getCrashReportPath(Context context) {
        return new File(context.getFilesDir(), "crashReports");
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                File dir = getCrashReportPath(context);
                if (dir.isDirectory() || dir.mkdirs()) {
                    String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
                    PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")));
                    try {
                        writer.println("Thread: " + thread.getName());
                        throwable.printStackTrace(writer);
                    } finally {
                        writer.close();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not write the crash log", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
