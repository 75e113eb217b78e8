/*
 * Handles location provider changes: when the GPS provider is off, it posts a notification whose
 * tap opens the location source settings. isGpsEnabled also loads the NotificationManager into a
 * field, so it has to run before either notify call. On Android O and later the notification goes
 * through a channel that is created on each event; older versions use a builder without a channel
 * and pick the icon by API level. System services and resources all come from the MyApplication
 * instance, not from the receiver's context.
 */
package com.peltabex.office_attendance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltabex.office_attendance.model_classes.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reacts to location provider changes. When GPS is off, it posts a notification whose tap opens
 * the system location settings screen.
 */
public class GPSBroadCastReceiver extends BroadcastReceiver {
    CharSequence channelName = "OFFICE_CHANNEL";
    int importance = NotificationManager.IMPORTANCE_DEFAULT;
    NotificationManager notificationManager;

    public boolean isGpsEnabled() {
        // Side effect that both notify calls below depend on.
        notificationManager =
                (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Only provider change broadcasts are handled; any other action returns without doing
        // anything.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            if (!isGpsEnabled()) {


                Intent intent1 = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                // The pattern pads the seconds to five digits, so 14:05:07 gives "140500007" and
                // the id 140500007; the largest value, 235900059, fits in an int. Events within
                // the same second reuse the id and replace the earlier notification.
                SimpleDateFormat formatter = new SimpleDateFormat("HHmmsssss", Locale.US);

                int mNotificationId = Integer.parseInt(formatter.format(new Date()));
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.InboxStyle inboxStyles = new NotificationCompat.InboxStyle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second channel, so
                    // running this on every event is harmless.
                    NotificationChannel notificationChannel = new NotificationChannel(MyApplication.getInstance().getResources().getString(R.string.office_channel_id), channelName, importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.office_channel_id))
                            .setStyle(inboxStyles)
                            .setSmallIcon(R.mipmap.app_icon)
                            .setContentTitle(MyApplication.getInstance().getResources().getString(R.string.app_name))
                            .setContentText("Please On Your GPS. You are under tracking system.")
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent) //intent will open an activity
                            .setSound(alarmSound)
                            .setPriority(4);
                    // No null check on this path; the field was set by isGpsEnabled before this
                    // branch ran.
                    notificationManager.notify(mNotificationId, notificationBuilder.build());

                } else {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance())
                            .setContentTitle(MyApplication.getInstance().getResources().getString(R.string.app_name)).setStyle(inboxStyles)
                            .setAutoCancel(true).setSound(alarmSound)
                            .setContentText("Please On Your GPS. You are under tracking system.")
                            .setContentIntent(pendingIntent) //intent will open an activity
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(alarmSound);

                    // Reached only below O: API 23 to 25 use the app icon, while API 22 and lower
                    // get a colorPrimary tint and a separate small icon.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
                    } else {
                        notificationBuilder.setColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary));
                        notificationBuilder.setSmallIcon(R.drawable.lollipop_icon_new);
                    }
                    notificationManager.notify(mNotificationId, notificationBuilder.build());
                }
            }
        }
    }


}
