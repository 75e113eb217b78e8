/*
 * Checks the app's start-up path in Robolectric. Each test grants the runtime permissions,
 * launches CheckPermission and follows the started intents to the splash and then to the screen
 * the splash picks. Which screen it picks depends on the signed-in row a test writes to the local
 * AttendanceDbHelper database, on whether the StandIn server still knows that employee, and on
 * whether a network is active. The tests then read the local tables to check what the start-up
 * sync stored.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: CheckPermission, then the splash, then the screen that the user's state gives. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        // StandIn.start runs first so that requests made by the screens in every test have a
        // server to answer. These tests check results in the local database, so the returned
        // server is not kept.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granting all five permissions up front lets CheckPermission move straight on to the
        // splash, which fromLauncher asserts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** Opens the launcher and follows it to the splash; returns the screen that the splash opens. */
    private Intent fromLauncher() {
        Activity permission = Robolectric.buildActivity(CheckPermission.class).setup().get();
        Intent splash = shadowOf(permission).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // A one-element array carries the intent out of the lambda, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The splash starts its next screen only after its own work completes, so the test polls
        // for the started intent instead of reading it once.
        StandIn.await(() -> (next[0] = shadowOf(splashScreen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newUserIsLedThroughTheIntroToSignIn() {
        // No user_detail row has been written, so the splash routes to the introduction screen.
        Intent intro = fromLauncher();
        assertEquals(Introduction_Activity.class.getName(), intro.getComponent().getClassName());
        Activity introScreen = Robolectric.buildActivity(Introduction_Activity.class, intro).setup().get();
        // Skipping the introduction leads to MainActivity, which shows the sign-in button.
        introScreen.findViewById(R.id.btnSkip).performClick();
        Intent main = shadowOf(introScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(signIn.findViewById(R.id.btnSignin));
        // the master remarks of the signed-out reply are kept
        Cursor remarks = new AttendanceDbHelper(app).runQuery("select * from master_attendance_remark");
        // Three remark rows were stored from the server's reply to a signed-out start.
        assertEquals(3, remarks.getCount());
    }

    /** Keeps a signed-in user on the phone, as an earlier sign-in left it. */
    private void signedIn(String empId, String userId) {
        // createTables runs before insertRow so that the user_detail table exists on a fresh
        // database.
        new AttendanceDbHelper(app).createTables();
        ContentValues user = new ContentValues();
        // "Y" in is_logined is what marks this row as a signed-in user for the splash.
        user.put("is_logined", "Y");
        user.put("emp_id", empId);
        user.put("user_id", userId);
        user.put("office_id", "1");
        user.put("office_license_type", "1");
        user.put("designation_id", "0");
        user.put("ofc_name", "Head Office");
        user.put("country_code", "91");
        new AttendanceDbHelper(app).insertRow(user, "user_detail");
    }

    @Test
    public void signedInUserKnownToTheServerGoesHome() {
        // Employee 102 exists on the server, so the start-up sync succeeds and the splash opens
        // Drawer_Activity.
        signedIn("102", "502");
        Intent home = fromLauncher();
        assertEquals(Drawer_Activity.class.getName(), home.getComponent().getClassName());
        // the sync stored the server's profile values and the office's shifts
        Cursor row = new AttendanceDbHelper(app).runQuery("select live_track, standard_punch_in_time from user_detail");
        row.moveToFirst();
        assertEquals("1", row.getString(0));
        assertEquals("09:30:00", row.getString(1));
        // Exactly one shift row arrived for office 1 during the sync.
        assertEquals(1, new AttendanceDbHelper(app).runQuery("select * from master_shift").getCount());
    }

    @Test
    public void signedInUserTheServerNoLongerKnowsIsToldTheStartFailed() {
        signedIn("999", "999");
        // The chain is built by hand instead of through fromLauncher, because fromLauncher waits
        // for a next screen and none is started here.
        Activity permission = Robolectric.buildActivity(CheckPermission.class).setup().get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(permission).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "Problem to initialize app".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the splash starts no other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noNetworkAndNoCachedUserShowsNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and with no signed-in row the
        // splash routes to NoInternet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent next = fromLauncher();
        assertEquals(NoInternet.class.getName(), next.getComponent().getClassName());
    }
}
