package com.peltabex.office_attendance.FirebaseClassess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashActivity on every launch. No code in the app shows where a device token would
 * come from (there is no messaging library and PrefsManager.setSenderId has no caller), so there
 * is no token to post to ApiUrls.submitTokenUrl or updateMyKeyUrl: the service stops itself.
 */
public class TokenService extends Service {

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
