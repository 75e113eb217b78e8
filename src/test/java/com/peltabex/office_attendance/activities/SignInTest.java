/*
 * Drives the sign-in screen of MainActivity under Robolectric against the server from
 * StandIn.start(), and checks both what the app stores locally and what the server records. setUp
 * must run before each test. It fixes the device id the app reads, grants permissions and creates
 * the local tables that count and runQuery read back. Each test builds a fresh screen and types a
 * PIN, then polls with StandIn.await for a started activity, a toast or a shown dialog, because
 * the sign-in finishes after the typing call returns. The tests use server.store both to seed
 * records before a screen is built and to check them afterwards.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Sign-in with the PIN on this device, its refusals, and the change of the registered device. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A new server is started in setUp for each test, so records one test puts in the store are
     * not carried into the next.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so the tests never have to answer a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // This is the id the app reads as the current device. The first test expects exactly this
        // value to be written into the account's imei field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // Creates the local schema that the row checks below query.
        new AttendanceDbHelper(app).createTables();
    }

    private MainActivity signInScreen() {
        // setup() takes the activity through create, start and resume, so its views exist when
        // findViewById is called.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Returns how many rows the query yields. It closes the cursor before returning, so repeated
     * checks leave no cursor open.
     */
    private int count(String sql) {
        Cursor c = new AttendanceDbHelper(app).runQuery(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Polls until the most recent dialog is of the given class and is showing, then returns it.
     * The one-element array lets the lambda hand the dialog out, since a lambda can only capture
     * effectively final locals. The assignment happens inside isInstance on every poll, so the
     * returned dialog is the one that passed the check.
     */
    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        Dialog[] shown = new Dialog[1];
        StandIn.await(() -> type.isInstance(shown[0] = ShadowDialog.getLatestDialog()) && shown[0].isShowing());
        return shown[0];
    }

    @Test
    public void pinSignInStoresTheUsersDataAndOpensHome() throws Exception {
        // Each menu_id is the name's hashCode. The two names differ only in their last character,
        // A versus B, so their ids differ by exactly one and never collide.
        for (String name : new String[]{"Sign-in test A", "Sign-in test B"}) {
            server.store.insert("menus", new JSONObject().put("menu_id", name.hashCode()).put("menu_name", name)
                    .put("menu_type", "1").put("menu_bg_color", "#ffffff").put("redirect_activity", LeaveManagement.class.getName())
                    .put("menu_icon", "ic_leave").put("ofc_category_id", "1,2").put("user_type", "1"));
        }
        // Typing the four digits is the only trigger and no button is clicked, so the test expects
        // the screen to start the sign-in by itself once the PIN is entered.
        MainActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.inputOTPForPin)).setText("1234");

        Intent[] next = new Intent[1];
        // getNextStartedActivity stays null until the screen starts an activity, so the await
        // keeps polling and the array carries the intent out.
        StandIn.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Drawer_Activity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Welcome Asha Verma", ShadowToast.getTextOfLatestToast());
        Cursor user = new AttendanceDbHelper(app).runQuery("select name, emp_id, tkcid, planExpiredOrNot from user_detail");
        assertTrue(user.moveToFirst());
        assertEquals("Asha Verma", user.getString(0));
        assertEquals("101", user.getString(1));
        assertEquals("4821", user.getString(2));
        assertEquals("2", user.getString(3));
        // Row counts for the tables filled from the sign-in reply: two subordinates, one landmark
        // and one shift.
        assertEquals(2, count("select * from sub_ordinates"));
        assertEquals(1, count("select * from emp_landmarks"));
        assertEquals(1, count("select * from master_shift"));
        // In LIKE the underscore matches one character, so the pattern matches only the two menus
        // seeded above and ignores any other menus.
        assertEquals(2, count("select * from menu_generator where menu_name like 'Sign-in test _'"));
        // the first sign-in binds the account to this device
        assertEquals("dev-1", server.store.first("users", "emp_id", "101").getString("imei"));
    }

    @Test
    public void shortOrEmptyPinIsRefusedByTheScreen() {
        MainActivity screen = signInScreen();
        EditText pin = screen.findViewById(R.id.inputOTPForPin);
        // With the field empty, the tap puts an error on the PIN field rather than signing in.
        screen.findViewById(R.id.btnSignin).performClick();
        assertEquals("Enter Registered Time Kompas PIN Number", pin.getError().toString());
        // Two digits fail the four-digit rule, which gives a different error text.
        pin.setText("12");
        screen.findViewById(R.id.btnSignin).performClick();
        assertEquals("Registered Time Kompas PIN Number should 4 digit", pin.getError().toString());
        // An await whose condition is already true, used as a pause before the request log is
        // read.
        StandIn.await(() -> true);
        // No request path ends in loginuser, so neither refusal reached the server.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.endsWith("loginuser")));
    }

    @Test
    public void wrongPinShowsTheServersMessage() throws Exception {
        MainActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.inputOTPForPin)).setText("9999");
        AlertDialog refused = (AlertDialog) awaitDialog(AlertDialog.class);
        assertEquals("Wrong PIN, or this device is not registered for your account",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // After a refusal the field is emptied, so the user has to type the PIN again.
        assertEquals("", ((EditText) screen.findViewById(R.id.inputOTPForPin)).getText().toString());
        // A failed sign-in leaves the account's imei empty, unlike the successful sign-in in the
        // first test, which writes dev-1.
        assertEquals("", server.store.first("users", "emp_id", "101").getString("imei"));
    }

    @Test
    public void changedDeviceIsRegisteredByOtpAndThenSignsIn() throws Exception {
        // The account is bound to a different device, so the correct PIN is refused on dev-1.
        server.store.first("users", "emp_id", "101").put("imei", "old-phone");
        MainActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.inputOTPForPin)).setText("1234");
        AlertDialog refused = (AlertDialog) awaitDialog(AlertDialog.class);
        // The negative button is expected to open the device-change dialog that the steps below
        // fill in.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(() -> true);

        // It is read after the pause, so the latest dialog is the one opened by that click.
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.save).performClick();
        // Saving with both fields empty is refused with a toast asking for the mobile.
        assertEquals("Enter mobile number", ShadowToast.getTextOfLatestToast());
        type(change, R.id.enter_mobile, "9876500001");
        type(change, R.id.enter_pin, "1234");
        change.findViewById(R.id.save).performClick();

        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        // The OTP is read straight from the server's otps table by mobile and purpose imei, so no
        // SMS has to be received.
        String otp = server.store.first("otps", "mobile", "9876500001", "purpose", "imei").getString("otp");
        type(sheet, R.id.inputOTP, otp);
        sheet.findViewById(R.id.btnOk).performClick();
        // Success is detected by its toast. After it, the sheet must be closed and the server's
        // imei must be the current device id.
        StandIn.await(() -> "Your IMEI has been successfully changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isShowing());
        assertEquals("dev-1", server.store.first("users", "emp_id", "101").getString("imei"));

        ((EditText) screen.findViewById(R.id.inputOTPForPin)).setText("1234");
        // The same PIN now goes through to Drawer_Activity because the device is registered.
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Drawer_Activity.class.getName(), next[0].getComponent().getClassName());
    }
}
