/*
 * Robolectric tests for AttendanceApiTask. Each test builds the task with the application and a
 * numeric code, runs it against the StandIn server with execute, and overrides onPostExecute to
 * capture the finished task. The test then checks the task's status, response and result fields,
 * and the request the server recorded.
 */
package com.peltabex.office_attendance.background_works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The shared request task: the code's endpoint and names, the signed-in user's ids, the reply. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceApiTaskTest {

    @Test
    public void requestReachesTheServerAndItsReplyReachesTheCallback() {
        StandInServer server = StandIn.start();
        StandIn.signIn("102");
        AttendanceApiTask[] done = new AttendanceApiTask[1];
        // Code 12 sends the mobile number to the colleague lookup path, adding employee 102's
        // emp_id and office_id.
        new AttendanceApiTask(RuntimeEnvironment.getApplication(), 12) {
            @Override
            protected void onPostExecute(String result) {
                // super runs first, so the task has set status and response before the test takes
                // hold of it.
                super.onPostExecute(result);
                done[0] = this;
            }
        }.execute("9876500001");
        StandIn.await(() -> done[0] != null);
        assertEquals("true", done[0].status);
        assertEquals(done[0].result, done[0].response);
        StandInServer.Request sent = server.requests().get(server.requests().size() - 1);
        assertEquals("api/user/collegue-namemobilenumber", sent.path);
        assertEquals("9876500001", sent.p("mobile_number"));
        assertEquals("102", sent.p("emp_id"));
        assertEquals("1", sent.p("office_id"));
    }

    @Test
    public void submitCodesHandOnTheStatusAndNoServerGivesNoReply() {
        StandIn.start();
        StandIn.signIn("101");
        AttendanceApiTask[] done = new AttendanceApiTask[1];
        // Code 29 with an unknown request name still yields response false even though super is
        // not called, so response is set before onPostExecute.
        new AttendanceApiTask(RuntimeEnvironment.getApplication(), 29) {
            @Override
            protected void onPostExecute(String result) {
                done[0] = this;
            }
        }.execute("1", "no-such-request", "", "", "", "", "");
        StandIn.await(() -> done[0] != null);
        assertEquals("false", done[0].response);

        String base = System.getProperty("api.base.url");
        done[0] = null;
        AttendanceApiTask offline = new AttendanceApiTask(RuntimeEnvironment.getApplication(), 62) {
            @Override
            protected void onPostExecute(String result) {
                done[0] = this;
            }
        };
        // Points the URL used by code 62 at a local address where no server listens; the finally
        // block restores it from api.base.url for later tests.
        ApiUrls.deleteAllNotificationUrl = "http://127.0.0.1:9/nothing";
        try {
            offline.execute();
            StandIn.await(() -> done[0] != null);
        } finally {
            ApiUrls.deleteAllNotificationUrl = base + "user/deleteallnotification";
        }
        // A request that never reaches a server leaves response null.
        assertNull(done[0].response);
    }
}
