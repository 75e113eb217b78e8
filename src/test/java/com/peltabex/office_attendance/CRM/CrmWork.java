package com.peltabex.office_attendance.CRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The field employee's phone for the customer workspace tests: permissions, GPS on at the
 * customer's place, and the way into CRM_Tab_Activity_For_Employee as a customer row opens it.
 */
final class CrmWork {
    static final double SHOP_LAT = 28.6150, SHOP_LNG = 77.2100;
    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    ActivityController<CRM_Tab_Activity_For_Employee> tabsController;

    CrmWork(String empId) {
        server = StandIn.start();
        StandIn.signIn(empId);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(SHOP_LAT);
        fix.setLongitude(SHOP_LNG);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The customer workspace, opened from a customer row; back "TO" or "OD" picks the order or delivery tab. */
    CRM_Tab_Activity_For_Employee openTabs(String custId, String back) {
        JSONObject customer = server.store.first("customers", "id", custId);
        Intent intent = new Intent(app, CRM_Tab_Activity_For_Employee.class).putExtra("Cust_Id", custId)
                .putExtra("Cust_Name", customer.optString("name")).putExtra("Cust_Mob", customer.optString("mobile"))
                .putExtra("Back_Status", back);
        tabsController = Robolectric.buildActivity(CRM_Tab_Activity_For_Employee.class, intent).setup();
        CRM_Tab_Activity_For_Employee tabs = tabsController.get();
        StandIn.await(() -> answered("getcrmmodulelist") && ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter() != null);
        // the tab that Back_Status picks is selected a moment later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return tabs;
    }

    /** Whether a request to this endpoint (the last part of its path) has been sent. */
    boolean answered(String endpoint) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.endsWith("/" + endpoint)) return true;
        }
        return false;
    }

    int sent(String endpoint) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.endsWith("/" + endpoint)) n++;
        }
        return n;
    }

    /** The workspace's tab of this kind, once its view is up. */
    static <T extends Fragment> T tab(CRM_Tab_Activity_For_Employee tabs, Class<T> type) {
        List<T> found = new ArrayList<>();
        StandIn.await(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(type.cast(f));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** The activity that this one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the list to show this many rows and gives it. */
    static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        try {
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        } catch (AssertionError e) {
            throw new AssertionError("list shows " + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " items")
                    + " in " + list.getChildCount() + " rows, not " + count, e);
        }
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows this text (a button without an id). */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The camera that this activity (or its fragment) opened answers with a small picture. */
    static void takePhoto(Activity screen) {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<JSONObject> rowsOf(String table, String... keysAndValues) {
        return server.store.where(table, keysAndValues);
    }
}
