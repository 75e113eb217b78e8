/*
 * Drives the regularisation screen in its two roles. Employee 101 reviews the team's pending
 * requests and decides one; employee 102 then sees their own requests with the outcome.
 * openFirstRequestToApprove signs in, opens the approval tab, checks the two seeded rows and opens
 * the first one. The tests then either approve it, checking the store's "deviations", "punches"
 * and "notifications" rows, or try to reject it without a remark. Rows are read by asking the
 * ListView's adapter for a view directly, so no layout pass is needed.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/** Regularisation: the approver's list and decision, and the requester's own requests. */
@RunWith(RobolectricTestRunner.class)
public class RegularisationTest {
    /**
     * Its store holds the seeded requests and punches that are checked after a decision.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    /**
     * Builds a fresh row from the adapter with no view to recycle. This works even for rows the
     * ListView never laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * An id that is not a TextView in that row fails with a null or a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Asha opens regularisation, switches to the approval tab and opens the first request. */
    private Dialog openFirstRequestToApprove(DeviationListToApproval[] screen) {
        // Signs in as 101, the approver in these tests.
        StandIn.signIn("101");
        // Stores the activity in the caller's array, so the caller can reach the screen while the
        // method returns the dialog.
        DeviationListToApproval s = screen[0] = Robolectric.buildActivity(DeviationListToApproval.class).setup().get();
        s.findViewById(R.id.btForRequestForApprove).performClick();
        ListView list = s.findViewById(R.id.projectListView);
        // The adapter is set only once the requests arrive.
        StandIn.await(() -> list.getAdapter() != null);
        // Both seeded requests are listed, the punch-out one first.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Ravi Kumar (Field Officer)", text(first, R.id.empNamWithDesignation));
        assertEquals("Forgot to punch out", text(first, R.id.txtRemark));
        assertEquals("Phone battery was dead", text(row(list, 1), R.id.txtRemark));
        // Position 0 and id 0 open the detail dialog of the first request.
        list.performItemClick(first, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void approvingARequestRegularisesTheDayAndShowsOnTheRequestersList() {
        DeviationListToApproval[] screen = new DeviationListToApproval[1];
        Dialog detail = openFirstRequestToApprove(screen);
        // The detail shows the in time of the day under request.
        assertEquals("09:30", ((TextView) detail.findViewById(R.id.txtInTime)).getText().toString());
        ((EditText) detail.findViewById(R.id.edtRemarkForApproveReject)).setText("Seen at the office");
        detail.findViewById(R.id.btnApprove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = screen[0].findViewById(R.id.projectListView);
        // The approved request leaves the pending list, so its count falls from 2 to 1.
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("submission successful !", ShadowToast.getTextOfLatestToast());
        assertEquals("Approved", server.store.first("deviations", "id", "801").optString("status"));
        // The day in question is three days before today, in the store's date format.
        String day = Store.addDays(Store.today(), -3);
        List<JSONObject> punches = server.store.where("punches", "emp_id", "102", "date", day);
        // After approval, that day has two punches, with the out punch at 18:30:00.
        assertEquals(2, punches.size());
        assertEquals("18:30:00", server.store.first("punches", "emp_id", "102", "date", day, "type", "out").optString("time"));
        // Employee 102 is notified, with the approver's remark at the end of the message.
        assertTrue(server.store.first("notifications", "emp_id", "102", "type", "regularisation_approved")
                .optString("message").endsWith("is approved: Seen at the office"));

        // Ravi's own requests: the newest first, with its status and both remarks
        StandIn.signIn("102");
        // Opened without the tab switch, the screen lists the signed-in employee's own requests.
        DeviationListToApproval mine = Robolectric.buildActivity(DeviationListToApproval.class).setup().get();
        ListView myList = mine.findViewById(R.id.projectListViewForMyRequest);
        StandIn.await(() -> myList.getAdapter() != null);
        // Two own requests, newest first; the approved one is on top.
        assertEquals(2, myList.getAdapter().getCount());
        View request = row(myList, 0);
        assertEquals("Approved", text(request, R.id.txtStatus));
        // The Approved status is drawn in #2E7D32.
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) request.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals("Forgot to punch out", text(request, R.id.txtRemark));
        assertEquals("Seen at the office", text(request, R.id.txtapproverRemark));
    }

    @Test
    public void aDecisionWithoutRemarkIsNotSent() {
        Dialog detail = openFirstRequestToApprove(new DeviationListToApproval[1]);
        // Reject with the remark field still empty.
        detail.findViewById(R.id.btnReject).performClick();
        assertEquals("Please write reject remark", ShadowToast.getTextOfLatestToast());
        // The refusal happens before anything is stored: the request stays Pending.
        assertEquals("Pending", server.store.first("deviations", "id", "801").optString("status"));
    }
}
