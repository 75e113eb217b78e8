/*
 * Drives the broadcast screen through Robolectric against the server returned by StandIn.start(),
 * then checks what that server's store holds. Each test opens BroadCastNotification, pulls one of
 * its two pages out of the fragment manager with page() and taps its submit button. It then moves
 * through stacked dialogs: choose() ticks a radio button in the recipient sheet, and sheetWith()
 * finds the next sheet by a view id it holds. Lists and spinners fill in only after their data
 * arrives, so each step waits with StandIn.await before touching them. Results are judged by the
 * latest toast, by whether a sheet is still showing, and by the broadcast rows that received()
 * reads.
 */
package com.peltabex.office_attendance.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.activities.BroadCastNotification;
import com.peltabex.office_attendance.activities.MyNotifications;
import com.peltabex.office_attendance.adapters.EmployeeAutocompleteAdapter;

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

/** The broadcast screen: a standard notification or a typed message to all, a branch or an employee. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * Set anew in setUp before each test; the tests read its store and its request log directly.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is started first and then 101 is signed in; a test that needs another sender
        // calls signIn again before opening the screen, as onlyAnAdminMayBroadcastToEveryone does
        // with 102.
        server = StandIn.start();
        StandIn.signIn("101");
    }

    private BroadCastNotification open() {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // fragments and their views exist when page() looks them up.
        return Robolectric.buildActivity(BroadCastNotification.class).setup().get();
    }

    /**
     * Returns the first attached fragment of the given class; if there is none, the test fails
     * with an AssertionError naming the class, e.g. "no BroadcastFragment".
     */
    private static <T extends Fragment> T page(BroadCastNotification screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The newest showing dialog that holds a view with this id (request progress dialogs come on top). */
    private static Dialog sheetWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end of the shown list back to the start so the most recently shown
        // matching dialog wins, and skips dialogs that are no longer showing, since the list also
        // holds earlier ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with that view");
    }

    /** In the whom-to-send sheet, picks one of its radio buttons and goes on. */
    private static Dialog choose(int radio) {
        // The recipient sheet is found by its for-all radio button, which it holds whichever
        // option is then picked.
        Dialog sheet = sheetWith(R.id.rdBtnForAll);
        ((RadioButton) sheet.findViewById(radio)).setChecked(true);
        // Submitting the recipient sheet either opens the next sheet (the branch spinner or the
        // employee picker) or, for everyone, sends at once, as the admin test shows.
        sheet.findViewById(R.id.btnSubmit).performClick();
        // The sheet is returned so a caller can check that it stayed open when a send was refused.
        return sheet;
    }

    /** The broadcasts stored for the receivers' notification lists. */
    private List<JSONObject> received() {
        return server.store.where("notifications", "type", "broadcast");
    }

    @Test
    public void standardNotificationGoesToEveryoneOfTheChosenBranch() throws Exception {
        // Sends the second standard text to one branch, then reads it back as employee 103 in
        // MyNotifications.
        BroadcastFragment standard = page(open(), BroadcastFragment.class);
        Spinner texts = standard.getView().findViewById(R.id.spnForStandardNotification);
        // The wait lets the standard texts arrive before their count is checked; three are
        // expected.
        StandIn.await(() -> texts.getAdapter() != null);
        assertEquals(3, texts.getCount());
        // The text at position 1 is the one expected later in the stored message, "Please submit
        // your tour expenses by Friday."
        texts.setSelection(1);
        standard.getView().findViewById(R.id.btnSubmit).performClick();
        choose(R.id.rdBtnForBranch);

        // The branch sheet opens on top of the recipient sheet and is looked up by its branch
        // spinner.
        Dialog branchSheet = sheetWith(R.id.spinnerDropDownItemStyle);
        Spinner branches = branchSheet.findViewById(R.id.spinnerDropDownItemStyle);
        StandIn.await(() -> branches.getAdapter() != null);
        // Item 1 must be Pune Branch; that branch yields exactly one receiver, 103, as the toast
        // and the single stored row confirm.
        assertEquals("Pune Branch", branches.getAdapter().getItem(1));
        branches.setSelection(1);
        branchSheet.findViewById(R.id.btnSubmit).performClick();
        // The sheet closing marks the end of the send, so the toast and the store are read only
        // after it.
        StandIn.await(() -> !branchSheet.isShowing());

        assertEquals("Message sent to 1 employee", ShadowToast.getTextOfLatestToast());
        List<JSONObject> got = received();
        assertEquals(1, got.size());
        assertEquals("103", got.get(0).getString("emp_id"));
        assertEquals("101", got.get(0).getString("sender_emp_id"));
        assertEquals("Please submit your tour expenses by Friday.", got.get(0).getString("message"));

        // the receiver finds it among her notifications
        StandIn.signIn("103");
        // A new MyNotifications activity loads the list for whoever is signed in now, here 103.
        MyNotifications inbox = Robolectric.buildActivity(MyNotifications.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerViewForNotificationList);
        // Waits for bound rows, not just an adapter, because the messages are read straight from
        // the RecyclerView's children.
        StandIn.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Each visible message is followed by a '|', so contains() with the trailing '|' matches a
        // whole message and not the start of a longer one; the joined text also serves as the
        // assertion's failure message.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.txtMessage)).getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("Please submit your tour expenses by Friday.|"));
    }

    @Test
    public void typedMessageGoesToThePickedEmployeeOnly() throws Exception {
        // The second page takes a typed message instead of a standard text.
        BroadcastMessageFragment custom = page(open(), BroadcastMessageFragment.class);
        ((EditText) custom.getView().findViewById(R.id.edtMessage)).setText("Bring the stock register tomorrow");
        custom.getView().findViewById(R.id.btnSubmit).performClick();
        // Select-employee opens a picker whose autocomplete lists the sender's employees.
        choose(R.id.rdBtnForSelectEmployee);

        Dialog picker = sheetWith(R.id.autoCompForMyEmployeesName);
        AutoCompleteTextView name = picker.findViewById(R.id.autoCompForMyEmployeesName);
        StandIn.await(() -> name.getAdapter() != null);
        // type "Rav" and tap the one suggestion
        ((EmployeeAutocompleteAdapter) name.getAdapter()).getFilter().filter("Rav");
        // Filter.filter runs asynchronously, so the test waits for the single match before taking
        // position 0.
        StandIn.await(() -> name.getAdapter().getCount() == 1);
        // The listener is called with null views and must work from position 0 alone; it fills the
        // field as name then id in brackets, "Ravi Kumar(102)".
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Ravi Kumar(102)", name.getText().toString());
        picker.findViewById(R.id.btnSubmit).performClick();
        // Here the toast, not the sheet closing, marks the end of the send; the picker is checked
        // as closed just after.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Message sent to 1 employee", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
        List<JSONObject> got = received();
        assertEquals(1, got.size());
        // Only 102 receives it: a send to one picked employee stores one row.
        assertEquals("102", got.get(0).getString("emp_id"));
        assertEquals("Bring the stock register tomorrow", got.get(0).getString("message"));
    }

    @Test
    public void branchSendTappedBeforeTheBranchesArriveSendsNothing() {
        BroadcastFragment standard = page(open(), BroadcastFragment.class);
        Spinner texts = standard.getView().findViewById(R.id.spnForStandardNotification);
        StandIn.await(() -> texts.getAdapter() != null);
        standard.getView().findViewById(R.id.btnSubmit).performClick();
        choose(R.id.rdBtnForBranch);
        // the office list is still on its way
        Dialog branchSheet = sheetWith(R.id.spinnerDropDownItemStyle);
        // Submit is tapped before the branch spinner has an adapter, since nothing waits for the
        // office list.
        branchSheet.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(StandIn::settled);
        // A refused send leaves the branch sheet open for another try.
        assertTrue(branchSheet.isShowing());
        assertTrue(received().isEmpty());
    }

    @Test
    public void typedMessageGoesToThePickedEmployeeWhoseIdHoldsAnEarlierOne() throws Exception {
        // Adds approved employee 1021, whose id begins with Ravi Kumar's id 102, so the send must
        // reach 1021 and not 102.
        server.store.insert("users", new JSONObject().put("emp_id", "1021").put("fname", "Nisha").put("lname", "Rao")
                .put("mobile_one", "9876500021").put("office_id", "1").put("status", "approved"));
        BroadcastMessageFragment custom = page(open(), BroadcastMessageFragment.class);
        ((EditText) custom.getView().findViewById(R.id.edtMessage)).setText("Meet me at the depot");
        custom.getView().findViewById(R.id.btnSubmit).performClick();
        choose(R.id.rdBtnForSelectEmployee);

        Dialog picker = sheetWith(R.id.autoCompForMyEmployeesName);
        AutoCompleteTextView name = picker.findViewById(R.id.autoCompForMyEmployeesName);
        StandIn.await(() -> name.getAdapter() != null);
        ((EmployeeAutocompleteAdapter) name.getAdapter()).getFilter().filter("Nis");
        // The prefix "Nis" matches Nisha alone, so one suggestion is expected.
        StandIn.await(() -> name.getAdapter().getCount() == 1);
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The field text contains both "102" and "1021"; the stored emp_id below must be the whole
        // 1021.
        assertEquals("Nisha Rao(1021)", name.getText().toString());
        picker.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> !picker.isShowing());

        List<JSONObject> got = received();
        assertEquals(1, got.size());
        assertEquals("1021", got.get(0).getString("emp_id"));
    }

    @Test
    public void emptyMessageIsNotSent() {
        BroadcastMessageFragment custom = page(open(), BroadcastMessageFragment.class);
        // The request count before the tap lets the test prove that the tap made no request at
        // all.
        int before = server.requests().size();
        custom.getView().findViewById(R.id.btnSubmit).performClick();
        // Idling the main looper runs posted work, so any toast or request caused by the tap has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void onlyAnAdminMayBroadcastToEveryone() {
        // Signs in as 102 instead of 101 before opening the screen; 102 must be refused the send
        // to everyone.
        StandIn.signIn("102");
        BroadcastMessageFragment custom = page(open(), BroadcastMessageFragment.class);
        ((EditText) custom.getView().findViewById(R.id.edtMessage)).setText("Hello all");
        custom.getView().findViewById(R.id.btnSubmit).performClick();
        Dialog sheet = choose(R.id.rdBtnForAll);
        // Waits for this exact toast; then the recipient sheet must still be open and no broadcast
        // stored.
        StandIn.await(() -> "Only an admin can send a broadcast".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());
        assertTrue(received().isEmpty());
    }
}
