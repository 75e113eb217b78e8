/*
 * Drives the attendance screens end to end under Robolectric: each test signs a user in through a
 * fresh Phone, reaches the camera from the home screen, feeds scripted faces to FaceDetector so a
 * blink is seen, then works the fragment that the capture adds and checks the rows that reach the
 * punches table of the server store. The helpers run in a fixed order: punchButton opens the
 * camera, choose closes the how-to dialog and brings the preview surface up, and takePhoto blinks
 * and captures. Faces are set through a static call, so tearDown clears them after every test.
 */
package com.peltabex.office_attendance.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.fragments.GroupPhotoFragment;
import com.peltabex.office_attendance.fragments.SelfieTakenFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Attendance from the home screen against the stand-in server: own selfie punches, colleague and
 * group punches, the offline queue, and the refusals of the attendance screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * A new Phone for every test: it starts its own server and sets permissions, automatic time,
     * GPS and the office fix anew, so no test sees another's rows or settings.
     */
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        // Called with no faces, which clears whatever takePhoto scripted.
        FaceDetector.setFacesForTesting();
    }

    /** Taps the punch button of the home screen and follows it to the camera. */
    private FaceTrackerActivity punchButton() {
        // The controller's current activity, which is the newest home screen after phone.home or
        // phone.reopen.
        Drawer_Activity screen = phone.home.get();
        screen.findViewById(R.id.btnPunchInOrOut).performClick();
        Intent[] next = new Intent[1];
        // The camera is started asynchronously after the click, so the next started activity is
        // polled until one appears; the one-slot array lets the lambda hand that intent out.
        StandIn.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(FaceTrackerActivity.class.getName(), next[0].getComponent().getClassName());
        // setup runs create, start and resume, so the camera's buttons and preview exist when
        // choose looks them up.
        return Robolectric.buildActivity(FaceTrackerActivity.class, next[0]).setup().get();
    }

    private static Face face(float eyesOpen, float x) {
        // The id is derived from x, so faces at different x get different ids: x = 40 gives id 41
        // and x = 160 gives 161. The face is 80 by 80 at (x, 40), and eyesOpen is the value that
        // takePhoto varies to fake a blink.
        return new Face(1 + (int) x, new PointF(x, 40), 80, 80, 0, 0, eyesOpen, eyesOpen, 0.5f);
    }

    /** Picks the kind of attendance and starts the camera, whose surface comes up. */
    private void choose(FaceTrackerActivity camera, int kindButton) {
        Dialog howTo = ShadowDialog.getLatestDialog();
        // A how-to dialog may be up when the camera opens; it is closed with OK only if it is
        // still showing.
        if (howTo != null && howTo.isShowing()) StandIn.click(howTo.getWindow().getDecorView(), "OK");
        camera.findViewById(kindButton).performClick();
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview)).getChildAt(0);
        // The shadow surface never reports its creation by itself, so every callback that the app
        // registered on the preview's surface holder is told by hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** Blinks before the camera (the first face blinks) and takes the photo. */
    private Fragment takePhoto(FaceTrackerActivity camera, int kindButton, Face... others) {
        choose(camera, kindButton);
        // Open, closed, open: three frames of eyes, each held for two seconds of main-looper time,
        // make a blink for the first face, while the other faces stay the same in every frame.
        for (float eyes : new float[]{0.95f, 0.1f, 0.95f}) {
            // Slot 0 is the blinking face at x = 40; the extra faces are copied in after it.
            Face[] shown = new Face[others.length + 1];
            shown[0] = face(eyes, 40);
            System.arraycopy(others, 0, shown, 1, others.length);
            FaceDetector.setFacesForTesting(shown);
            // Moves the main looper's clock forward by two seconds, running the work that is due
            // in that time, so the detector sees each frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        camera.findViewById(R.id.btnCapture).performClick();
        // The capture adds its fragment later, so the test waits until the container holds one;
        // callers cast it to the kind that their button leads to.
        StandIn.await(() -> camera.getSupportFragmentManager().findFragmentById(R.id.cameraContainer) != null);
        return camera.getSupportFragmentManager().findFragmentById(R.id.cameraContainer);
    }

    private SelfieTakenFragment selfie() {
        return (SelfieTakenFragment) takePhoto(punchButton(), R.id.btnMyAttendance);
    }

    private List<JSONObject> punches(String empId) {
        // The server rows for one employee; the tests read index 0 as the first punch.
        return phone.server.store.where("punches", "emp_id", empId);
    }

    private static void tap(Fragment screen, int id) {
        // Looks the id up inside the fragment's own view, so it must belong to that fragment's
        // layout.
        screen.getView().findViewById(id).performClick();
    }

    @Test
    public void ownSelfiePunchesInThenOutAndTheHomeScreenShowsIt() throws Exception {
        Drawer_Activity home = phone.home("102");
        for (int punch = 1; punch <= 2; punch++) {
            SelfieTakenFragment selfie = selfie();
            tap(selfie, R.id.btnOKImage);
            // An effectively final copy of the loop counter for the lambda: 1 in the first round,
            // 2 in the second.
            int count = punch;
            // Waits for the row and also for the camera to finish, so the next round starts from
            // the home screen.
            StandIn.await(() -> punches("102").size() == count && selfie.getActivity().isFinishing());
            // Pausing and resuming the home screen lets it refresh before the next punch and
            // before txtInTime is read.
            phone.home.pause().resume();
        }
        List<JSONObject> stored = punches("102");
        assertEquals("in", stored.get(0).getString("type"));
        assertEquals("out", stored.get(1).getString("type"));
        // Mode 1 and remark_id 1 belong to the user's own selfie at the office; the out-of-range
        // test below gets remark_id 2.
        assertEquals("1", stored.get(0).getString("mode"));
        assertEquals("1", stored.get(0).getString("remark_id"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Punch out marked at"));
        String inTime = ((TextView) home.findViewById(R.id.txtInTime)).getText().toString();
        // A matching text is, for example, "In Time : 09:05 AM".
        assertTrue(inTime, inTime.matches("In Time : \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void aPunchFromAPhoneNotRegisteredForTheUserShowsTheServersRefusal() throws Exception {
        // The user's row now names a different device, so the server's check of this phone fails.
        phone.server.store.first("users", "emp_id", "102").put("imei", "dev-9");
        phone.home("102");
        SelfieTakenFragment selfie = selfie();
        tap(selfie, R.id.btnOKImage);
        String refusal = "This phone is not registered for your account. Mark attendance from your own phone.";
        // The answer comes back later, so the test polls for an alert dialog that carries exactly
        // this message, not just any dialog.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refusal.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Attendance Submission Problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // the screen stays open under the message, so the user can read it
        assertFalse(selfie.getActivity().isFinishing());
        // A refused punch leaves no row.
        assertTrue(punches("102").isEmpty());
    }

    @Test
    public void homeRefusesWithoutAutomaticTimeAndWithAMockLocation() {
        Drawer_Activity home = phone.home("102");
        // With automatic time off, the refusal is an immediate toast.
        Settings.Global.putInt(home.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        home.findViewById(R.id.movableButton).performClick();
        assertTrue(ShadowToast.showedToast("Please on your network provided date time"));

        Settings.Global.putInt(home.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Automatic time is back on, so the check that follows is the location: a fresh fix at the
        // office, flagged as mock.
        phone.at(Phone.OFFICE_LAT, Phone.OFFICE_LNG, true);
        home.findViewById(R.id.movableButton).performClick();
        String fake = home.getString(R.string.fake_location_error);
        StandIn.await(() -> fake.equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started by either refusal.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    @Test
    public void cameraRefusesWithoutABlinkingFace() {
        phone.home("102");
        FaceTrackerActivity camera = punchButton();
        choose(camera, R.id.btnMyAttendance);
        // No faces are scripted in this test, so three seconds pass and no blink is seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.findViewById(R.id.btnCapture).performClick();
        assertTrue(ShadowToast.showedToast("कृपया अपनी पलको को झपकिये."));
        // Without a blink no fragment is added.
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.cameraContainer) == null);
    }

    @Test
    public void outsideTheOfficeAPunchNeedsAReasonAndARemark() throws Exception {
        // A fix roughly 14 km from the office, set before sign-in so that the home screen starts
        // with it.
        phone.at(28.7041, 77.1025, false);
        phone.home("102");
        phone.home.get().findViewById(R.id.btnPunchInOrOut).performClick();
        // The punch first asks to confirm being out of range; only after YES does the camera
        // start.
        Phone.yes("out of range");
        Intent next = shadowOf(phone.home.get()).getNextStartedActivity();
        SelfieTakenFragment selfie = (SelfieTakenFragment) takePhoto(
                Robolectric.buildActivity(FaceTrackerActivity.class, next).setup().get(), R.id.btnMyAttendance);
        Spinner reasons = selfie.getView().findViewById(R.id.reasonSpin);
        // Outside the office the selfie screen offers two reasons.
        assertEquals(2, reasons.getCount());
        // With no remark entered, OK is refused and nothing is stored.
        tap(selfie, R.id.btnOKImage);
        assertTrue(ShadowToast.showedToast("Enter your reason"));
        assertTrue(punches("102").isEmpty());

        ((EditText) selfie.getView().findViewById(R.id.edtRemark)).setText("Meeting at the client's office");
        tap(selfie, R.id.btnOKImage);
        StandIn.await(() -> punches("102").size() == 1);
        // The remark_id is 2 here, against 1 at the office.
        assertEquals("2", punches("102").get(0).getString("remark_id"));
        assertEquals("Meeting at the client's office", punches("102").get(0).getString("remark"));
    }

    @Test
    public void colleagueAttendanceIsRecordedForTheColleague() throws Exception {
        phone.home("102");
        SelfieTakenFragment colleague = (SelfieTakenFragment) takePhoto(punchButton(), R.id.btnColleagueAttendance);
        Spinner reasons = colleague.getView().findViewById(R.id.spinForReason);
        // The reasons are loaded later, so the test waits for the adapter.
        StandIn.await(() -> reasons.getAdapter() != null);
        assertEquals(3, reasons.getCount());
        // Position 2 of the three reasons is stored as colleague_reason_id "3", one more than the
        // position.
        reasons.setSelection(2);
        EditText mobile = colleague.getView().findViewById(R.id.edtMobileNumber);
        TextView name = colleague.getView().findViewById(R.id.txtEmployeeNameAndMobileNumber);

        // This number belongs to no user: the name line still becomes visible, but OK is refused.
        mobile.setText("9876500999");
        StandIn.await(() -> name.getVisibility() == View.VISIBLE);
        tap(colleague, R.id.btnOKImage);
        assertTrue(ShadowToast.showedToast("Mobile number is not registered"));

        mobile.setText("9876500003");
        // A registered number is looked up and shows the colleague's name and branch; OK is tapped
        // only after that.
        StandIn.await(() -> name.getText().toString().equals("Meena Joshi (Pune Branch)"));
        tap(colleague, R.id.btnOKImage);
        StandIn.await(() -> punches("103").size() == 1);
        JSONObject punch = punches("103").get(0);
        // The row is stored under the colleague 103, with mode 4 and marked_by the signed-in user
        // 102, and nothing is stored for 102.
        assertEquals("4", punch.getString("mode"));
        assertEquals("102", punch.getString("marked_by"));
        assertEquals("3", punch.getString("colleague_reason_id"));
        assertTrue(punches("102").isEmpty());
    }

    @Test
    public void groupPhotoMarksEachMatchedTeamMember() throws Exception {
        phone.home("101");
        // Signed in as 101; the blinking face at x = 40 and an extra face at x = 160 give two
        // faces, so two picker rows appear.
        GroupPhotoFragment group = (GroupPhotoFragment) takePhoto(punchButton(), R.id.btnGroupAttendance, face(0.9f, 160));
        ViewGroup faces = group.getView().findViewById(R.id.mainLnrForImages);
        assertEquals(2, faces.getChildCount());
        Spinner first = faces.getChildAt(0).findViewById(R.id.spinForEmpName);
        Spinner second = faces.getChildAt(1).findViewById(R.id.spinForEmpName);

        // Both pickers on the same employee, which the save refuses.
        first.setSelection(1);
        second.setSelection(1);
        tap(group, R.id.btnSave);
        assertTrue(ShadowToast.showedToast("Please select correct employee name"));

        // With position 1 and position 2 chosen, the punches land on 102 and 103.
        second.setSelection(2);
        tap(group, R.id.btnSave);
        StandIn.await(() -> punches("102").size() == 1 && punches("103").size() == 1);
        for (String empId : new String[]{"102", "103"}) {
            // Group punches carry mode 2 and the photographer 101 as marked_by.
            assertEquals("2", punches(empId).get(0).getString("mode"));
            assertEquals("101", punches(empId).get(0).getString("marked_by"));
        }
    }

    @Test
    public void offlinePunchWaitsInTheQueueUntilTheNetworkIsBack() throws Exception {
        phone.home("102");
        // The network goes off before the punch, so submitting asks whether to save offline.
        phone.online(false);
        SelfieTakenFragment selfie = selfie();
        tap(selfie, R.id.btnOKImage);
        Phone.yes("save offline data");
        assertTrue(ShadowToast.showedToast("Offline Submission Successful, "));
        // The upload service runs while still offline, so the punch stays in the local queue.
        phone.run(ServiceToUploadOfflineData.class);

        // A new home screen shows the queue's count of 1 in its badge.
        TextView badge = phone.reopen().findViewById(R.id.txtForOfflineDataCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertTrue(punches("102").isEmpty());

        phone.online(true);
        // The home screen is reopened first and the upload runs after, so this badge belongs to
        // the screen that should see the queue empty.
        badge = phone.reopen().findViewById(R.id.txtForOfflineDataCount);
        phone.run(ServiceToUploadOfflineData.class);
        // An effectively final copy of badge for the lambda.
        TextView shown = badge;
        // The badge hides once the queue is empty; by then the punch has reached the server as an
        // in punch.
        StandIn.await(() -> shown.getVisibility() == View.GONE);
        assertEquals(1, punches("102").size());
        assertEquals("in", punches("102").get(0).getString("type"));
    }
}
