/*
 * Drives the leave screens under Robolectric against a StandIn server: applying, the requester's
 * own list with cancelling, and the approver's decision. fillLeaveForm signs in employee 102 and
 * fills the request form. openFirstRequestToApprove signs in 101 and walks from the leave menu to
 * the first request awaiting approval. Tests then check toasts, visible fields and the
 * leave_requests, leave_balances and notifications rows in the store. Expected dates come from
 * Store.today and Store.addDays, so the assertions do not depend on the day the tests run.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import jrizani.jrspinner.JRSpinner;
import standin.StandInServer;
import standin.Store;

/** Leave: applying, the requester's list and cancelling, and the approver's decision. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Set in setUp; tests read and seed its store directly.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Storage and camera permissions back the letter photo taken on the approval screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Picks a date in the date dialog that the view opens: today plus the given days. */
    private static void pickDate(View field, int daysFromToday) {
        // Clicking the field opens a DatePickerDialog, which is then the latest dialog.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so a negative or large offset still gives a
        // real date.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar and DatePicker both use 0-based months, so the month passes across unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the dialog's date-set listener, which writes the date into the
        // field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs Ravi in, opens the leave form and fills it: Casual Leave, the first reason, the first approver. */
    private LeaveRequest fillLeaveForm(int fromDays, int toDays) {
        StandIn.signIn("102");
        LeaveRequest form = Robolectric.buildActivity(LeaveRequest.class).setup().get();
        Spinner types = form.findViewById(R.id.spinner_type);
        Spinner reasons = form.findViewById(R.id.spinner_reason);
        JRSpinner approver = form.findViewById(R.id.spinForApprover);
        // Position 0 of the type spinner is not a choice, so more than one item means the types
        // have arrived; the approver list must be loaded too.
        StandIn.await(() -> types.getCount() > 1 && form.approverItems.size() > 0);
        // Choosing a type leads to its reasons and its balance being fetched.
        types.setSelection(1);
        TextView balance = form.findViewById(R.id.txtLeaveBalanceValue);
        // the type's reasons may be asked for twice; both replies are in
        StandIn.await(() -> reasons.getCount() > 1 && balance.getText().length() > 0 && StandIn.settled());
        reasons.setSelection(1);
        approver.performClick();
        // Item 0 of the approver list is "Asha Verma-101", the approver the first test asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickDate(form.findViewById(R.id.calander), fromDays);
        pickDate(form.findViewById(R.id.calanderto), toDays);
        return form;
    }

    private static String date(int daysFromToday) {
        // Gives the date in the store's own text format, so it compares directly with stored
        // fromdate and todate.
        return Store.addDays(Store.today(), daysFromToday);
    }

    @Test
    public void applyingForLeaveShowsBalanceAndApproverAndStoresTheRequest() throws Exception {
        LeaveRequest form = fillLeaveForm(1, 3);
        assertEquals("8", ((TextView) form.findViewById(R.id.txtLeaveBalanceValue)).getText().toString());
        assertEquals("Asha Verma-101", ((TextView) form.findViewById(R.id.spinForApprover)).getText().toString());
        ((Spinner) form.findViewById(R.id.spnFHFromDay)).setSelection(1);
        form.findViewById(R.id.submit).performClick();
        StandIn.await(form::isFinishing);

        JSONObject leave = server.store.first("leave_requests", "emp_id", "102", "cstatus", "Pending");
        assertEquals(date(1), leave.getString("fromdate"));
        assertEquals(date(3), leave.getString("todate"));
        assertEquals("2.5", leave.getString("total_days"));
        // apply_to holds the id part of the chosen approver "Asha Verma-101".
        assertEquals("101", leave.getString("apply_to"));
        assertEquals("Leave request of 2.5 day(s) sent to Asha Verma", ShadowToast.getTextOfLatestToast());
        // the balance falls only when the leave is approved
        assertEquals("8", server.store.first("leave_balances", "emp_id", "102", "leave_type_id", "1").getString("balance"));
    }

    @Test
    public void leaveOverlappingAnApprovedOneIsRefused() {
        // The single day ten days back falls inside Ravi's seeded approved leave, which runs to
        // date(-9).
        LeaveRequest form = fillLeaveForm(-10, -10);
        form.findViewById(R.id.submit).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already applied for leave from " + date(-10) + " to " + date(-9),
                ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Only Ravi's seeded request remains, so nothing was added.
        assertEquals(1, server.store.where("leave_requests", "emp_id", "102").size());
    }

    @Test
    public void leaveWithoutDatesIsNotSent() {
        LeaveRequest form = fillLeaveForm(1, 1);
        ((TextView) form.findViewById(R.id.calander)).setText("");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please Select both Date", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.where("leave_requests", "emp_id", "102").size());
    }

    /** A pending request of Ravi's, as the form stores it. */
    private JSONObject pendingLeave(String type, String from, String to, String days) throws Exception {
        // The row is given the fields the leave form itself stores; the insert returns the row
        // with its new id, which the cancel test reads.
        return server.store.insert("leave_requests", new JSONObject().put("emp_id", "102").put("apply_to", "101")
                .put("leave_type", type).put("reason_id", "1".equals(type) ? "12" : "21").put("remark", "")
                .put("apply_date", Store.today()).put("apply_time", "08:00:00").put("fromdate", from).put("todate", to)
                .put("fromFHDay", "2").put("toFHDay", "2").put("halfOrFullDayLeave", "2").put("total_days", days)
                .put("cstatus", "Pending").put("approver_remark", "").put("un_paid_leave", "0").put("letter", ""));
    }

    private static View row(ListView list, int position) {
        // Passing no convert view makes the adapter build a fresh, bound row, so no layout pass is
        // needed.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myLeaveRequestsShowStatusAndLetterAndCancelAPendingOne() throws Exception {
        String lid = pendingLeave("1", date(5), date(5), "1").getString("id");
        StandIn.signIn("102");
        MyLeaveRequest screen = Robolectric.buildActivity(MyLeaveRequest.class).setup().get();
        ListView list = screen.findViewById(R.id.projectListView);
        // Two rows: the pending one inserted here and Ravi's seeded approved one.
        StandIn.await(() -> list.getAdapter().getCount() == 2);

        View pending = row(list, 0);
        assertEquals("Pending", ((TextView) pending.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, pending.findViewById(R.id.imgViewLetter).getVisibility());
        View approved = row(list, 1);
        assertEquals("Approve", ((TextView) approved.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.imgViewLetter).getVisibility());
        assertEquals("Get well soon", ((TextView) approved.findViewById(R.id.txtapproverRemark)).getText().toString());
        // An approved request cannot be cancelled, so its delete button is hidden.
        assertEquals(View.GONE, approved.findViewById(R.id.btnDeleteLeave).getVisibility());

        pending.findViewById(R.id.btnDeleteLeave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Leave request cancelled", ShadowToast.getTextOfLatestToast());
        // The request row is removed from the store, not only marked as cancelled.
        assertNull(server.store.first("leave_requests", "id", lid));
    }

    /** Signs Asha in and goes from the leave menu to the update screen of the first request in her list. */
    private LeaveStatusUpdate openFirstRequestToApprove() {
        StandIn.signIn("101");
        LeaveManagement menu = Robolectric.buildActivity(LeaveManagement.class).setup().get();
        View approve = menu.findViewById(R.id.leaveApprove);
        // The approve entry is visible to Asha, who is the approver of these requests.
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        Intent toList = shadowOf(menu).getNextStartedActivity();
        LeaveApprove approveList = Robolectric.buildActivity(LeaveApprove.class, toList).setup().get();
        ListView list = approveList.findViewById(R.id.projectListView);
        StandIn.await(() -> list.getAdapter() != null);
        // performItemClick with the built row fires the list's item click listener, which opens
        // LeaveStatusUpdate.
        list.performItemClick(row(list, 0), 0, 0);
        Intent toUpdate = shadowOf(approveList).getNextStartedActivity();
        LeaveStatusUpdate update = Robolectric.buildActivity(LeaveStatusUpdate.class, toUpdate).setup().get();
        EditText balance = update.findViewById(R.id.edtLeaveBalance);
        // The balance field is filled from the server's reply, which marks the screen as ready for
        // input.
        StandIn.await(() -> balance.getText().length() > 0);
        return update;
    }

    @Test
    public void approvingWithReasonAndPhotoLowersBalanceAndShowsOnTheRequestersList() throws Exception {
        LeaveStatusUpdate update = openFirstRequestToApprove();
        // Meena's pending Casual Leave of 1.5 days, with her balance of 6
        assertEquals("Meena Joshi", ((TextView) update.findViewById(R.id.name)).getText().toString());
        assertEquals("6", ((EditText) update.findViewById(R.id.edtLeaveBalance)).getText().toString());
        assertEquals("0", ((EditText) update.findViewById(R.id.unpaid_leaves)).getText().toString());

        update.findViewById(R.id.rel_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(update).getNextStartedActivityForResult().intent;
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ((EditText) update.findViewById(R.id.app_reason)).setText("Enjoy the wedding");
        update.findViewById(R.id.update).performClick();
        StandIn.await(update::isFinishing);
        assertEquals("Leave request approved", ShadowToast.getTextOfLatestToast());
        // After the update the screen returns to the approval list and finishes.
        assertEquals(LeaveApprove.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        // Meena's (103) Casual Leave balance falls from 6 by the 1.5 approved days to 4.5.
        assertEquals("4.5", server.store.first("leave_balances", "emp_id", "103", "leave_type_id", "1").getString("balance"));
        JSONObject note = server.store.first("notifications", "emp_id", "103", "type", "leave_approved");
        // The approver's reason is appended to the message sent to the requester.
        assertTrue(note.getString("message").endsWith("is approved: Enjoy the wedding"));

        // Switching to Meena shows the decision from the requester's side.
        StandIn.signIn("103");
        MyLeaveRequest mine = Robolectric.buildActivity(MyLeaveRequest.class).setup().get();
        ListView list = mine.findViewById(R.id.projectListView);
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Approve", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgViewLetter).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btnDeleteLeave).getVisibility());
    }

    @Test
    public void approvalBeyondTheBalanceMustMarkTheRestUnpaid() throws Exception {
        // With request 702 gone, the Sick Leave request inserted next is the first one in Asha's
        // list.
        server.store.delete("leave_requests", "id", "702");
        // Sick Leave from +2 to +5 is 4 days.
        pendingLeave("2", date(2), date(5), "4");
        LeaveStatusUpdate update = openFirstRequestToApprove();
        // Ravi has 3 days of Sick Leave left: the server proposes one unpaid day
        assertEquals("1", ((EditText) update.findViewById(R.id.unpaid_leaves)).getText().toString());
        ((EditText) update.findViewById(R.id.unpaid_leaves)).setText("0");
        ((EditText) update.findViewById(R.id.app_reason)).setText("Rest well");
        update.findViewById(R.id.update).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Only 3 day(s) of Sick Leave are left; mark 1 day(s) as unpaid", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        // The refused approval leaves Ravi's Sick Leave balance at 3.
        assertEquals("3", server.store.first("leave_balances", "emp_id", "102", "leave_type_id", "2").getString("balance"));
    }
}
