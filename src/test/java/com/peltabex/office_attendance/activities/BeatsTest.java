/*
 * Drives the beat screen through Robolectric against the server returned by StandIn.start, seeding
 * its store and then reading it back to check what the screen sent. setUp replaces office 1's
 * customers with three outlets spread over localities 1 and 2, and those rows fix the outlet
 * counts the beat list must show. listOf finds a tab's list by its fragment class, and row, text,
 * pick and toast come from LandmarksTest. The assignment test depends on order: a beat must be
 * picked before ticks are accepted, and the team list is reloaded after each submit.
 */
package com.peltabex.office_attendance.activities;

import static com.peltabex.office_attendance.activities.LandmarksTest.pick;
import static com.peltabex.office_attendance.activities.LandmarksTest.row;
import static com.peltabex.office_attendance.activities.LandmarksTest.text;
import static com.peltabex.office_attendance.activities.LandmarksTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.fragments.BeatListFragment;
import com.peltabex.office_attendance.fragments.OutletBeatFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Beats: the beat list with its outlets, and putting team members on a beat. */
@RunWith(RobolectricTestRunner.class)
public class BeatsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and its store is both what the screen reads and what the
        // assertions query afterwards.
        server = StandIn.start();
        // the outlets of office 1 (New Delhi) are these, on its beats (localities)
        server.store.delete("customers", "office_id", "1");
        // Each pair is an outlet name and a locality id: two outlets sit on locality 2 and one on
        // locality 1, which gives the counts 2 and 1 checked in the beat list test.
        String[][] outlets = {{"Sharma General Store", "2"}, {"Gupta Medicals", "2"}, {"Janpath Kirana", "1"}};
        for (String[] o : outlets) {
            server.store.insert("customers", new JSONObject().put("office_id", "1").put("name", o[0]).put("locality_id", o[1]));
        }
    }

    /**
     * Returns the list view of the first attached fragment of the given class, and fails the test
     * with the tab's name if none is attached, so a missing tab shows as a clear error rather than
     * a null.
     */
    private static RecyclerView listOf(Map_Beat screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.rclViewForList);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * A list with no adapter yet counts as empty, so await can poll before the data arrives
     * without a NullPointerException.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static CheckBox tick(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.chkBoxForSelect);
    }

    @Test
    public void beatListShowsTheBeatsWithTheirOutlets() {
        StandIn.signIn("101");
        Map_Beat screen = Robolectric.buildActivity(Map_Beat.class).setup().get();
        RecyclerView beats = listOf(screen, BeatListFragment.class);
        // The beats arrive from the server after setup returns, so the test waits until both rows
        // are bound.
        StandIn.await(() -> count(beats) == 2);
        assertEquals("Connaught Place", text(row(beats, 0), R.id.txtBeatName));
        assertEquals("1", text(row(beats, 0), R.id.txtOutletCount));
        assertEquals("Karol Bagh", text(row(beats, 1), R.id.txtBeatName));
        assertEquals("2", text(row(beats, 1), R.id.txtOutletCount));
    }

    @Test
    public void employeeSeesOnlyTheBeatsHeIsOn() {
        StandIn.signIn("102");
        Map_Beat screen = Robolectric.buildActivity(Map_Beat.class).setup().get();
        RecyclerView beats = listOf(screen, BeatListFragment.class);
        StandIn.await(() -> count(beats) == 1);
        assertEquals("Karol Bagh", text(row(beats, 0), R.id.txtBeatName));
    }

    @Test
    public void teamMembersArePutOnTheChosenBeat() throws Exception {
        // Ravi is also on a beat of another office whose id begins with Connaught Place's
        server.store.insert("beat_assignments", new JSONObject().put("emp_id", "102").put("beat_id", "12"));
        StandIn.signIn("101");
        Map_Beat screen = Robolectric.buildActivity(Map_Beat.class).setup().get();
        RecyclerView team = listOf(screen, OutletBeatFragment.class);
        StandIn.await(() -> count(team) == 2);
        assertEquals("Ravi Kumar", text(row(team, 0), R.id.txtForEmpName));
        tick(team, 0).performClick();
        assertEquals("Please select beat name first", toast());
        // Ticking before a beat is picked is refused with a toast, the box stays unticked, and
        // submitting gets the same toast.
        assertFalse(tick(team, 0).isChecked());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select beat name first", toast());

        pick(screen, R.id.jrForBeatName, 0); // Connaught Place
        // Row 0 is still unticked after the pick, so the assignment to beat 12 is not read as an
        // assignment to beat 1.
        assertFalse(tick(team, 0).isChecked());
        tick(team, 0).performClick();
        tick(team, 1).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        // The toast carries the number of ticked members and the beat name, and the two lookups
        // confirm that one assignment row per member was stored for beat 1.
        StandIn.await(() -> "2 employees are on Connaught Place".equals(toast()));
        assertNotNull(server.store.first("beat_assignments", "emp_id", "102", "beat_id", "1"));
        assertNotNull(server.store.first("beat_assignments", "emp_id", "103", "beat_id", "1"));

        // the list comes again from the server; Ravi is on Karol Bagh too, and comes off it when unticked
        StandIn.await(() -> server.requests().stream().filter(r -> r.path.endsWith("getchildandbeatlist")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // Waiting for the second list request and for the latest dialog to close makes sure the
        // pick acts on the rows reloaded after the submit.
        pick(screen, R.id.jrForBeatName, 1);
        // The list is looked up again rather than reused, so the checks read the rows shown after
        // the reload.
        RecyclerView again = listOf(screen, OutletBeatFragment.class);
        assertTrue(tick(again, 0).isChecked());
        assertFalse(tick(again, 1).isChecked());
        tick(again, 0).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        // Unticking the only member on beat 2 and submitting leaves zero members; the last two
        // checks show the beat-2 row is removed while the beat-1 row from the first submit stays.
        StandIn.await(() -> "0 employees are on Karol Bagh".equals(toast()));
        assertNull(server.store.first("beat_assignments", "emp_id", "102", "beat_id", "2"));
        assertNotNull(server.store.first("beat_assignments", "emp_id", "102", "beat_id", "1"));
    }
}
