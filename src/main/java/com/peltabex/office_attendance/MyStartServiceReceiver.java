/*
 * Schedules the TestJobService job through JobScheduleHelper for every broadcast this receiver
 * gets, whatever its action.
 */
package com.peltabex.office_attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyStartServiceReceiver extends BroadcastReceiver {

    public MyStartServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JobScheduleHelper.scheduleJob(context);
    }
}
