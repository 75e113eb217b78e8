package com.peltabex.office_attendance.FirebaseClassess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashActivity on every launch. The app has no push messaging library and no code
 * that hands this service a message, so it receives nothing and stops itself.
 */
public class FCMMessageReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
