/*
 * Drives sign-up from the sign-in screen under Robolectric against the server from
 * StandIn.start(). signUpForm takes a camera photo, fills the form and submits it, and choose
 * follows the started intent into EmployeeOrAdminSelectionPage and taps the admin or employee
 * button. What FaceDetector reports comes only from setFacesForTesting, and tearDown resets it so
 * each test sets its own faces. OTPs are read from server.store rather than received. Each test
 * ends by checking the server's stored office or user records, and some also try a PIN sign-in.
 * The Gallery provider supplies the file path that the admin flow's logo picker reads.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.StandInServer;
import standin.Store;

/** Sign-up from the sign-in screen: a new office with its admin, and an employee joining an office. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * A new server is started in setUp for each test; the tests seed it and inspect it through its
     * store.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Location is granted as well because the admin flow picks the office location on a map.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This is the device id the app reads during sign-up and sign-in in these tests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        new AttendanceDbHelper(app).createTables();
    }

    @After
    public void tearDown() {
        // Resets the detector to an empty list of faces, so a test that sets none sees no face.
        FaceDetector.setFacesForTesting();
    }

    /**
     * A blank 40 by 40 bitmap. It serves as both the camera result and, once compressed, the logo
     * bytes.
     */
    private static Bitmap photo() {
        return Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Polls until the latest dialog is of the given class and is showing, then returns it. The
     * array carries the value out of the lambda, and the assignment inside isInstance means the
     * returned dialog is the one that passed.
     */
    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        Dialog[] shown = new Dialog[1];
        StandIn.await(() -> type.isInstance(shown[0] = ShadowDialog.getLatestDialog()) && shown[0].isShowing());
        return shown[0];
    }

    private static Intent awaitNext(Activity screen) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity is null until an activity is started, so the await repeats until
        // an intent appears.
        StandIn.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String message(Dialog dialog) {
        // Uses the app's own R.id.message, which the NiftyDialogBuilder dialogs use, not
        // android.R.id.message.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Takes the face photo and fills the sign-up form of the sign-in screen, then taps next. */
    private MainActivity signUpForm(String mobile, String pin, String name) {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the sign-in screen over to its sign-up form.
        screen.findViewById(R.id.tvSignupInvoker).performClick();
        screen.findViewById(R.id.signUpProfile).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent is answered with the bitmap in the data extra, the way
        // ACTION_IMAGE_CAPTURE returns a thumbnail.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        type(screen, R.id.signUpName, name);
        type(screen, R.id.signUpMobile, mobile);
        type(screen, R.id.signUpEmail, "new.user@example.com");
        type(screen, R.id.signUpPin, pin);
        // Submitting starts the face check and the server calls, which finish after this returns.
        // Callers therefore await the outcome instead of asserting at once.
        screen.findViewById(R.id.imgNext).performClick();
        return screen;
    }

    /** From the sign-up form to the admin/employee choice, and the choice made. */
    private EmployeeOrAdminSelectionPage choose(MainActivity form, int button) {
        // The choice page is built from the exact intent the form started, so it receives whatever
        // extras the form put in.
        Intent choice = awaitNext(form);
        assertEquals(EmployeeOrAdminSelectionPage.class.getName(), choice.getComponent().getClassName());
        EmployeeOrAdminSelectionPage page = Robolectric.buildActivity(EmployeeOrAdminSelectionPage.class, choice).setup().get();
        page.findViewById(button).performClick();
        // A pause, so the work started by the tap can run before the caller continues.
        StandIn.await(() -> true);
        return page;
    }

    private String otp(String mobile) throws Exception {
        // OTPs are looked up in the store by mobile and by purpose sign_up.
        return server.store.first("otps", "mobile", mobile, "purpose", "sign_up").getString("otp");
    }

    /** A gallery that holds one picture, logo.jpg. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // DATA is the MediaStore column that holds an image's file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/Pictures/logo.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void adminCreatesAnOfficeWithItsTrialAndThenSignsIn() throws Exception {
        // Exactly one face, so the photo passes the single-face check.
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        EmployeeOrAdminSelectionPage page = choose(signUpForm("9876500010", "4321", "Kiran Rao"), R.id.btnAdmin);
        // The latest dialog right after choosing admin is taken to be the loading dialog. The
        // office form is filled only after it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        StandIn.await(() -> !loading.isShowing());

        type(page, R.id.actvCompanyName, "Rao Logistics");
        type(page, R.id.actvOfficeName, "Rao Nagpur");
        type(page, R.id.edtOfficeAddress, "4 Civil Lines, Nagpur");
        type(page, R.id.txtCity, "Nagpur");
        page.findViewById(R.id.btnSubmit).performClick();
        // Submitting before a map location is chosen is refused with this toast.
        assertEquals("Please add your office location", ShadowToast.getTextOfLatestToast());

        // the map pin, through the places picker
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled before the location tap, which then starts the place picker.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.findViewById(R.id.lnrForOfficeLocationOnMap).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // The picker's result gives the coordinates and the address. The latitude is later
        // expected in the office record as the exact string 21.1458.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 21.1458)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 79.0882).putExtra(PlacePicker.EXTRA_ADDRESS, "Civil Lines, Nagpur"));
        assertEquals("Civil Lines, Nagpur", ((TextView) page.findViewById(R.id.txtLocation)).getText().toString());

        // state and category from the server's lists
        page.findViewById(R.id.spinForState).performClick();
        // This picks the second entry of the server's state list. The state_id assertion further
        // down expects that entry to have id 21.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        page.findViewById(R.id.spinForOfcCategory).performClick();
        // The first category entry, later expected as ofc_category_id 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(page, R.id.edtTotalWard, "12");

        // the logo from the gallery
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Uri logo = Uri.parse("content://gallery.test/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        // Opening the logo uri yields these PNG bytes. The shown file name instead comes from the
        // DATA path the Gallery provider returns.
        shadowOf(app.getContentResolver()).registerInputStream(logo, new ByteArrayInputStream(png.toByteArray()));
        page.findViewById(R.id.linearChooseFile).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(logo));
        // logo.jpg is the last segment of the provider's path, not of the content uri.
        assertEquals("logo.jpg", ((TextView) page.findViewById(R.id.txtFileName)).getText().toString());

        page.findViewById(R.id.btnSubmit).performClick();
        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        // Tapping OK with no OTP typed is refused with a toast before the real OTP is entered.
        sheet.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter your OTP !", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.inputOTP, otp("9876500010"));
        sheet.findViewById(R.id.btnOk).performClick();

        Dialog done = awaitDialog(NiftyDialogBuilder.class);
        JSONObject office = server.store.first("offices", "ofc_name", "Rao Nagpur");
        // The success dialog has to name the new office's tkc_id. The dialog text is passed as the
        // assertion message so a failure shows it.
        assertTrue(message(done), message(done).contains("Its office ID is " + office.getString("tkc_id")));
        done.findViewById(R.id.button1).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(Drawer_Activity.class.getName(), home.getComponent().getClassName());
        // Drawer_Activity is built from the intent it was started with, so it runs its setup
        // before the local user row is checked.
        Robolectric.buildActivity(Drawer_Activity.class, home).setup();

        // the office, its trial from today and its admin, as stored by the stand-in
        assertEquals(Store.today(), office.getString("created_date"));
        assertEquals("21", office.getString("state_id"));
        assertEquals("1", office.getString("ofc_category_id"));
        assertEquals("12", office.getString("total_ward"));
        assertEquals("21.1458", office.getString("ofc_latitude"));
        assertFalse(office.getString("logo").isEmpty());
        JSONObject admin = server.store.first("users", "mobile_one", "9876500010");
        assertEquals("1", admin.getString("isAdmin"));
        assertEquals("1", admin.getString("otp_verified"));
        // The admin's office_id is the new office's own id.
        assertEquals(office.getString("id"), admin.getString("office_id"));
        Cursor user = new AttendanceDbHelper(app).runQuery("select name, tkcid, office_license_type, planExpiredOrNot from user_detail");
        assertTrue(user.moveToFirst());
        assertEquals("Kiran Rao", user.getString(0));
        assertEquals(office.getString("tkc_id"), user.getString(1));
        assertEquals("1", user.getString(2));
        assertEquals("2", user.getString(3));

        // the new admin signs in with the PIN on this device
        new AttendanceDbHelper(app).clearTable("user_detail");
        MainActivity signIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(signIn, R.id.inputOTPForPin, "4321");
        // Typing the sign-up PIN on a fresh sign-in screen leads to Drawer_Activity.
        assertEquals(Drawer_Activity.class.getName(), awaitNext(signIn).getComponent().getClassName());
        Cursor signedIn = new AttendanceDbHelper(app).runQuery("select planExpiredOrNot, ofc_name from user_detail");
        assertTrue(signedIn.moveToFirst());
        assertEquals("2", signedIn.getString(0));
        assertEquals("Rao Nagpur", signedIn.getString(1));
    }

    @Test
    public void photoWithoutExactlyOneFaceIsRefused() {
        // This test sets no faces, so the photo is refused at the face check.
        signUpForm("9876500011", "4321", "Kiran Rao");
        // showedToast looks through every toast shown, because the face message is followed by the
        // form's own missing-photo toast.
        assertTrue(ShadowToast.showedToast("Either no face or multiple face detect"));
        assertEquals("Please add your photo", ShadowToast.getTextOfLatestToast());
        StandIn.await(() -> true);
        // No mobile-exists check was sent, so the refusal stopped the flow before any sign-up
        // request.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.endsWith("is-user-mobile-exist")));
    }

    @Test
    public void employeeJoinsABranchAndWaitsForApproval() throws Exception {
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        EmployeeOrAdminSelectionPage page = choose(signUpForm("9876500012", "5678", "Sunil Das"), R.id.btnEmployee);

        // a wrong office id is refused by the server
        type(page, R.id.tkcIdForSearch, "9999");
        StandIn.await(() -> "No office with this office ID".equals(ShadowToast.getTextOfLatestToast()));

        type(page, R.id.tkcIdForSearch, "4821");
        TextView company = page.findViewById(R.id.txtCompanyName);
        // The company label fills in once the search for 4821 has answered.
        StandIn.await(() -> company.getText().length() > 0);
        assertEquals("Head Office", company.getText().toString());
        Spinner branches = page.findViewById(R.id.spnBranch);
        // The office has two branches; index 1 is the one picked.
        assertEquals(2, branches.getAdapter().getCount());
        branches.setSelection(1);
        assertEquals("Pune Branch", branches.getSelectedItem());
        page.findViewById(R.id.btnSubmit).performClick();

        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        // The SMS count taken before the resend. The await then needs exactly one more message to
        // that mobile.
        int sent = server.store.where("sms", "mobile", "9876500012").size();
        sheet.findViewById(R.id.btnResendOTP).performClick();
        StandIn.await(() -> server.store.where("sms", "mobile", "9876500012").size() == sent + 1);
        type(sheet, R.id.inputOTP, otp("9876500012"));
        sheet.findViewById(R.id.btnOk).performClick();

        Dialog done = awaitDialog(NiftyDialogBuilder.class);
        assertEquals("Your request has been sent to your admin for approval", message(done));
        done.findViewById(R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        JSONObject employee = server.store.first("users", "mobile_one", "9876500012");
        // The employee lands in office 2, the branch picked at index 1. The status stays pending
        // and the reporting manager is emp 101.
        assertEquals("2", employee.getString("office_id"));
        assertEquals("pending", employee.getString("status"));
        assertEquals("1", employee.getString("otp_verified"));
        assertEquals("101", employee.getString("reporting_manager"));

        // until the admin approves, the PIN does not sign in
        MainActivity signIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(signIn, R.id.inputOTPForPin, "5678");
        // The androidx AlertDialog is written out in full because this file does not import it.
        Dialog refused = awaitDialog(androidx.appcompat.app.AlertDialog.class);
        assertEquals("Your admin has not approved your request yet",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void invitedMobileFindsItsOfficeChosen() throws Exception {
        // A pending invitation for this mobile to office 2 under 4821. Signing up with this mobile
        // should fill in the office search and use up the invitation.
        server.store.insert("member_requests", new JSONObject().put("mobile_number", "9876500013").put("name", "Lata")
                .put("tkc_id", "4821").put("office_id", "2").put("user_id", "501"));
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        MainActivity form = signUpForm("9876500013", "6789", "Lata Pai");

        // the sign-in screen shows the office search with the inviting office filled in
        StandIn.await(() -> form.findViewById(R.id.txtCompanyName) != null
                && ((TextView) form.findViewById(R.id.txtCompanyName)).getText().length() > 0);
        assertEquals("4821", ((EditText) form.findViewById(R.id.tkcIdForSearch)).getText().toString());
        // The branch is already chosen from the invitation, with no selection made by the test.
        assertEquals("Pune Branch", ((Spinner) form.findViewById(R.id.spnBranch)).getSelectedItem());
        form.findViewById(R.id.btnSubmit).performClick();
        awaitDialog(BottomSheetDialog.class);
        assertEquals("2", server.store.first("users", "mobile_one", "9876500013").getString("office_id"));
        // Signing up removes the invitation from member_requests.
        assertTrue(server.store.where("member_requests", "mobile_number", "9876500013").isEmpty());
    }

    @Test
    public void unconfirmedSignUpGetsANewOtpAndThenSignsIn() throws Exception {
        // The existing account is marked unconfirmed, so a sign-up with its mobile offers to
        // resend the OTP instead of creating a user.
        server.store.first("users", "emp_id", "101").put("otp_verified", "0");
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        MainActivity form = signUpForm("9876500001", "1234", "Asha Verma");
        Dialog ask = awaitDialog(NiftyDialogBuilder.class);
        assertTrue(message(ask), message(ask).endsWith("Do you want to resubmit OTP."));
        // button1 accepts the offer and brings up the OTP sheet.
        ask.findViewById(R.id.button1).performClick();

        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        type(sheet, R.id.inputOTP, otp("9876500001"));
        sheet.findViewById(R.id.btnOk).performClick();
        // The sheet closing marks the end of verification; after that the account is expected to
        // be confirmed.
        StandIn.await(() -> !sheet.isShowing());
        assertEquals("1", server.store.first("users", "emp_id", "101").getString("otp_verified"));

        // The form is the sign-in screen itself, so the PIN is typed on the same activity.
        type(form, R.id.inputOTPForPin, "1234");
        assertEquals(Drawer_Activity.class.getName(), awaitNext(form).getComponent().getClassName());
    }
}
