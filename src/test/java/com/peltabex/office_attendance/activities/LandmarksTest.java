/*
 * Drives the landmark and route screens under Robolectric against a StandIn server, then checks
 * what the screens show and what the server's store holds. Each test signs in an employee and
 * builds an activity. It moves the screen on with the static helpers (a location fix, spinner
 * picks, a camera result, row layout and taps), waits for replies with StandIn.await, and asserts
 * on toasts, view text and store rows. Store queries go through landmarkNamed, sequence and sent.
 * The counts and sequence numbers asserted assume the store's seeded routes and landmarks plus
 * only what the same test adds.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jrizani.jrspinner.JRSpinner;
import standin.StandInServer;

/** Landmarks on routes and their order, office landmarks, and the routes with their landmarks. */
@RunWith(RobolectricTestRunner.class)
public class LandmarksTest {
    /**
     * Set in setUp before each test; tests read its store and its request log to check what the
     * screens sent.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any screen being built, so screens talk to this server
        // from their first request.
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // the screens' static lists start empty, as in a new process
        ShowLandmarks.landmarks.clear();
        Dashboard_Information_Details.landMarkList.clear();
        // Location permissions back the fix broadcasts the tests send; CAMERA backs the photo
        // steps on AddLandmark.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    // ---- helpers, shared with SbmTest ----

    /** The location service's broadcast of a fix. */
    static void fix(double lat, double lng) {
        // Screens listening for the "Update_Location_API" action read lat, lng and accuracy
        // extras; accuracy is fixed at 8 for every fix sent here.
        Intent fix = new Intent("Update_Location_API").putExtra("lat", lat).putExtra("lng", lng).putExtra("accuracy", 8f);
        RuntimeEnvironment.getApplication().sendBroadcast(fix);
        // Broadcast receivers run on the main looper, so idling it delivers the fix before the
        // helper returns and the caller can assert on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of a spinner field from the list it opens. */
    static void pick(Activity activity, int spinnerId, int position) {
        ((JRSpinner) activity.findViewById(spinnerId)).performClick();
        // The JRSpinner shows its choices as an AlertDialog, and the most recent one is taken to
        // be that list.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The position counts from the top of the list as shown, so it depends on the order the
        // server's items arrive in.
        shadowOf(list).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera that the screen opened with a small photo. */
    static void takePhoto(Activity activity) {
        // Taking the next started-for-result intent also removes it from the shadow's queue, so
        // each photo step needs its own capture click first.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A bitmap under "data" is the thumbnail form of an ACTION_IMAGE_CAPTURE result, returned
        // when no output file is requested.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        // receiveResult matches the request code of the started intent, so the screen's
        // onActivityResult sees the same code it asked with.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static int rows(Activity activity, int id) {
        RecyclerView list = list(activity, id);
        // Returns 0 while no adapter is set, so await predicates can poll before the server's
        // reply has been bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row's view once laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView creates and binds rows only while laying out, so it is measured and laid
        // out at 480 by 4000 pixels first. The height leaves room for every row used here; a row
        // that was never laid out would have no view holder and this would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a row of a list that listens to touches. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // Centre of the row in the list's coordinates; a row at top 0, 480 wide and 100 high gives
        // (240, 50).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Events go to the list itself rather than the row, so a touch listener attached to the
        // RecyclerView receives them.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN after 50 ms at the same point, which reads as a short tap and not a long
        // press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Null when no toast has been shown yet, which the await predicates rely on.
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject landmarkNamed(String name) {
        // Returns the first matching row, so landmark names are expected to be unique within a
        // test.
        return server.store.first("sbm_landmarks", "landmark_name", name);
    }

    private String sequence(String routeId, String lmid) {
        // Looks up the route-to-landmark link by both ids; optString yields the sequence number as
        // text, such as "1".
        return server.store.first("route_landmarks", "route_id", routeId, "lmid", lmid).optString("sequence_no");
    }

    private boolean sent(String path) {
        // Matches on the end of the path so the check ignores the base URL of the request.
        return server.requests().stream().anyMatch(r -> r.path.endsWith(path));
    }

    private AddLandmark openAddLandmark(double lat, double lng) {
        // setup() takes the activity through create, start and resume before the fix is sent.
        AddLandmark screen = Robolectric.buildActivity(AddLandmark.class).setup().get();
        fix(lat, lng);
        // Waits until the routes have loaded so that route spinner picks have items to choose
        // from.
        StandIn.await(() -> !screen.routes.isEmpty());
        return screen;
    }

    // ---- 1. a landmark on a route, and the route's order ----

    @Test
    public void newLandmarkWithPhotoTypeAndWardIsAddedToTheChosenRoute() {
        // Employee 102 is the route worker used across section 1.
        StandIn.signIn("102");
        AddLandmark screen = openAddLandmark(28.6300, 77.2300);
        ((TextView) screen.findViewById(R.id.edtLandmarkName)).setText("Hospital gate");
        // Type position 0 is stored as landmark_type_id "1" and ward position 1 as ward "2", as
        // asserted below.
        pick(screen, R.id.spinForLandmarkType, 0);
        pick(screen, R.id.spinForWard, 1);
        pick(screen, R.id.spinForRoute, 0);
        assertEquals("Market road", text(screen, R.id.spinForRoute));
        screen.findViewById(R.id.imageViewCapture).performClick();
        takePhoto(screen);
        screen.findViewById(R.id.btnAddLandmark).performClick();

        StandIn.await(screen::isFinishing);
        assertEquals("Hospital gate is added to Market road", toast());
        JSONObject added = landmarkNamed("Hospital gate");
        assertEquals("1", added.optString("landmark_type_id"));
        assertEquals("2", added.optString("ward"));
        // The fix's 28.6300 reaches the store as "28.63", the shortest decimal form of that
        // double.
        assertEquals("28.63", added.optString("lat"));
        // Route 401 (Market road) already lists three landmarks, as the sequence test shows, so
        // the new one is appended as number 4.
        assertEquals("4", sequence("401", added.optString("id")));
    }

    @Test
    public void newRouteNeedsANameThatIsNotTakenAndAPhoto() {
        StandIn.signIn("102");
        AddLandmark screen = openAddLandmark(28.6300, 77.2300);
        screen.findViewById(R.id.btnAddLandmark).performClick();
        // With no route picked, the route check fails before the name or photo are looked at.
        assertEquals("Select route", toast());
        // Position 3 comes after the three seeded routes; choosing it shows the route name field.
        pick(screen, R.id.spinForRoute, 3); // Add New Route
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tilRouteName).getVisibility());
        screen.findViewById(R.id.btnAddLandmark).performClick();
        assertEquals("Enter route name", toast());

        ((TextView) screen.findViewById(R.id.edtRouteName)).setText("Market road");
        ((TextView) screen.findViewById(R.id.edtLandmarkName)).setText("Temple square");
        pick(screen, R.id.spinForLandmarkType, 5);
        // Ticking street sweeping is stored on the new route as street_sweep "1".
        screen.findViewById(R.id.chkBoxStreetSweeping).performClick();
        screen.findViewById(R.id.btnAddLandmark).performClick();
        assertEquals("Please take landmark photo", toast());
        screen.findViewById(R.id.imageViewCapture).performClick();
        takePhoto(screen);
        screen.findViewById(R.id.btnAddLandmark).performClick();
        // The clash with an existing route name is only reported after the server replies, so the
        // test waits for that toast and the screen stays open.
        StandIn.await(() -> "A route named Market road already exists".equals(toast()));
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.edtRouteName)).setText("Ring road");
        screen.findViewById(R.id.btnAddLandmark).performClick();
        StandIn.await(screen::isFinishing);
        JSONObject route = server.store.first("routes", "rout_name", "Ring road");
        assertEquals("1", route.optString("street_sweep"));
        // The new route records the signed-in employee as its only emp_ids entry.
        assertEquals("102", route.optString("emp_ids"));
        // A brand new route starts its order at 1.
        assertEquals("1", sequence(route.optString("id"), landmarkNamed("Temple square").optString("id")));
    }

    @Test
    public void nearbyLandmarkIsAddedOnlyToARouteThatDoesNotHaveIt() {
        StandIn.signIn("102");
        // This fix is close enough to two stored landmarks for both to appear in the nearby list.
        AddLandmark screen = openAddLandmark(28.6150, 77.2100);
        RecyclerView near = list(screen, R.id.recyclerViewNearByLandmark);
        assertEquals(2, near.getAdapter().getItemCount());
        assertEquals("Bus stand", text(row(near, 0), R.id.txtLandmarkName));
        // Choosing a nearby landmark copies its name and hides the type field, since that landmark
        // already has a type.
        row(near, 0).findViewById(R.id.lnrForLandMarkList).performClick();
        assertEquals("Bus stand", text(screen, R.id.edtLandmarkName));
        assertEquals(View.GONE, screen.findViewById(R.id.txtInputForLandMarkType).getVisibility());

        pick(screen, R.id.spinForRoute, 0); // Market road has it already
        screen.findViewById(R.id.btnAddLandmark).performClick();
        // Market road already links landmark 501, so the server refuses a second link and the
        // screen stays open.
        StandIn.await(() -> "Bus stand is already on this route".equals(toast()));
        pick(screen, R.id.spinForRoute, 1); // Station road
        screen.findViewById(R.id.btnAddLandmark).performClick();
        StandIn.await(screen::isFinishing);
        // Station road (402) held one landmark, so Bus stand (501) is linked as its second stop.
        assertEquals("2", sequence("402", "501"));
        // Office 1 still has five landmark rows, so the nearby pick only added a route link and no
        // new landmark.
        assertEquals(5, server.store.where("sbm_landmarks", "office_id", "1").size());
    }

    @Test
    public void routeOrderIsSetByDraggingAndSaved() {
        StandIn.signIn("102");
        AddLandmark add = openAddLandmark(28.6300, 77.2300);
        pick(add, R.id.spinForRoute, 0);
        // The button opens SetRouteSequence for the picked route; the intent is built into that
        // screen so it sees the same extras.
        add.findViewById(R.id.btnSetSequence).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(SetRouteSequence.class.getName(), next.getComponent().getClassName());

        SetRouteSequence screen = Robolectric.buildActivity(SetRouteSequence.class, next).setup().get();
        StandIn.await(() -> rows(screen, R.id.recyclerViewSetSequence) == 3);
        assertEquals("Bus stand", text(row(list(screen, R.id.recyclerViewSetSequence), 0), R.id.txtLandmarkName));
        // what the drag of the first row to the last place calls
        screen.adapter.onItemMove(0, 2);
        screen.findViewById(R.id.btnSaveSequence).performClick();
        StandIn.await(() -> "Sequence of Market road is saved".equals(toast()));
        assertEquals("1", sequence("401", "502"));
        assertEquals("2", sequence("401", "503"));
        assertEquals("3", sequence("401", "501"));
        // The list loads again after the save, so the test waits for it to refill before reading
        // rows.
        StandIn.await(() -> rows(screen, R.id.recyclerViewSetSequence) == 3);
        View last = row(list(screen, R.id.recyclerViewSetSequence), 2);
        assertEquals("Bus stand", text(last, R.id.txtLandmarkName));
        // txtSrNo shows the 1-based position, so the third row reads "3".
        assertEquals("3", text(last, R.id.txtSrNo));
    }

    // ---- 2. office landmarks ----

    @Test
    public void officeLandmarkIsCreatedAtThePickedPlaceWithItsEmployees() {
        // Employee 101 manages office landmarks in section 2.
        StandIn.signIn("101");
        // The controller is kept so the listing can be paused and restarted after the new landmark
        // is saved.
        ActivityController<AddOfficeLandmark> listing = Robolectric.buildActivity(AddOfficeLandmark.class).setup();
        AddOfficeLandmark list = listing.get();
        StandIn.await(() -> rows(list, R.id.recyclerViewForOfcLandmark) == 1);
        assertEquals("Main gate", text(row(list(list, R.id.recyclerViewForOfcLandmark), 0), R.id.txtLandmarkName));
        list.findViewById(R.id.fabAddOfcLandmark).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The WhichPurpose extra tells CreateOfficeLandmark whether it creates or updates;
        // "AddLandmark" is the create case.
        assertEquals("AddLandmark", next.getStringExtra("WhichPurpose"));

        CreateOfficeLandmark screen = Robolectric.buildActivity(CreateOfficeLandmark.class, next).setup().get();
        StandIn.await(() -> rows(screen, R.id.recyclerViewForEmpList) == 2);
        ((TextView) screen.findViewById(R.id.edtOfcLandmarkName)).setText("Back gate");
        // Type position 1 is stored as landmark_type_id "2".
        pick(screen, R.id.spinForLandmarkType, 1);
        // The GPS provider is switched on before the map row is tapped, after which the test
        // expects the place picker to be started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.lnrForOfficeLocationOnMap).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // The picker's result carries latitude, longitude and address extras, which are saved with
        // the landmark as lat, lng and address.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 28.6129).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2295)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "Rajpath, New Delhi"));
        assertEquals("Rajpath, New Delhi", text(screen, R.id.txtLocation));
        RecyclerView employees = list(screen, R.id.recyclerViewForEmpList);
        assertEquals("Ravi Kumar", text(row(employees, 1), R.id.txtForEmpName));
        // Row 1 is Ravi Kumar (102); clicking it selects him, so emp_ids is "102".
        row(employees, 1).performClick();
        // Ticking the restrict box is saved as restricted "1".
        screen.findViewById(R.id.chkBoxRestrict).performClick();
        screen.findViewById(R.id.btnAddORUpdate).performClick();

        StandIn.await(screen::isFinishing);
        JSONObject added = server.store.first("landmarks", "landmark_name", "Back gate");
        assertEquals("102", added.optString("emp_ids"));
        assertEquals("1", added.optString("restricted"));
        assertEquals("2", added.optString("landmark_type_id"));
        assertEquals("Rajpath, New Delhi", added.optString("address"));
        assertEquals("28.6129", added.optString("lat"));
        // Taking the listing through pause, stop and restart makes it show the new landmark as a
        // second row.
        listing.pause().stop().restart();
        StandIn.await(() -> rows(list, R.id.recyclerViewForOfcLandmark) == 2);
    }

    @Test
    public void officeLandmarkIsUpdatedAndANameIsNeededAndMustBeFree() throws Exception {
        StandIn.signIn("101");
        // Adding a second office landmark named "Store room" gives the update test a name that is
        // already taken.
        server.store.insert("landmarks", new JSONObject().put("office_id", "1").put("landmark_name", "Store room")
                .put("lat", "28.6").put("lng", "77.2").put("restricted", "0").put("emp_ids", "")
                .put("address", "Back lane").put("landmark_type_id", "3"));
        AddOfficeLandmark list = Robolectric.buildActivity(AddOfficeLandmark.class).setup().get();
        StandIn.await(() -> rows(list, R.id.recyclerViewForOfcLandmark) == 2);
        // Row 0 is Main gate (id 301), opened here for editing.
        row(list(list, R.id.recyclerViewForOfcLandmark), 0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("UpdateLandmark", next.getStringExtra("WhichPurpose"));

        CreateOfficeLandmark screen = Robolectric.buildActivity(CreateOfficeLandmark.class, next).setup().get();
        StandIn.await(() -> rows(screen, R.id.recyclerViewForEmpList) == 2);
        // The update screen shows the stored type by its name, not by its id.
        assertEquals("Office", text(screen, R.id.spinForLandmarkType));
        RecyclerView employees = list(screen, R.id.recyclerViewForEmpList);
        // Row 0 of the employee list is already ticked when the landmark opens.
        assertTrue(((CheckBox) row(employees, 0).findViewById(R.id.chkBoxForSelect)).isChecked());
        // Unticking it leaves Ravi as the only assigned employee, so emp_ids is "102" after the
        // update.
        row(employees, 0).performClick(); // Asha off the landmark
        TextView name = screen.findViewById(R.id.edtOfcLandmarkName);
        // A name made only of a space is refused without any request being sent.
        name.setText(" ");
        screen.findViewById(R.id.btnAddORUpdate).performClick();
        assertEquals("Enter Office Landmark", toast());
        name.setText("Store room");
        screen.findViewById(R.id.btnAddORUpdate).performClick();
        // Clashing with "Store room" is only known after the server replies, so the test waits for
        // the request and for the progress dialog to close; landmark 301 keeps its old name.
        StandIn.await(() -> sent("setofclandmarkwithemp") && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("Main gate", server.store.first("landmarks", "id", "301").optString("landmark_name"));

        name.setText("Main gate north");
        screen.findViewById(R.id.btnAddORUpdate).performClick();
        StandIn.await(screen::isFinishing);
        JSONObject updated = server.store.first("landmarks", "id", "301");
        assertEquals("Main gate north", updated.optString("landmark_name"));
        assertEquals("102", updated.optString("emp_ids"));
        // Restricted stays "0" because the checkbox was never touched.
        assertEquals("0", updated.optString("restricted"));
    }

    // ---- 3. routes and their landmarks ----

    @Test
    public void routesShowTodaysWorkAndOpenTheirLandmarks() {
        StandIn.signIn("102");
        // The whichPurpose extra "sbmEntry" lists every route of the employee.
        Activity routes = Robolectric.buildActivity(ShowRoutes.class,
                new Intent(app, ShowRoutes.class).putExtra("whichPurpose", "sbmEntry")).setup().get();
        StandIn.await(() -> rows(routes, R.id.recyclerViewForRoute) == 3);
        RecyclerView list = list(routes, R.id.recyclerViewForRoute);
        View market = row(list, 0);
        assertEquals("Market road", text(market, R.id.route_name));
        // One of Market road's three landmarks is done today, which matches todayStatus "1" on its
        // first landmark below.
        assertEquals("Work Done  1/3", text(market, R.id.work_done));
        assertEquals("Landmark - 3", text(market, R.id.land_mark));
        // The distance is shown with two decimals, so only its format is checked.
        assertTrue(text(market, R.id.total_distance).matches("Distance - 0\\.\\d\\d KM"));
        assertEquals("Public toilet", text(row(list, 2), R.id.route_name));

        // The route list reacts to touches, so a tap is simulated instead of performClick.
        tap(list, 0);
        Intent next = shadowOf(routes).getNextStartedActivity();
        assertEquals(ShowLandmarks.class.getName(), next.getComponent().getClassName());
        // The tapped route's id reaches ShowLandmarks through its static routeId before the
        // activity starts.
        assertEquals("401", ShowLandmarks.routeId);
        Activity landmarks = Robolectric.buildActivity(ShowLandmarks.class, next).setup().get();
        StandIn.await(() -> rows(landmarks, R.id.recyclerViewForLandmarks) == 3);
        RecyclerView rows = list(landmarks, R.id.recyclerViewForLandmarks);
        assertEquals("Bus stand", text(row(rows, 0), R.id.landmark_name));
        // The first landmark has no earlier stop, so it shows "Start point"; each later one shows
        // its distance from the previous stop.
        assertEquals("Start point", text(row(rows, 0), R.id.txtDistance));
        assertTrue(text(row(rows, 1), R.id.txtDistance).endsWith("KM from last"));
        assertEquals("1", ShowLandmarks.landmarks.get(0).getTodayStatus());
        assertEquals("0", ShowLandmarks.landmarks.get(1).getTodayStatus());
    }

    @Test
    public void streetSweepingShowsOnlyItsRoutesAndRouteFreeTakesNoNewLandmark() {
        StandIn.signIn("102");
        Activity routes = Robolectric.buildActivity(ShowRoutes.class,
                new Intent(app, ShowRoutes.class).putExtra("whichPurpose", "streetSweeping")).setup().get();
        StandIn.await(() -> rows(routes, R.id.recyclerViewForRoute) == 1);
        assertEquals("Station road", text(row(list(routes, R.id.recyclerViewForRoute), 0), R.id.route_name));

        // ShowLandmarks reads title and routeId from static fields, so they are set directly, as
        // the route screen would set them.
        ShowLandmarks.title = "Public toilet";
        ShowLandmarks.routeId = "1";
        Activity landmarks = Robolectric.buildActivity(ShowLandmarks.class,
                new Intent(app, ShowLandmarks.class).putExtra("lmid", "505")).setup().get();
        StandIn.await(() -> rows(landmarks, R.id.recyclerViewForLandmarks) == 1);
        landmarks.findViewById(R.id.fab).performClick();
        assertEquals("Your route is route free, you can't add other landmark.", toast());
        // The refusal starts no activity, so no landmark form is opened.
        assertNull(shadowOf(landmarks).getNextStartedActivity());
    }
}
