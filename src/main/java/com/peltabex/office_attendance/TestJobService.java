/*
 * Job run under id 123. Each start reschedules the job, reads live_track from user_detail and,
 * when it is "1", replaces any running executor with a single-thread executor that runs an empty
 * task every 15 seconds, starting immediately. onStopJob shuts that executor down, and
 * onTaskRemoved reads the same row and then closes its cursor.
 */
package com.peltabex.office_attendance;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;

import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TestJobService extends JobService {
ScheduledThreadPoolExecutor scheduler;
AttendanceDbHelper dbHelper;

    /**
     * Uses the application instance because the service's own context is not yet attached when the
     * constructor runs.
     */
    public TestJobService() {
        dbHelper=new AttendanceDbHelper(MyApplication.getInstance());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Rescheduling under the same id replaces the job before this run does its work.
        JobScheduleHelper.scheduleJob(MyApplication.getInstance());
        Cursor cursor=dbHelper.runQuery("select live_track, live_track_distance from user_detail");
        if (cursor.moveToFirst()) {
            // The null check guards a NULL column; any value other than "1" starts nothing.
            if (cursor.getString(cursor.getColumnIndex("live_track"))!=null && cursor.getString(cursor.getColumnIndex("live_track")).equals("1")){
        try {
                if (scheduler != null) {
                    // Shuts down the previous executor so repeated starts never leave two running.
                    scheduler.shutdownNow();
                }
                scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0, 15, TimeUnit.SECONDS);
        } catch (SQLException e) {
            e.printStackTrace();
        }
         }
        }
        cursor.close();
        // true tells the system the work continues after this returns, so the job stays active
        // until onStopJob or jobFinished.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        // false asks the system not to reschedule this stopped run.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Cursor cursor=dbHelper.runQuery("select live_track, live_track_distance from user_detail");
        try {
            if (cursor.moveToFirst()) {
                if (cursor.getString(cursor.getColumnIndex("live_track"))!=null){
                    cursor.getString(cursor.getColumnIndex("live_track")).equals("1");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        super.onTaskRemoved(rootIntent);
    }


}
