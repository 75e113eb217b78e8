package com.peltabex.office_attendance.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.activities.CheckPermission;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.activities.SplashActivity;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part of the attendance tests, as a phone and its user would do it: the settings of
 * a phone that may mark attendance (permissions, automatic time, GPS, no mock-location app), its
 * fixes and network, the services that the system runs, and the way from the app's start to the
 * home screen.
 */
final class Phone {
    static final double OFFICE_LAT = 28.6139, OFFICE_LNG = 77.2090;
    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    ActivityController<Drawer_Activity> home;
    private long fixTime = System.currentTimeMillis();
    private final List<Intent> pending = new ArrayList<>();

    Phone() {
        server = StandIn.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "dev-1");
        // no app may mock the location unless the user picked one in the developer options
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        gps(true);
        at(OFFICE_LAT, OFFICE_LNG, false);
    }

    LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    void gps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new GPS fix, 10 s after the last one. */
    void at(double lat, double lng, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8);
        location.setTime(fixTime += 10_000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000);
        location.setMock(mock);
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone that has had no fix yet. */
    void noFix() {
        for (String provider : locationManager().getAllProviders()) {
            shadowOf(locationManager()).setLastKnownLocation(provider, null);
        }
    }

    void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the service of this class that the app started last (once, however often started), as the system would. */
    <T extends Service> T run(Class<T> type) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) pending.add(started);
        Intent found = null;
        for (Intent intent : new ArrayList<>(pending)) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
                pending.remove(intent);
            }
        }
        assertNotNull(type.getSimpleName() + " was not started", found);
        T service = Robolectric.buildService(type, found).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The app's start for a user of the stand-in: the first start fetches the attendance
     * reasons, the sign-in stores the user, the next start syncs and opens the home screen, whose
     * location service reports the fix.
     */
    Drawer_Activity home(String empId) {
        Activity permission = Robolectric.buildActivity(CheckPermission.class).setup().get();
        Activity firstStart = Robolectric.buildActivity(SplashActivity.class, shadowOf(permission).getNextStartedActivity())
                .setup().get();
        StandIn.await(() -> shadowOf(firstStart).getNextStartedActivity() != null);
        StandIn.signIn(empId);
        return reopen();
    }

    /** The signed-in user opens the app again: the start screen leads to a new home screen. */
    Drawer_Activity reopen() {
        Activity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(Drawer_Activity.class.getName(), next[0].getComponent().getClassName());
        home = Robolectric.buildActivity(Drawer_Activity.class, next[0]).setup();
        run(ServiceToGetJustLatLng.class);
        TextView latitude = home.get().findViewById(R.id.txtLat);
        if (locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            StandIn.await(() -> !latitude.getText().toString().equals("0.0"));
        }
        return home.get();
    }

    /** Waits for the shown dialog that asks this (other prompts may come up over it), and presses its YES. */
    static void yes(String question) {
        StandIn.await(() -> new ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs()).stream().anyMatch(d -> d.isShowing()
                && asks(d.getWindow().getDecorView(), question) && StandIn.click(d.getWindow().getDecorView(), "YES")));
    }

    private static boolean asks(View view, String question) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(question)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (asks(((ViewGroup) view).getChildAt(i), question)) return true;
            }
        }
        return false;
    }
}
