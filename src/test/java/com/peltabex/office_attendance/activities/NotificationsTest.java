/*
 * Drives the notifications screen through Robolectric against the StandInServer started in setUp.
 * Each test signs in through HomeTest.home, opens the screen from the toolbar's notification item
 * and waits until the list has rows. Assertions read the rows through HomeTest.rows and compare
 * the joined texts of one view id, so a tab's whole contents and order are checked in one string.
 * Deletions are checked on both sides: in the adapter's row count and in server.store, which holds
 * the records the screen reads and writes.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My notifications, opened from the home screen: the tabs, delete one and delete all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Started anew before each test; its store is queried directly to confirm that deletions
     * reached the server.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Granted on the application before any screen is built, so the home screen opened by
        // notifications() finds phone state, location, storage and camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Opens the home screen of the user and its notifications from the toolbar. */
    private MyNotifications notifications(String empId) {
        Drawer_Activity home = HomeTest.home(empId);
        shadowOf(home).clickMenuItem(R.id.notification);
        // The menu click only records the intent, so the screen is then built from that recorded
        // intent and gets the same extras the home screen put in it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyNotifications.class.getName(), next.getComponent().getClassName());
        MyNotifications screen = Robolectric.buildActivity(MyNotifications.class, next).setup().get();
        // Returns only once at least one row has arrived, so callers can read rows straight away;
        // a user with no notifications would never satisfy this wait.
        StandIn.await(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static RecyclerView list(MyNotifications screen) {
        return screen.findViewById(R.id.recyclerViewForNotificationList);
    }

    /** The text of a view of each row, joined by "|". */
    private static String column(MyNotifications screen, int id) {
        StringBuilder b = new StringBuilder();
        // Each row adds its text and a trailing bar, so two rows give "a|b|" and an empty list
        // gives an empty string; callers compare against that exact form.
        for (View row : HomeTest.rows(list(screen))) b.append(((TextView) row.findViewById(id)).getText()).append("|");
        return b.toString();
    }

    /** Taps a tab and waits until its rows show these texts in the view of this id. */
    private static void tab(MyNotifications screen, int button, int id, String expected) {
        screen.findViewById(button).performClick();
        // Waiting on the exact joined text, not just on a non-null adapter, keeps the check from
        // passing on the previous tab's rows before the new list arrives.
        StandIn.await(() -> list(screen).getAdapter() != null && column(screen, id).equals(expected));
    }

    @Test
    public void adminReadsEveryTabAndDeletesANotification() {
        MyNotifications screen = notifications("101");
        String all = column(screen, R.id.txtMessage);
        // The joined column is passed as the failure message so a mismatch shows it whole; only
        // the first two rows are fixed here, with the half-day notice first.
        assertTrue(all, all.startsWith("Half day: Ravi Kumar, Punched out at 01:30 PM after 4 hrs 00 min|Ravi Kumar switched off GPS"));
        assertEquals(3, list(screen).getAdapter().getItemCount());

        // the trash icon of a row deletes it on the server and from the list
        HomeTest.rows(list(screen))[1].findViewById(R.id.imgViewForDelete).performClick();
        StandIn.await(() -> list(screen).getAdapter().getItemCount() == 2);
        // Row 1 of the three is the notification with id 703 in the seeded store, so its record
        // must be gone once the list shrinks to two.
        assertNull(server.store.first("notifications", "id", "703"));

        tab(screen, R.id.btnApproveRegularizationNotification, R.id.txtMessage,
                "Ravi Kumar asked to regularise his attendance of yesterday|");

        // The sent tab fills the receiver name view rather than the message view, and lists two
        // receivers for this admin.
        tab(screen, R.id.btnSendedNotifications, R.id.txtReceiverName, "Meena Joshi|Ravi Kumar|");

        // a half-day notice is cancelled by its cancel icon
        tab(screen, R.id.btnHalfDayNotification, R.id.txtEmployeeName, "Ravi Kumar|");
        assertEquals("Punched out at 01:30 PM after 4 hrs 00 min|", column(screen, R.id.txtTimeAndDuration));
        HomeTest.rows(list(screen))[0].findViewById(R.id.imgViewCancel).performClick();
        // Cancelling is checked only on the server, where record 702, the half-day notice shown on
        // this tab, must disappear.
        StandIn.await(() -> server.store.first("notifications", "id", "702") == null);
    }

    @Test
    public void deleteAllAfterConfirmingLeavesNothingToDelete() {
        MyNotifications screen = notifications("102");
        // an employee has no tab of sent notifications
        assertEquals(View.GONE, screen.findViewById(R.id.btnSendedNotifications).getVisibility());
        // Delete-all asks first; the confirmation is answered on the next line with the dialog's
        // positive button.
        screen.findViewById(R.id.btnDeleteAllNotification).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the list is read again, and comes back empty
        StandIn.await(() -> "1 notification deleted".equals(ShadowToast.getTextOfLatestToast())
                && list(screen).getAdapter() == null);
        // Every record addressed to employee 102 is removed, not only the one that was shown.
        assertTrue(server.store.where("notifications", "emp_id", "102").isEmpty());

        screen.findViewById(R.id.btnDeleteAllNotification).performClick();
        assertEquals("No one notification found !", ShadowToast.getTextOfLatestToast());
    }
}
