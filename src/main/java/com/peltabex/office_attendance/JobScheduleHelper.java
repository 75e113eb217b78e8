/*
 * Schedules TestJobService as a persisted periodic job under the fixed id 123 that needs a
 * cellular network. Scheduling again with the same id replaces the pending job.
 */
package com.peltabex.office_attendance;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.peltabex.office_attendance.model_classes.MyApplication;

class JobScheduleHelper {

    @TargetApi(23)
    public static void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, TestJobService.class);
        JobInfo info = new JobInfo.Builder(123, componentName)
                .setRequiresCharging(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_CELLULAR)
                .setPersisted(true)
                .setPeriodic(2 * 1000)
                .build();

        JobScheduler scheduler = (JobScheduler) MyApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A successful result is logged; any other result is ignored.
        int resultCode = scheduler.schedule(info);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.e("Scheduler", "scheduled");
        }
    }
}
