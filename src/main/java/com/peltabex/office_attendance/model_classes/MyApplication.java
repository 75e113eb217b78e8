/*
 * Application subclass that stores itself as a static instance, starts the crash reporter library
 * and, on API 26 and above, registers the notification channel "WorkingChannel" when the process
 * starts.
 */
package com.peltabex.office_attendance.model_classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class MyApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
     String crashReportDir = "DCIM/crashReports";

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Channels exist only from Android O onward, and creating one again with the same id updates
     * it rather than adding a duplicate.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "WorkingChannel",
                    "working_channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager=getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.balsikandar.crashreporter.CrashReporter.initialize(this);
        createNotificationChannel();
    }
}
