/*
 * Runs the app's background parts under Robolectric against a test server that keeps a store of
 * rows and a log of requests. Each test signs in a user where needed and then triggers a system
 * event or starts a service. It idles the main looper or waits so the work runs, then checks
 * notifications, pending jobs, the phone's queue table or the server's store. The GPS tests rely
 * on notifications piling up across calls within one test. The job tests keep the started service
 * in a field so tearDown can stop its executor.
 */
package com.peltabex.office_attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.peltabex.office_attendance.background_works.ServiceToSendOfflineStatus;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/** The receivers and jobs that run without a screen: GPS switched off, the job after boot, the queued GPS status. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Started fresh in setUp for every test; its store and request log are what the upload tests
     * check.
     */
    private StandInServer server;
    private Application app;
    /**
     * Set only by tests that start the job service, so tearDown can reach the scheduler that
     * service may have created.
     */
    private TestJobService jobService;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the repeating work a tracked run starts, so its tasks do not run on into later
        // tests. The null checks cover tests that never started the service and runs that started
        // no scheduler.
        if (jobService != null && jobService.scheduler != null) jobService.scheduler.shutdownNow();
    }

    /**
     * Flips the GPS provider and idles the main looper so the receiver handles the change. It then
     * returns every notification posted so far in this test, not only the new ones.
     */
    private List<Notification> gpsSwitched(boolean on) {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // the system's PROVIDERS_CHANGED broadcast follows the switch
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void gpsSwitchedOffPostsANotificationThatOpensLocationSettings() {
        List<Notification> posted = gpsSwitched(false);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Please On Your GPS. You are under tracking system.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap.getAction());
    }

    @Test
    public void gpsSwitchedBackOnPostsNothingMore() {
        gpsSwitched(false);
        // The count stays at the one notification from switching off, since the returned list is
        // cumulative.
        assertEquals(1, gpsSwitched(true).size());
    }

    @Test
    public void afterBootTheJobIsScheduledAndRunsForATrackedUser() {
        StandIn.signIn("102");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        // The single pending job must carry id 123 and point at the test job service class.
        JobInfo job = jobs.getPendingJob(123);
        assertEquals(TestJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        assertTrue(job.isPeriodic());

        jobService = Robolectric.setupService(TestJobService.class);
        // onStartJob gets null parameters and must return true, meaning the job's work goes on
        // after the call returns.
        assertTrue(jobService.onStartJob(null));
        // Ravi is tracked live: the run starts its repeating work and keeps the job scheduled
        assertNotNull(jobService.scheduler);
        // Still one pending job: the run neither adds a second job nor cancels the periodic one.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void theJobStartsNoRepeatingWorkForAnUntrackedUser() {
        StandIn.signIn("101");
        jobService = Robolectric.setupService(TestJobService.class);
        assertTrue(jobService.onStartJob(null));
        // With user 101 signed in, the run still returns true but creates no scheduler.
        assertNull(jobService.scheduler);
    }

    private static int queued(AttendanceDbHelper db) {
        // Counts all rows in the local table that holds GPS status waiting to be sent.
        return db.runQuery("select * from gps_and_other_status").getCount();
    }

    /** Two GPS-status rows queued on the phone while offline. */
    private AttendanceDbHelper queueTwoStatusRows() {
        StandIn.signIn("102");
        AttendanceDbHelper db = new AttendanceDbHelper(app);
        // Each row gives gps_status, internet, battery and time of day, in that order. The time is
        // joined to today's date, so the first row is stored as today followed by 08:10:00.
        String[][] rows = {{"0", "1", "45", "08:10:00"}, {"1", "1", "44", "08:25:00"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("emp_id", "102");
            v.put("gps_status", r[0]);
            v.put("internet", r[1]);
            v.put("battery", r[2]);
            v.put("time", Store.today() + " " + r[3]);
            db.insertRow(v, "gps_and_other_status");
        }
        return db;
    }

    @Test
    public void queuedGpsStatusRowsAreUploadedAndLeaveTheQueue() {
        AttendanceDbHelper db = queueTwoStatusRows();
        // Starting the service by hand, with start id 1, triggers one upload pass.
        Robolectric.buildService(ServiceToSendOfflineStatus.class).create().startCommand(0, 1);
        // Polls until the queue table is empty rather than checking once, so the upload has time
        // to finish.
        StandIn.await(() -> queued(db) == 0);
        List<JSONObject> stored = server.store.where("device_status", "emp_id", "102");
        assertEquals(2, stored.size());
        // The row queued as today 08:10:00 must arrive with time 08:10:00 and date today, so the
        // server record holds date and time in separate fields.
        JSONObject first = server.store.first("device_status", "emp_id", "102", "time", "08:10:00");
        assertEquals("0", first.optString("gps_status"));
        assertEquals("45", first.optString("battery"));
        assertEquals(Store.today(), first.optString("date"));
    }

    @Test
    public void withoutNetworkTheQueueStays() {
        AttendanceDbHelper db = queueTwoStatusRows();
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(ServiceToSendOfflineStatus.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, queued(db));
        // No request reached a path ending in sendgpsstatustoserver, so the service skipped the
        // upload rather than trying it and failing.
        assertFalse(server.requests().stream().anyMatch(r -> r.path.endsWith("sendgpsstatustoserver")));
    }
}
