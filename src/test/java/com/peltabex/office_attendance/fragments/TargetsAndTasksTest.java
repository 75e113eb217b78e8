/*
 * Checks the TargetNTasks screen and TargetActvity through Robolectric against the server from
 * StandIn.start(), signed in as 102 unless a test switches. Tests open a screen, wait with rows()
 * until a list shows an exact row count, then tap rows, tab buttons and dialog controls; a row tap
 * opens a remark dialog that remarkDialog() fetches. takePhoto() adds photos by catching the
 * camera intent the dialog starts and answering it with a small bitmap. Outcomes are read from
 * toasts, from the row counts the lists settle on, and from the tasks, task_remarks, route_plans
 * and route_remarks tables in the server's store.
 */
package com.peltabex.office_attendance.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.activities.TargetActvity;
import com.peltabex.office_attendance.activities.TargetNTasks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Targets, the task list and the route plan of TargetNTasks, with remarks, photos and their history. */
@RunWith(RobolectricTestRunner.class)
public class TargetsAndTasksTest {
    /**
     * Set anew in setUp before each test; its store is read to check what the screen saved.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // 102 has tasks, routes and targets here; employeeWithoutTargetsIsToldSo switches to 103,
        // who has no target.
        StandIn.signIn("102");
    }

    private static String text(View row, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // the row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the list to show this many rows. */
    private static RecyclerView rows(Activity screen, int id, int count) {
        // A one-element array lets the lambda keep the view it found, since a lambda cannot assign
        // a local variable.
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up afresh on each check, so one that appears only after a tab tap is
        // still found; both the adapter's item count and the laid-out child count must equal
        // count, so getChildAt can reach every row.
        StandIn.await(() -> (list[0] = screen.findViewById(id)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() == count && list[0].getChildCount() == count);
        return list[0];
    }

    /** Takes one photo in the remark dialog: the camera answers with a thumbnail. */
    private static void takePhoto(Activity screen, Dialog dialog) {
        // Tapping the capture icon must start the camera for a result; the test takes that request
        // from the shadow activity.
        dialog.findViewById(R.id.imageViewCapture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The answer carries an 8x8 bitmap under the "data" extra, the key in which an
        // image-capture result returns its thumbnail.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // receiveResult hands the answer to the activity's onActivityResult together with the
        // intent that started it.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, data);
        // Idling lets the dialog add the thumbnail before the caller checks; after one photo
        // lnrForAddCamera holds one child.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog remarkDialog() {
        // The latest dialog is the one a row tap just opened; the assertion fails the test if it
        // has already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void targetTabShowsTheMonthQuarterAndYearTargets() {
        TargetNTasks screen = Robolectric.buildActivity(TargetNTasks.class).setup().get();
        // The task list loads first with 2 rows; the target tab is opened only after that.
        rows(screen, R.id.recyclerViewForTask, 2);
        screen.findViewById(R.id.btnTarget).performClick();
        View row = rows(screen, R.id.recyclerViewForTarget, 1).getChildAt(0);
        String rupee = screen.getString(R.string.rupee);
        // Quantities carry " (in qty)" and amounts follow the rupee sign and a space, so 60000 is
        // shown as rupee + " 60000".
        assertEquals("120 (in qty)", text(row, R.id.monthlyQty));
        assertEquals(rupee + " 60000", text(row, R.id.monthlyAmt));
        assertEquals("Focus on new clinics", text(row, R.id.monthlyRemark));
        assertEquals("300 (in qty)", text(row, R.id.quarterlyQty));
        assertEquals(rupee + " 600000", text(row, R.id.yearlyAmt));
    }

    @Test
    public void employeeWithoutTargetsIsToldSo() {
        StandIn.signIn("103");
        // The outcome is a toast alone, so the activity is not kept.
        Robolectric.buildActivity(TargetActvity.class).setup();
        StandIn.await(() -> "No target has been set for you yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void completingATaskWithAPhotoMovesItToTheCompletedListWithItsHistory() throws Exception {
        TargetNTasks screen = Robolectric.buildActivity(TargetNTasks.class).setup().get();
        RecyclerView list = rows(screen, R.id.recyclerViewForTask, 2);
        // Row 0 is task 701, the task whose stored fields are checked below.
        assertEquals("Visit City Hospital and collect the order", text(list.getChildAt(0), R.id.txtTask));
        list.getChildAt(0).performClick();
        Dialog dialog = remarkDialog();
        takePhoto(screen, dialog);
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.lnrForAddCamera)).getChildCount());
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText("Order of 40 boxes collected");
        ((CheckBox) dialog.findViewById(R.id.chkBoxCompleteTask)).setChecked(true);
        // With the complete box ticked, the remark both saves and closes the task.
        dialog.findViewById(R.id.btnSubmitRemark).performClick();

        // The open list drops from 2 rows to 1 once the task is completed.
        rows(screen, R.id.recyclerViewForTask, 1);
        assertEquals("The task is marked complete", ShadowToast.getTextOfLatestToast());
        JSONObject task = server.store.first("tasks", "id", "701");
        assertEquals("1", task.getString("complete_status"));
        JSONObject remark = server.store.first("task_remarks", "task_id", "701");
        // photos holds the number of images sent with the remark, and image_one a .png name for
        // the first.
        assertEquals("1", remark.getString("photos"));
        assertTrue(remark.getString("image_one").endsWith(".png"));

        // the completed list and the task's remark history
        screen.findViewById(R.id.fabFilterTask).performClick();
        // The filter dialog's complete button switches the list to completed tasks; it shows 2
        // rows, the task just completed first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnComplete).performClick();
        list = rows(screen, R.id.recyclerViewForTask, 2);
        assertEquals("Visit City Hospital and collect the order", text(list.getChildAt(0), R.id.txtTask));
        // txtHistory opens that task's remark history, one entry for its one remark.
        list.getChildAt(0).findViewById(R.id.txtHistory).performClick();
        View entry = rows(screen, R.id.recyclerViewForTaskHistory, 1).getChildAt(0);
        assertEquals("Order of 40 boxes collected", text(entry, R.id.txtTask));
    }

    @Test
    public void blankRemarkIsNotSent() {
        TargetNTasks screen = Robolectric.buildActivity(TargetNTasks.class).setup().get();
        rows(screen, R.id.recyclerViewForTask, 2).getChildAt(1).performClick();
        Dialog dialog = remarkDialog();
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText("   ");
        int before = server.requests().size();
        // A remark of only spaces counts as blank: the dialog must stay open and the request count
        // must not change.
        dialog.findViewById(R.id.btnSubmitRemark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void routeRemarkWithTwoPhotosShowsInTheRouteHistory() throws Exception {
        TargetNTasks screen = Robolectric.buildActivity(TargetNTasks.class).setup().get();
        rows(screen, R.id.recyclerViewForTask, 2);
        // The route planning button shows the route list, 2 routes with route 801 first.
        screen.findViewById(R.id.btnRoutePlanning).performClick();
        RecyclerView list = rows(screen, R.id.recyclerViewForRoutePlan, 2);
        assertEquals("Connaught Place - Karol Bagh - Rajouri Garden", text(list.getChildAt(0), R.id.txtTask));
        list.getChildAt(0).performClick();
        Dialog dialog = remarkDialog();
        takePhoto(screen, dialog);
        // Two photos taken, so the stored remark must say 2.
        takePhoto(screen, dialog);
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText("Karol Bagh market covered");
        // The complete box is left unticked, so the remark is saved without closing the route.
        dialog.findViewById(R.id.btnSubmitRemark).performClick();
        StandIn.await(() -> "Your remark is saved".equals(ShadowToast.getTextOfLatestToast()));

        // not completed: the route stays open, and its history shows the remark
        List<JSONObject> remarks = server.store.where("route_remarks", "route_id", "801");
        // One remark for route 801 with 2 photos, and the route's complete_status stays "0".
        assertEquals(1, remarks.size());
        assertEquals("2", remarks.get(0).getString("photos"));
        assertEquals("0", server.store.first("route_plans", "id", "801").getString("complete_status"));
        // Both routes are still listed, so row 0 is still route 801.
        list = rows(screen, R.id.recyclerViewForRoutePlan, 2);
        list.getChildAt(0).findViewById(R.id.txtHistory).performClick();
        View entry = rows(screen, R.id.recyclerViewForTaskHistory, 1).getChildAt(0);
        assertEquals("Karol Bagh market covered", text(entry, R.id.txtTask));
        // The history entry also shows its creation time, which must not be empty.
        assertFalse(text(entry, R.id.txtCreatedTime).isEmpty());
    }
}
