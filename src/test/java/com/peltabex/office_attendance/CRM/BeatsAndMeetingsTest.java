/*
 * Robolectric tests that drive the beat-assignment screen and the meeting form the way a signed-in
 * employee reaches them from the CRM home, then check both the toasts shown and the rows the
 * server's store holds afterwards. Each test starts the server in setUp and grants location
 * permissions. It may edit store rows before signing in, and it builds each next screen from the
 * intent the previous screen started. The beat tests pick an employee, a state and a city, tick
 * boxes, submit, and read beat_assignments back per employee; the meeting tests fill the detail
 * field and check the meetings table.
 */
package com.peltabex.office_attendance.CRM;

import static com.peltabex.office_attendance.CRM.CustomersTest.idle;
import static com.peltabex.office_attendance.CRM.CustomersTest.press;
import static com.peltabex.office_attendance.CRM.CustomersTest.tab;
import static com.peltabex.office_attendance.CRM.CustomersTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

/** Assigning beats (localities) to the team, and recording meetings. */
@RunWith(RobolectricTestRunner.class)
public class BeatsAndMeetingsTest {
    /**
     * Replaced in every setUp; its store is the data the screens read and write, so any test that
     * edits it must do so before building a screen.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Granted on the application before any activity is built, so the screens find both
        // location permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Signs in before building, so CRM_Retailer_List is created as that employee; setup() runs it
     * through create, start and resume.
     */
    private CRM_Retailer_List home(String empId) {
        StandIn.signIn(empId);
        return Robolectric.buildActivity(CRM_Retailer_List.class).setup().get();
    }

    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) {
        // Consumes the last started intent from the shadow's queue, so a second call sees the next
        // one, or null, which fails with a NullPointerException on the line below.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the target with the very intent that was started, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A row of a list as the list draws it. */
    private static View item(ListView list, int position) {
        // Passing no convertView makes the adapter inflate and bind a fresh row from its current
        // data, and a click on that row runs the listeners the adapter sets.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> beatNames(ListView beats) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < beats.getAdapter().getCount(); i++) {
            CheckBox box = item(beats, i).findViewById(R.id.checkBox_item);
            // A ticked row reads, for example, "Karol Bagh [x]", so one list comparison checks
            // both the order of the names and their ticks.
            names.add(box.getText() + (box.isChecked() ? " [x]" : ""));
        }
        return names;
    }

    private List<String> beatsOf(String empId) {
        List<String> ids = new ArrayList<>();
        for (org.json.JSONObject a : server.store.where("beat_assignments", "emp_id", empId)) ids.add(a.optString("beat_id"));
        // Sorting with a null comparator uses natural string order, which makes the check
        // independent of insertion order.
        ids.sort(null);
        return ids;
    }

    // ---- job 7: beats for the team ----

    @Test
    public void adminAssignsBeatsToHerTeam() throws Exception {
        CRM_Retailer_List home = home("101");
        shadowOf(home).clickMenuItem(R.id.beat_assign);
        CRM_Beat_Assigned screen = open(home, CRM_Beat_Assigned.class);
        ListView team = screen.findViewById(R.id.ListViewForEmpList);
        // userLevel "1" is what employee 101 gets; the test waits for it and for the states to
        // load, because the later steps need both.
        StandIn.await(() -> team.getAdapter() != null && screen.states != null && screen.userLevel.equals("1"));
        assertEquals(2, team.getAdapter().getCount());
        assertEquals("Ravi Kumar(Field Officer)", ((TextView) item(team, 0).findViewById(R.id.txt_itemname)).getText().toString());

        // Ravi: state, city, then his beats in that city, Karol Bagh ticked already
        item(team, 0).findViewById(R.id.MainLayout).performClick();
        Spinner states = screen.findViewById(R.id.spinForState), cities = screen.findViewById(R.id.spinForCity);
        states.setSelection(1); // Delhi
        // Idling lets the state spinner's selection listener run, and that listener is what fills
        // the city spinner awaited next.
        idle();
        StandIn.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        cities.setSelection(1); // New Delhi
        idle();
        ListView beats = screen.findViewById(R.id.ListViewForChild);
        StandIn.await(() -> beats.getAdapter() != null);
        assertEquals(List.of("Connaught Place", "Karol Bagh [x]"), beatNames(beats));
        ((CheckBox) item(beats, 0).findViewById(R.id.checkBox_item)).performClick();

        press(screen, "Submit");
        // The count is 2 although only one team member was opened, so a single Submit covers the
        // whole team.
        StandIn.await(() -> "Beats are assigned to 2 employees".equals(toast()));
        // Employee 102 ends with beat 1, newly ticked, plus beat 2, already held; employee 103's
        // beats 3 and 4 stay untouched.
        assertEquals(List.of("1", "2"), beatsOf("102"));
        assertEquals(List.of("3", "4"), beatsOf("103"));
        // Ravi's CRM home now offers both beats
        CRM_Retailer_List ravi = home("102");
        // The CRM home's localities come from the beats just saved: two rows, with Connaught Place
        // first.
        StandIn.await(() -> ravi.localities.size() == 2);
        assertEquals("Connaught Place", ravi.localities.get(0).getLocation());
    }

    @Test
    public void teamLeadAssignsOnlyTheBeatHeTicks() throws Exception {
        // Ravi holds both New Delhi beats, and Meena, without beats, now reports to him
        server.store.insert("beat_assignments", new org.json.JSONObject().put("id", server.store.newId()).put("emp_id", "102").put("beat_id", "1"));
        // These edits come before home("102"), so the screen loads a team in which 103 reports to
        // 102 and has no beats.
        server.store.delete("beat_assignments", "emp_id", "103");
        server.store.first("users", "emp_id", "103").put("reporting_manager", "102");
        CRM_Retailer_List home = home("102");
        shadowOf(home).clickMenuItem(R.id.beat_assign);
        CRM_Beat_Assigned screen = open(home, CRM_Beat_Assigned.class);
        ListView team = screen.findViewById(R.id.ListViewForEmpList), beats = screen.findViewById(R.id.ListViewForChild);
        // As a lead, 102 gets userLevel "2"; clicking the team row then lists his own beats
        // directly, with no state or city step.
        StandIn.await(() -> team.getAdapter() != null && screen.userLevel.equals("2"));
        item(team, 0).findViewById(R.id.MainLayout).performClick();
        StandIn.await(() -> beats.getAdapter() != null);
        ((CheckBox) item(beats, 1).findViewById(R.id.checkBox_item)).performClick(); // Connaught Place
        press(screen, "Submit");
        // Singular "employee" for a count of 1, and only beat 1, the one ticked, reaches 103.
        StandIn.await(() -> "Beats are assigned to 1 employee".equals(toast()));
        assertEquals(List.of("1"), beatsOf("103"));
    }

    @Test
    public void fieldRepresentativeMayNotAssignBeats() throws Exception {
        // Designation 16 is the id that CrmReportsTest pairs with the name "Sales Representative".
        server.store.first("users", "emp_id", "102").put("designation_id", "16");
        server.store.delete("orders");
        CRM_Retailer_List home = home("102");
        shadowOf(home).clickMenuItem(R.id.beat_assign);
        assertEquals("You have no permission to assign beat.", toast());
        // A refusal shows only the toast and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- job 8: meetings ----

    @Test
    public void meetingIsRecorded() throws Exception {
        CRM_Retailer_List home = home("102");
        tab(home, CrmRetailerListFragment.class).getView().findViewById(R.id.menu_add_meeting).performClick();
        CRM_Meeting_Details meeting = open(home, CRM_Meeting_Details.class);
        press(meeting, "Submit");
        // Submitting with the detail empty shows this toast; only the second press saves.
        assertEquals("Enter meeting details", toast());
        ((EditText) meeting.findViewById(R.id.edtMeetingDetail)).setText("Quarterly review with the distributor");
        press(meeting, "Submit");
        StandIn.await(() -> "Your meeting is saved".equals(toast()));
        // Once saved, the form finishes itself.
        assertTrue(meeting.isFinishing());
        org.json.JSONObject saved = server.store.first("meetings", "emp_id", "102");
        assertEquals("Quarterly review with the distributor", saved.optString("detail"));
        // The row's date is the store's today.
        assertEquals(Store.today(), saved.optString("date"));
    }

    @Test
    public void meetingIsRefusedWhenThePlanHasExpired() throws Exception {
        // Moving the office's created_date 30 days back is what makes this test's save fail with
        // the expired-plan toast.
        server.store.first("offices", "id", "1").put("created_date", Store.addDays(Store.today(), -30));
        StandIn.signIn("102");
        CRM_Meeting_Details meeting = Robolectric.buildActivity(CRM_Meeting_Details.class).setup().get();
        ((EditText) meeting.findViewById(R.id.edtMeetingDetail)).setText("Visit planning");
        press(meeting, "Submit");
        StandIn.await(() -> "Your office's plan has expired. Ask your admin to renew it.".equals(toast()));
        // On refusal the form stays open and no meetings row is written.
        assertFalse(meeting.isFinishing());
        assertTrue(server.store.where("meetings", "emp_id", "102").isEmpty());
    }
}
