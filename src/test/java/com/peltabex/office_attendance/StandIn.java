package com.peltabex.office_attendance;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Accounts;
import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free port, once, and points the app's settings at it
 * before any app class reads them. Tests call start() in their setup to get it with fresh data.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer start() {
        try {
            if (server == null) {
                server = StandInServer.create(0);
                server.start();
                System.setProperty("api.base.url", server.baseUrl() + "api/");
                System.setProperty("google.api.base.url", server.baseUrl() + "google/");
            }
            // replies to the last test's screens land before this test's data and looper are fresh
            server.quiet(250);
            server.reset();
            shadowOf(Looper.getMainLooper().getQueue()).reset();
            // Android starts the manifest's content providers with the app; Robolectric does not
            Robolectric.setupContentProvider(PicassoProvider.class);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a user of the stand-in's data in on this device, as the sign-in screen stores it: the
     * user_detail row (with the plan state) and the office's shifts.
     */
    public static void signIn(String empId) {
        try {
            Context app = RuntimeEnvironment.getApplication();
            AttendanceDbHelper db = new AttendanceDbHelper(app);
            db.createTables();
            db.clearTable("user_detail");
            JSONObject p = Accounts.profile(server.store, server.store.first("users", "emp_id", empId));
            JSONObject office = server.store.first("offices", "id", p.getString("emp_ofcid"));
            ContentValues v = new ContentValues();
            v.put("is_logined", "Y");
            String[][] columns = {{"name", "fname"}, {"mobile_number", "mobile_one"}, {"emp_id", "empid"},
                    {"login_Id", "password_pin"}, {"office_id", "emp_ofcid"}, {"ofc_name", "ofc_name"}, {"photo", "imageUrl"},
                    {"lat", "ofc_latitude"}, {"lng", "ofc_longitude"}, {"designation_id", "isAdmin"},
                    {"main_designation_id", "designation_id"}, {"emp_type_id", "emp_type_id"}, {"user_id", "user_id"},
                    {"country_code", "country_code"}, {"email", "email"}, {"tkcid", "ofc_time_kmp_id"},
                    {"office_license_type", "licence_type"}, {"CRM", "CRM"}, {"live_track", "live_track"},
                    {"live_track_distance", "live_track_distance"}, {"live_track_accuracy", "live_track_accuracy"},
                    {"standard_punch_in_time", "standard_punchin"},
                    {"standard_punch_out_time", "standard_punchout"}, {"shift", "shift"}, {"restrict_atd", "restrict_atd"},
                    {"payslip_on_off", "payslip_on_off"}, {"ofc_landmark_show", "ofc_landmark_show"},
                    {"landmark_dropdown", "landmark_dropdown"}, {"landmark_restricted", "landmark_restricted"},
                    {"location_exception", "location_exception"}, {"planExpiredOrNot", "planExpiredOrNot"},
                    {"plan_status", "plan_status"}, {"should_show_extend_button", "should_show_extend_button"},
                    {"is_demo_selected", "is_demo_selected"}, {"is_head_ofc_admin", "ofc_category"},
                    {"assigned_shift", "assigned_shift"}, {"home_latitude", "home_latitude"},
                    {"home_longitude", "home_longitude"}, {"youtubelink", "youtubelink"}};
            for (String[] c : columns) v.put(c[0], p.getString(c[1]));
            v.put("ofc_category_id", office.getString("ofc_category_id"));
            v.put("restrict_msg", "");
            v.put("leave_moduler_status", "1");
            db.insertRow(v, "user_detail");
            db.clearTable("master_shift");
            for (JSONObject shift : Accounts.shifts(server.store, server.store.first("users", "emp_id", empId))) {
                ContentValues sv = new ContentValues();
                sv.put("shift_id", shift.getString("id"));
                sv.put("shift_name", shift.getString("shift_name"));
                sv.put("shift_in", shift.getString("shift_in"));
                sv.put("shift_out", shift.getString("shift_out"));
                db.insertRow(sv, "master_shift");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the button with this text inside the view. */
    public static boolean click(android.view.View view, String text) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equalsIgnoreCase(text)) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** No progress dialog is up: each request that put one up has had its reply. */
    public static boolean settled() {
        for (android.app.Dialog d : new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
        }
        return true;
    }

    /**
     * Runs the main looper, moving its clock on 100 ms a step so that delayed work runs too, until
     * done says so, for at most ten seconds of real time.
     */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
