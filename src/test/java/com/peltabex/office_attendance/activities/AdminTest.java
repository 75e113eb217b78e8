/*
 * Drives the team-administration screens under Robolectric against a StandIn server, then checks
 * both what each screen shows and the rows in the server's store. Before each test, setUp starts a
 * fresh server, grants the app's permissions, sets a device id and creates the local tables. The
 * helpers fill fields, take a camera photo and enter the OTP the server stored. Because the
 * screens' requests complete asynchronously, the helpers wait on dialogs, toasts and next
 * activities by polling through StandIn.await. Tests that act as a signed-in user call
 * StandIn.signIn with an employee id before building their screen, and most end by reading the
 * changed rows back from server.store.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.adapters.OfficeAdapter;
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


import jrizani.jrspinner.JRSpinner;
import standin.StandInServer;
import standin.Store;

/**
 * Team administration: adding colleagues, team members and subordinates, approving and changing
 * employees, the employee lists, registering as a colleague by office search, and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Replaced in every setUp; enterOtp, pendingEmployee and the asserts all read and write this
     * server's store, so nothing persists from one test to the next.
     */
    private StandInServer server;
    private Application app;

    /**
     * Runs before each test; the order matters, since the device id and the permissions must be in
     * place before any activity is built.
     */
    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, as a user would grant them, so no test has to answer a permission
        // request on its way to the screen under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric's device has no ANDROID_ID until one is put here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-admin");
        // Creates the local tables that later tests query through runQuery, such as user_detail.
        new AttendanceDbHelper(app).createTables();
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        // Called with no faces, which clears the single face that takePhoto sets, so the next test
        // starts with none.
        FaceDetector.setFacesForTesting();
    }

    // ---- small helpers ----

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's current text; the call throws if the id is not on the screen or its view
     * is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the polling lambda hand back the dialog it last saw; a match must
     * be both of the asked type and still showing, so an earlier dialog that has been dismissed is
     * skipped.
     */
    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        Dialog[] shown = new Dialog[1];
        // isInstance is false on null, so this keeps polling while no dialog has been shown yet.
        StandIn.await(() -> type.isInstance(shown[0] = ShadowDialog.getLatestDialog()) && shown[0].isShowing());
        return shown[0];
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the helper keeps what it polled
     * rather than asking a second time.
     */
    private static Intent awaitNext(Activity screen) {
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Only the latest toast counts: a later toast with other text hides an earlier match, and the
     * wait then times out.
     */
    private static void awaitToast(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an item of a JRSpinner list. */
    private static void pick(Activity screen, int id, int item) {
        // The click opens the JRSpinner's list as an AlertDialog, whose item at the given index is
        // then clicked.
        screen.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Takes a face photo with the camera that the view opens. */
    private static void takePhoto(Activity screen, int view) {
        // Makes the detector report one face, 30 by 30 at (5, 5), for the photo about to be
        // returned.
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        screen.findViewById(view).performClick();
        // The click is expected to start the camera for a result; its intent is captured here so
        // the result can be sent back to it.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Delivers a blank 40 by 40 bitmap under "data", the extra in which an
        // ACTION_IMAGE_CAPTURE result without an output file carries its thumbnail.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    /** Enters the OTP that the stand-in sent to the mobile number into the OTP sheet. */
    private void enterOtp(Dialog sheet, String mobile) throws Exception {
        ((EditText) sheet.findViewById(R.id.inputOTP)).setText(
                server.store.first("otps", "mobile", mobile, "purpose", "sign_up").getString("otp"));
        // The sheet is not dismissed by the helper, so a test can call this again on the same
        // sheet after a wrong OTP.
        sheet.findViewById(R.id.btnOk).performClick();
    }

    /**
     * The nifty dialog's message view, matched by substring in the asserts so that only the key
     * words are checked.
     */
    private static String niftyMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** A row of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        // Measures at an exact 1080 by 6000 and lays out, so the RecyclerView binds its rows;
        // without a layout, findViewHolderForAdapterPosition returns null and the itemView call
        // fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // 6000 pixels of height leave room for row 3, the deepest one read here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Adds employee 104 to office 2 with status pending, OTP verified and reporting to 101; the
     * approval tests keep the returned object and read it again after the server has acted, so
     * they expect the store to update that same object in place.
     */
    private JSONObject pendingEmployee() throws Exception {
        return server.store.insert("users", new JSONObject().put("emp_id", "104").put("user_id", "504").put("fname", "Nisha")
                .put("lname", "Rao").put("mobile_one", "9876500004").put("email", "nisha@example.com").put("password_pin", "4567")
                .put("imei", "").put("office_id", "2").put("isAdmin", "0").put("designation_id", "3")
                .put("designation_name", "Employee").put("reporting_manager", "101").put("status", "pending")
                .put("otp_verified", "1").put("live_track", "0").put("landmark_restricted", "0").put("photo_name", "nisha")
                .put("home_latitude", "").put("created_date", Store.today()));
    }

    /**
     * The "approve" mode and the emp_status extra are what the screen is opened with; the wait for
     * exactly two branches ensures the branch spinner is filled before a test reads or changes its
     * selection.
     */
    private ApproveRejectActivity openEmployee(String empId, String status) {
        Intent intent = new Intent(app, ApproveRejectActivity.class).putExtra("activity", "approve").putExtra("emp_id", empId)
                .putExtra("emp_status", status).putExtra("otp_status", "1").putExtra("live_track", "0");
        ApproveRejectActivity screen = Robolectric.buildActivity(ApproveRejectActivity.class, intent).setup().get();
        Spinner branch = screen.findViewById(R.id.spnBranch);
        StandIn.await(() -> branch.getAdapter() != null && branch.getAdapter().getCount() == 2);
        return screen;
    }

    // ---- the jobs ----

    @Test
    public void adminAddsAColleagueWithFacePhotoAndOtp() throws Exception {
        // Every test that runs as 101 acts as the administrator, and the subordinate test below
        // shows 101 becoming the new user's reporting_manager.
        StandIn.signIn("101");
        AddColleague screen = Robolectric.buildActivity(AddColleague.class).setup().get();
        Spinner branch = screen.findViewById(R.id.spnBranch);
        StandIn.await(() -> branch.getAdapter() != null && branch.getAdapter().getCount() == 2);
        // Submitting before a photo is taken is rejected at once, without a request, so the toast
        // can be read immediately rather than awaited.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please add your photo", ShadowToast.getTextOfLatestToast());

        takePhoto(screen, R.id.signUpProfile);
        type(screen, R.id.signUpMobile, "9876500020");
        type(screen, R.id.signUpName, "Sunil Das");
        type(screen, R.id.signUpEmail, "sunil@example.com");
        // Position 1 is the second branch, and the colleague's office_id is asserted as 2 below.
        branch.setSelection(1);
        screen.findViewById(R.id.btnSubmit).performClick();
        enterOtp(awaitDialog(BottomSheetDialog.class), "9876500020");

        // The success dialog's message mentions approval, since the new colleague waits in status
        // pending.
        Dialog done = awaitDialog(NiftyDialogBuilder.class);
        assertTrue(niftyMessage(done), niftyMessage(done).contains("approval"));
        done.findViewById(R.id.button1).performClick();
        // Pressing button1 opens Drawer_Activity; no wait is needed because that intent is read
        // only after the click.
        assertEquals(Drawer_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject colleague = server.store.first("users", "mobile_one", "9876500020");
        assertEquals("2", colleague.getString("office_id"));
        assertEquals("1", colleague.getString("otp_verified"));
        assertEquals("pending", colleague.getString("status"));
        // The photo taken above must have been stored under some name; its exact value is not
        // checked.
        assertFalse(colleague.getString("photo_name").isEmpty());
    }

    @Test
    public void adminInvitesATeamMemberToABranch() throws Exception {
        StandIn.signIn("101");
        AddTeamMeber screen = Robolectric.buildActivity(AddTeamMeber.class).setup().get();
        JRSpinner branch = screen.findViewById(R.id.spinBranch);
        // Once the branches load, the spinner shows the first one, which also signals that loading
        // has finished.
        StandIn.await(() -> branch.getText().toString().equals("Head Office"));
        branch.performClick();
        // Item 1 of the list is the second branch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Pune Branch", branch.getText().toString());

        // A five-digit number fails validation and sets an error on the field, with no request
        // sent.
        type(screen, R.id.signUpMobile, "98765");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter valid number", ((EditText) screen.findViewById(R.id.signUpMobile)).getError().toString());

        type(screen, R.id.signUpMobile, "9876500030");
        type(screen, R.id.signUpName, "Pooja Nair");
        screen.findViewById(R.id.btnSubmit).performClick();
        // awaitNext is used here, unlike in the colleague test, because the screen moves on only
        // after its request returns.
        assertEquals(Drawer_Activity.class.getName(), awaitNext(screen).getComponent().getClassName());
        assertEquals("Invitation sent to Pooja Nair", ShadowToast.getTextOfLatestToast());
        JSONObject invite = server.store.first("member_requests", "mobile_number", "9876500030");
        assertEquals("2", invite.getString("office_id"));
        // The invitation carries 4821 and user 501 besides the chosen branch; 4821 is also the
        // value shown after the tilde in the office search text.
        assertEquals("4821", invite.getString("tkc_id"));
        assertEquals("501", invite.getString("user_id"));
        // The SMS sent to the invited number names the branch that was picked.
        assertTrue(server.store.first("sms", "mobile", "9876500030").getString("text").contains("Pune Branch"));
    }

    @Test
    public void aRegisteredMobileIsNotInvitedAgain() {
        StandIn.signIn("101");
        AddTeamMeber screen = Robolectric.buildActivity(AddTeamMeber.class).setup().get();
        StandIn.await(() -> ((JRSpinner) screen.findViewById(R.id.spinBranch)).getText().length() > 0);
        // 9876500003 is already registered, so the server must refuse the invitation.
        type(screen, R.id.signUpMobile, "9876500003");
        type(screen, R.id.signUpName, "Meena Joshi");
        screen.findViewById(R.id.btnSubmit).performClick();
        Dialog warning = awaitDialog(NiftyDialogBuilder.class);
        assertTrue(niftyMessage(warning).contains("already registered"));
        // The refusal writes no invitation row for that number.
        assertNull(server.store.first("member_requests", "mobile_number", "9876500003"));
    }

    @Test
    public void adminRegistersASubordinateWithPinAndOtp() throws Exception {
        StandIn.signIn("101");
        Add_My_Subordinates screen = Robolectric.buildActivity(Add_My_Subordinates.class).setup().get();
        takePhoto(screen, R.id.signUpProfile);
        type(screen, R.id.signUpMobile, "9876500040");
        type(screen, R.id.signUpEmail, "arjun@example.com");
        // A three-digit PIN is turned away with a toast, and the form goes no further.
        type(screen, R.id.signUpPin, "567");
        type(screen, R.id.signUpName, "Arjun Mehta");
        screen.findViewById(R.id.imgNext).performClick();
        assertEquals("Enter 4 digit pin", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.signUpPin, "5678");
        screen.findViewById(R.id.imgNext).performClick();
        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        ((EditText) sheet.findViewById(R.id.inputOTP)).setText("0000");
        sheet.findViewById(R.id.btnOk).performClick();
        awaitToast("Wrong OTP");
        assertEquals("0", server.store.first("users", "mobile_one", "9876500040").getString("otp_verified"));

        // The same sheet is used again, because it stays open after the wrong code.
        enterOtp(sheet, "9876500040");
        Dialog done = awaitDialog(NiftyDialogBuilder.class);
        assertTrue(niftyMessage(done).contains("approval"));
        done.findViewById(R.id.button1).performClick();
        // Confirming finishes this screen instead of opening another.
        assertTrue(screen.isFinishing());
        JSONObject subordinate = server.store.first("users", "mobile_one", "9876500040");
        // With no branch picked, the subordinate joins office 1 under the signed-in administrator
        // 101 and keeps the PIN typed on the form.
        assertEquals("101", subordinate.getString("reporting_manager"));
        assertEquals("5678", subordinate.getString("password_pin"));
        assertEquals("1", subordinate.getString("office_id"));
        assertEquals("1", subordinate.getString("otp_verified"));
    }

    @Test
    public void anInvitedSubordinateIsRegisteredThroughTheOfficeSearch() throws Exception {
        // Seeds an invitation for this number to office 2; the test later checks that registering
        // the number removes it.
        server.store.insert("member_requests", new JSONObject().put("mobile_number", "9876500060").put("name", "Kabir Sen")
                .put("tkc_id", "4821").put("office_id", "2").put("user_id", "501"));
        StandIn.signIn("101");
        Add_My_Subordinates screen = Robolectric.buildActivity(Add_My_Subordinates.class).setup().get();
        takePhoto(screen, R.id.signUpProfile);
        type(screen, R.id.signUpMobile, "9876500060");
        type(screen, R.id.signUpEmail, "kabir@example.com");
        type(screen, R.id.signUpPin, "2468");
        type(screen, R.id.signUpName, "Kabir Sen");
        screen.findViewById(R.id.imgNext).performClick();

        // the invitation names the office: its branches come up with the invited branch chosen
        StandIn.await(() -> screen.findViewById(R.id.spnBranch) != null);
        // The branch spinner is looked up only after it exists, since the office search form
        // appears after imgNext.
        Spinner branch = screen.findViewById(R.id.spnBranch);
        StandIn.await(() -> branch.getAdapter() != null && branch.getAdapter().getCount() == 2);
        // Position 1 is the invited branch, office 2, chosen without the user touching the
        // spinner.
        assertEquals(1, branch.getSelectedItemPosition());
        assertEquals("Head Office", text(screen, R.id.txtCompanyName));
        screen.findViewById(R.id.btnSubmit).performClick();
        enterOtp(awaitDialog(BottomSheetDialog.class), "9876500060");
        awaitDialog(NiftyDialogBuilder.class).findViewById(R.id.button1).performClick();
        JSONObject kabir = server.store.first("users", "mobile_one", "9876500060");
        assertEquals("2", kabir.getString("office_id"));
        assertEquals("2468", kabir.getString("password_pin"));
        assertEquals("1", kabir.getString("otp_verified"));
        // Registering through the invitation consumes it, so no invitation row for the number
        // remains.
        assertNull(server.store.first("member_requests", "mobile_number", "9876500060"));
    }

    @Test
    public void adminApprovesAPendingEmployeeIntoAnotherBranch() throws Exception {
        JSONObject nisha = pendingEmployee();
        StandIn.signIn("101");
        // "0" opens the pending employee; the changes test opens 102 with "1".
        ApproveRejectActivity screen = openEmployee("104", "0");
        assertEquals("Nisha Rao", text(screen, R.id.txtUsername));
        assertEquals("Pune Branch", text(screen, R.id.txtBranchName));
        Spinner branch = screen.findViewById(R.id.spnBranch);
        // The spinner starts on the employee's current branch, position 1 for office 2.
        assertEquals(1, branch.getSelectedItemPosition());
        // Position 0 moves the employee to office 1, as asserted below.
        branch.setSelection(0);
        screen.findViewById(R.id.btnApprove).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals("Nisha Rao is approved", ShadowToast.getTextOfLatestToast());
        // Read from the object pendingEmployee returned, which the approval must have changed.
        assertEquals("approved", nisha.getString("status"));
        assertEquals("1", nisha.getString("office_id"));
    }

    @Test
    public void adminChangesBranchLiveTrackAndLandmarkRestriction() throws Exception {
        StandIn.signIn("101");
        ApproveRejectActivity screen = openEmployee("102", "1");
        CheckBox liveTrack = screen.findViewById(R.id.checkBoxLiveTrack);
        // 102's live tracking starts checked, so this click turns it off.
        assertTrue(liveTrack.isChecked());
        liveTrack.performClick();
        // Unchecking live tracking asks for confirmation; only the positive button keeps the
        // change.
        AlertDialog confirm = (AlertDialog) awaitDialog(AlertDialog.class);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Turns the landmark restriction on, from 0 to 1.
        screen.findViewById(R.id.checkBoxLandMarkRestrict).performClick();
        ((Spinner) screen.findViewById(R.id.spnBranch)).setSelection(1);
        screen.findViewById(R.id.btnUpdate).performClick();
        awaitToast("The details of Ravi Kumar are updated");
        JSONObject ravi = server.store.first("users", "emp_id", "102");
        assertEquals("0", ravi.getString("live_track"));
        assertEquals("1", ravi.getString("landmark_restricted"));
        assertEquals("2", ravi.getString("office_id"));
    }

    @Test
    public void anExpiredPlanStopsApprovals() throws Exception {
        JSONObject nisha = pendingEmployee();
        // Backdates office 1's created_date by 30 days; the asserts below treat that as an expired
        // plan.
        server.store.first("offices", "id", "1").put("created_date", Store.addDays(Store.today(), -30));
        StandIn.signIn("101");
        ApproveRejectActivity screen = openEmployee("104", "0");
        screen.findViewById(R.id.btnApprove).performClick();
        awaitToast("Your current plan has been expired. Please subscribe new plan");
        assertEquals("pending", nisha.getString("status"));
        // The screen stays open after a refused approval, so the reject button can still be used.
        assertFalse(screen.isFinishing());
        // the plan limits approvals only
        screen.findViewById(R.id.btnReject).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals("rejected", nisha.getString("status"));
    }

    @Test
    public void employeeListByStatusSendsAFullPaidPlanToBuyMoreUsers() throws Exception {
        pendingEmployee();
        // A paid plan for three employees that runs from ten days ago to twenty days ahead, for
        // office 1.
        server.store.insert("subscriptions", new JSONObject().put("tkc_id", "4821").put("office_id", "1")
                .put("from_date", Store.addDays(Store.today(), -10)).put("to_date", Store.addDays(Store.today(), 20))
                .put("number_of_employee", "3").put("month", "1").put("actual_price", "60").put("paid", "1"));
        StandIn.signIn("101");
        ApproveRejectEmployeeList screen = Robolectric.buildActivity(ApproveRejectEmployeeList.class,
                new Intent(app, ApproveRejectEmployeeList.class).putExtra("ofc_status", "head")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewForARList);
        // Waits for all four rows and for planExpiredStatus to read "1", since the click below
        // depends on both having loaded.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4
                && screen.planExpiredStatus.equals("1"));
        assertEquals("Approved", ((TextView) row(list, 1).findViewById(R.id.txtStatus)).getText().toString());
        // Row 3 is the pending employee inserted above.
        View nisha = row(list, 3);
        assertEquals("Nisha Rao (9876500004)", ((TextView) nisha.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Approval Pending", ((TextView) nisha.findViewById(R.id.txtStatus)).getText().toString());

        // With three users on a three-user plan, tapping a pending row offers more users instead
        // of the approval screen.
        nisha.performClick();
        Dialog[] shown = new Dialog[1];
        // The dialog is matched by its lnrYes view, not its class, since its type is not checked.
        StandIn.await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].findViewById(R.id.lnrYes) != null);
        Dialog full = shown[0];
        String message = ((TextView) full.findViewById(R.id.txt_msg)).getText().toString();
        assertTrue(message, message.contains("plan for 3 users and your active users count is 3"));
        // Accepting leads to the screen that changes the plan's user count.
        full.findViewById(R.id.lnrYes).performClick();
        assertEquals(Subscription_Plan_Update_User_Count.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Farah's sign-up form on the office search, with its office list loaded. */
    private Office_Search_For_Colleague officeSearch() {
        // The sign-up form arrives as a Bundle under the "bundle" extra; the PIN, name, mobile,
        // email and country code are what the later asserts check against.
        Bundle form = new Bundle();
        form.putString("pin_code", "6789");
        form.putString("name", "Farah Khan");
        form.putString("profileImage", "aGVsbG8=");
        form.putString("mobile", "9876500050");
        form.putString("email", "farah@example.com");
        form.putString("countryCode", "91");
        Office_Search_For_Colleague screen = Robolectric.buildActivity(Office_Search_For_Colleague.class,
                new Intent(app, Office_Search_For_Colleague.class).putExtra("bundle", form)).setup().get();
        AutoCompleteTextView search = screen.findViewById(R.id.actvOfficeSearch);
        // The office list is ready once the search field has an adapter.
        StandIn.await(() -> search.getAdapter() != null);
        return screen;
    }

    /** Finds the head office by name and picks its Pune branch. */
    private void pickPuneBranch(Office_Search_For_Colleague screen) {
        AutoCompleteTextView search = screen.findViewById(R.id.actvOfficeSearch);
        OfficeAdapter offices = (OfficeAdapter) search.getAdapter();
        // Android filters run off the main thread, so the narrowed list is awaited rather than
        // read at once.
        offices.getFilter().filter("head");
        StandIn.await(() -> offices.getFilteredOffices().size() == 1);
        // The dropdown is never shown, so the listener is called directly for position 0, with no
        // parent or row view.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking fills the field with the office name, a tilde and 4821.
        assertEquals("Head Office~4821", search.getText().toString());
        Spinner branch = screen.findViewById(R.id.spnBranch);
        StandIn.await(() -> branch.getAdapter() != null && branch.getAdapter().getCount() == 2);
        // Position 1, the Pune branch, gives office 2 as asserted in the join test.
        branch.setSelection(1);
    }

    @Test
    public void newEmployeeFindsTheOfficeByNameAndJoinsABranch() throws Exception {
        Office_Search_For_Colleague screen = officeSearch();
        AutoCompleteTextView search = screen.findViewById(R.id.actvOfficeSearch);
        // An empty office name is refused with an error on the search field before any request is
        // sent.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter office name", search.getError().toString());

        pickPuneBranch(screen);
        screen.findViewById(R.id.btnSubmit).performClick();
        enterOtp(awaitDialog(BottomSheetDialog.class), "9876500050");

        Dialog done = awaitDialog(NiftyDialogBuilder.class);
        done.findViewById(R.id.button1).performClick();
        assertEquals(Drawer_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject farah = server.store.first("users", "mobile_one", "9876500050");
        assertEquals("2", farah.getString("office_id"));
        assertEquals("pending", farah.getString("status"));
        assertEquals("1", farah.getString("otp_verified"));
    }

    @Test
    public void newEmployeeWhoTypesAnotherOfficeAfterPickingABranchJoinsTheTypedOffice() throws Exception {
        Office_Search_For_Colleague screen = officeSearch();
        pickPuneBranch(screen);
        ((AutoCompleteTextView) screen.findViewById(R.id.actvOfficeSearch)).setText("Ward Office");
        screen.findViewById(R.id.btnSubmit).performClick();
        // No dialog or toast marks the end here, so the test waits until StandIn reports that its
        // work has settled.
        StandIn.await(StandIn::settled);
        // The user must end in office 3, the typed office, not in the picked branch's office 2.
        assertNotNull(server.store.first("users", "mobile_one", "9876500050", "office_id", "3"));
    }

    @Test
    public void officeEmployeeListIsSearchedByName() {
        StandIn.signIn("101");
        Show_All_Employee_Of_This_Office screen = Robolectric.buildActivity(Show_All_Employee_Of_This_Office.class).setup().get();
        // The count shows 3 once the list has loaded.
        StandIn.await(() -> text(screen, R.id.txtGradTotalRegistered).equals("3"));
        // Called directly, with no search view; the count changes at once, so it is read without a
        // wait.
        screen.onQueryTextChange("meena");
        assertEquals("1", text(screen, R.id.txtGradTotalRegistered));
        RecyclerView list = screen.findViewById(R.id.recyclerViewForTodaysSummaryReport);
        assertEquals("Meena Joshi", ((TextView) row(list, 0).findViewById(R.id.txtEmployeeName)).getText().toString());
    }

    @Test
    public void employeeUpdatesProfileAndHomeAddressFromTheMap() throws Exception {
        StandIn.signIn("102");
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled for the address step below.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        UpdateProfile screen = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        // stateList reaching three entries shows that the state list has loaded.
        StandIn.await(() -> screen.stateList.size() == 3);
        assertEquals("Field Officer", text(screen, R.id.txtDesignation));
        assertEquals("Head Office", text(screen, R.id.txtHeadOfficeName));
        type(screen, R.id.edtUpdateEmail, "ravi.kumar@example.com");
        Spinner designation = screen.findViewById(R.id.spinnerDesignation);
        assertEquals("Field Officer", designation.getSelectedItem());
        // Position 3 is "Sales Officer", stored as designation 4 in the local table below.
        designation.setSelection(3);

        screen.findViewById(R.id.btnEditAddress).performClick();
        screen.findViewById(R.id.imageViewLocation).performClick();
        // The location icon starts the place picker for a result; its intent is answered with
        // coordinates and an address.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 18.5074)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 73.8077).putExtra(PlacePicker.EXTRA_ADDRESS, "Karve Road, Pune"));
        // the device's geocoder knows no places on this host, so the area's name comes from the web lookup
        StandIn.await(() -> text(screen, R.id.edtFullAddress).equals("Kothrud"));
        // Items are picked state, then city, then locality, in that order; item 3 of the
        // localities is the area the lookup found.
        pick(screen, R.id.spinForState, 1);
        pick(screen, R.id.spinForCity, 1);
        pick(screen, R.id.spinForLocality, 3);
        assertEquals("Kothrud", text(screen, R.id.spinForLocality));
        type(screen, R.id.edtStreet, "Lane 4");

        screen.findViewById(R.id.btnUpdateProfile).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals("Your profile is updated", ShadowToast.getTextOfLatestToast());
        JSONObject ravi = server.store.first("users", "emp_id", "102");
        assertEquals("ravi.kumar@example.com", ravi.getString("email"));
        assertEquals("Sales Officer", ravi.getString("designation_name"));
        assertEquals("Maharashtra", ravi.getString("home_state"));
        assertEquals("Pune", ravi.getString("home_city"));
        assertEquals("Kothrud", ravi.getString("home_locality"));
        assertEquals("Lane 4", ravi.getString("home_street"));
        assertEquals("18.5074", ravi.getString("home_latitude"));
        // The update is also written to the local user_detail table, not only to the server.
        Cursor local = new AttendanceDbHelper(app).runQuery("select email, main_designation_id from user_detail");
        assertTrue(local.moveToFirst());
        assertEquals("ravi.kumar@example.com", local.getString(0));
        assertEquals("4", local.getString(1));
    }

    @Test
    public void employeeChangesPinAndLogsOut() throws Exception {
        StandIn.signIn("102");
        UpdateProfile screen = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        StandIn.await(() -> screen.stateList.size() == 3);
        // A two-digit PIN is refused with a toast at once.
        type(screen, R.id.updatePin, "86");
        screen.findViewById(R.id.btnUpdateKey).performClick();
        assertEquals("TimeKompas pin should be of 4 digits", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.updatePin, "8642");
        screen.findViewById(R.id.btnUpdateKey).performClick();
        awaitToast("Your PIN is updated");
        assertEquals("8642", server.store.first("users", "emp_id", "102").getString("password_pin"));
        // The local login_Id column holds the new PIN.
        Cursor local = new AttendanceDbHelper(app).runQuery("select login_Id from user_detail");
        assertTrue(local.moveToFirst());
        assertEquals("8642", local.getString(0));

        screen.findViewById(R.id.btnLogOut).performClick();
        // Logging out needs the dialog's confirmation; it then opens MainActivity and empties
        // user_detail.
        awaitDialog(NiftyDialogBuilder.class).findViewById(R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new AttendanceDbHelper(app).runQuery("select * from user_detail").getCount());
    }
}
