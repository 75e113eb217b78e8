/*
 * Tests the CRM customer screens end to end under Robolectric: the home figures and tabs, outlets
 * sorted by distance, the team drill-down, nearby shops, search, filter, and adding and updating
 * customers. Each test gets a fresh StandInServer from StandIn.start(). It may edit that server's
 * store before opening a screen, then drives views through the helpers here and waits on
 * StandIn.await until the screen and server agree. The phone side is set up by hand: granted
 * permissions, an enabled GPS provider, a fix posted through at(), and, where a test asks, a
 * shadowed Geocoder.
 */
package com.peltabex.office_attendance.CRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jrizani.jrspinner.JRSpinner;
import standin.StandInServer;
import standin.Store;

/**
 * The field CRM's customers: the CRM home, the outlets by distance, the doctors' list with its
 * drill-down, the suggested nearby shops, search and filter, and adding and updating customers.
 * The seed's field employee is Ravi (102) of the head office in New Delhi, with three outlets;
 * Meena (103) of the Pune branch has one, and the admin Asha (101) sees her team's.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The fix that setUp posts, and that several tests post again once a form is open.
     * Concatenated as doubles they print as 28.6139 and 77.209, which is what the geocode
     * request's latlng holds.
     */
    static final double DELHI_LAT = 28.6139, DELHI_LNG = 77.2090;
    /**
     * Replaced in each setUp, so store edits made in one test do not reach the next.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before any screen is built, so the first requests a screen makes
        // have somewhere to go.
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granting location and camera up front means no screen stops to ask for permission, which
        // would stall the fix and photo steps.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // Without an enabled GPS provider, simulateLocation's fix would reach no listener asking
        // for that provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        at(DELHI_LAT, DELHI_LNG);
    }

    @After
    public void tearDown() throws Exception {
        // Clears any faces a test set, so later photos are treated as having no face.
        FaceDetector.setFacesForTesting();
    }

    // ---- the phone and its user ----

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix here, as the phone's location service reports it. */
    private void at(double lat, double lng) {
        // The fix is delivered two ways: as a LocationManager update for listeners on the GPS
        // provider, and as the app broadcast with lat, lng and accuracy extras for receivers of
        // that action.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        app.sendBroadcast(new Intent("Update_Location_API").putExtra("lat", lat).putExtra("lng", lng).putExtra("accuracy", 8f));
        // Runs the main looper so receivers and location callbacks have handled the fix before the
        // caller goes on.
        idle();
    }

    static void idle() {
        // Robolectric queues posted work on the main looper; idle runs everything due now,
        // including work that this work posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // A missing adapter counts as zero rows, so StandIn.await can poll a list before its
        // screen has attached one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row's view once laid out. */
    static View row(RecyclerView list, int position) {
        // An exact 480 by 6000 pass lays out enough rows to bind every position the tests read.
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Measures and lays out the list again for every row; an empty list gives an empty result.
        for (int i = 0; i < count(list); i++) names.add(text(row(list, i), id));
        return names;
    }

    /** Picks an item of a spinner field from the list that it opens. */
    static void pick(JRSpinner spinner, int position) {
        // Needs a spinner that opens an AlertDialog list on click: the latest dialog shown is the
        // one whose item is clicked.
        spinner.performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(position);
        idle();
    }

    static void pick(Activity activity, int spinnerId, int position) {
        pick((JRSpinner) activity.findViewById(spinnerId), position);
    }

    /** Chooses the item of the popup menu that the screen shows. */
    static void choose(Application app, String title) {
        // Works on the most recent popup window, so it must run right after the click that opened
        // the menu.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles must match exactly, case included, and the first match is clicked.
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Fails the test when the popup has no item with that title.
        throw new AssertionError("no menu item " + title);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking a view before its children; returns the first match, or null when
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the camera that the screen opened with a small photo. */
    static void takePhoto(Activity activity) {
        // Takes the next started-for-result intent and checks that it asked for an image capture,
        // so a different launch fails here.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo comes back as a 120 by 120 bitmap in the data extra, the form an image-capture
        // reply takes when no output file was given.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
        idle();
    }

    /** Presses the screen's button with this text. */
    static void press(Activity activity, String label) {
        // Searches the whole window, dialogs excluded, for a Button whose text equals the label.
        android.widget.Button button = button(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        idle();
    }

    private static android.widget.Button button(View view, String label) {
        // contentEquals compares the label with the button's CharSequence text character by
        // character, so styled text still matches.
        if (view instanceof android.widget.Button && label.contentEquals(((android.widget.Button) view).getText())) {
            return (android.widget.Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The outlet list holds count rows, and both of its loads (at creation and at resume) have come back. */
    static boolean shows(RecyclerView list, int count) {
        // Both conditions are needed: a count alone could match before the second load replaces
        // the first.
        return StandIn.settled() && count(list) == count;
    }

    /** The alert (not a progress dialog) that the screen shows, or null. */
    static androidx.appcompat.app.AlertDialog alert() {
        // Matching only the androidx AlertDialog type skips progress dialogs, which are not of
        // that type, and the isShowing check skips dismissed dialogs.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) return (androidx.appcompat.app.AlertDialog) d;
        }
        return null;
    }

    static <T extends Fragment> T tab(FragmentActivity screen, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so a tab added at setup is in
        // the fragment manager.
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static RecyclerView outlets(CRM_Retailer_List home) {
        // The outlet tab's list; the tab must already have a view.
        return tab(home, CrmRetailerListFragment.class).getView().findViewById(R.id.recyclerViewForCustomersName);
    }

    /** The signed-in user opens the CRM from its menu row. */
    private CRM_Retailer_List home(String empId) {
        // The session is set before the activity is built, because setup() runs its creation and
        // first resume, which make the first requests.
        StandIn.signIn(empId);
        return Robolectric.buildActivity(CRM_Retailer_List.class).setup().get();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the next started intent and checks its target class. The screen is then built
        // from that same intent, so its extras reach the new activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private JSONObject user(String empId) {
        // Returns the live store row, so put() on it changes what the server replies from then on.
        return server.store.first("users", "emp_id", empId);
    }

    private void order(String empId, String custId, String date, String amount, String status, String dispatch) throws Exception {
        // All fields go in as strings, amount included.
        server.store.insert("orders", new JSONObject().put("emp_id", empId).put("cust_id", custId).put("order_date", date)
                .put("amount", amount).put("order_status", status).put("expected_dispatch_date", dispatch));
    }

    private boolean sent(String path) {
        // Matches on the end of the path, so the query string or host does not matter.
        return server.requests().stream().anyMatch(r -> r.path.endsWith(path));
    }

    /** The update form reads the customer's details twice, the second time once its lists are in; both replies are in. */
    private boolean detailsIn() {
        // Exactly two getcustomerotherdetail requests must have been seen, and the server must
        // report isQuiet(250) as well.
        return server.requests().stream().filter(r -> r.path.endsWith("getcustomerotherdetail")).count() == 2
                && server.isQuiet(250);
    }

    private StandInServer.Request last(String path) {
        StandInServer.Request found = null;
        // Keeps overwriting, so the result is the latest matching request, or null when none
        // matched.
        for (StandInServer.Request r : server.requests()) if (r.path.endsWith(path)) found = r;
        return found;
    }

    // ---- job 1: the CRM home ----

    @Test
    public void homeShowsTheMonthsFiguresTheBeatsAndTheTabs() throws Exception {
        String today = Store.today();
        // Emptying orders first means the figures below come only from the four orders inserted
        // here.
        server.store.delete("orders");
        order("102", "811", today, "12000", "P", Store.addDays(today, 3));
        order("103", "814", today, "8000", "D", today);
        // The first eight characters of today with 01 appended give the month's first day, so one
        // day earlier lands in the previous month and this order must not count.
        order("102", "812", Store.addDays(today.substring(0, 8) + "01", -1), "5000", "D", today); // last month
        order("999", "811", today, "9000", "P", today); // not of her team
        CRM_Retailer_List home = home("101");
        // Waiting on the target value means the figures have loaded before the others are read.
        StandIn.await(() -> text(home, R.id.txt_targetValue).equals("Rs.150000"));
        // Achieved is 12000 plus 8000 from the two team orders dated this month. The previous
        // month's 5000 and employee 999's 9000 are left out, and 150000 minus 20000 gives the
        // balance of 130000.
        assertEquals("Rs.20000", text(home, R.id.txt_targetachieveValue));
        assertEquals("Rs.130000", text(home, R.id.txt_balanceValue));
        Calendar now = Calendar.getInstance();
        // Today counts as a day left. With a 30-day month on day 28, daysLeft is 30 - 28 + 1 = 3,
        // and the daily average is ceil(130000 / 3) = 43334.
        int daysLeft = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) + 1;
        assertEquals("Rs." + (int) Math.ceil(130000.0 / daysLeft), text(home, R.id.txt_avgValue));
        assertEquals(View.VISIBLE, home.findViewById(R.id.Relative_Head).getVisibility());

        // tabLayout is static on the screen class, so it reflects the most recently created home.
        assertEquals(2, CRM_Retailer_List.tabLayout.getTabCount());
        assertEquals("Outlet/Retailer List", CRM_Retailer_List.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Suggested List", CRM_Retailer_List.tabLayout.getTabAt(1).getText().toString());
        // a manager has no urgent-dispatch alert
        assertEquals(View.GONE, home.findViewById(R.id.blink_img).getVisibility());
        // The manager case never asks for the dispatch list, which is why no alert can show.
        assertFalse(sent("getorderexpecteddispatchdatelist"));

        // her team's beats, from which she picks one; the outlet tab then lists that beat's outlets
        StandIn.await(() -> home.localities.size() == 3 && shows(outlets(home), 4));
        // Picking from the home's beat picker sets the static localityId, and the outlet tab
        // reloads with that beat's outlets only.
        pick(home, R.id.spinForLocality, 1);
        assertEquals("Kothrud", text(home, R.id.spinForLocality));
        assertEquals("4", CRM_Retailer_List.localityId);
        StandIn.await(() -> shows(outlets(home), 1));
        assertEquals(List.of("Kothrud Mart"), titles(outlets(home), R.id.title));
    }

    @Test
    public void urgentDispatchAlertLeadsToThePendingOrders() throws Exception {
        // With this designation id the test expects the dispatch-date request; the first home
        // checks that its reply alone raises no alert.
        user("102").put("designation_id", "16");
        String today = Store.today();
        server.store.delete("orders");
        order("102", "811", today, "4000", "D", Store.addDays(today, 1)); // delivered already
        order("102", "813", today, "6000", "P", Store.addDays(today, 9)); // not due yet
        CRM_Retailer_List calm = home("102");
        // Waits for the request to go out, then for the reply to leave the blink image hidden.
        // This case has a delivered order due in one day and a pending one due in nine.
        StandIn.await(() -> sent("getorderexpecteddispatchdatelist"));
        StandIn.await(() -> calm.findViewById(R.id.blink_img).getVisibility() == View.GONE);
        assertNull(alert());

        // A pending order due in two days is what turns the alert on for the second home.
        order("102", "812", today, "2500", "P", Store.addDays(today, 2));
        // A second home is built without signing in again; the session from the first still holds.
        CRM_Retailer_List home = Robolectric.buildActivity(CRM_Retailer_List.class).setup().get();
        StandIn.await(() -> alert() != null);
        androidx.appcompat.app.AlertDialog urgent = alert();
        assertEquals("You have pending order for urgent delivery. Do you want to check pending order list",
                ((TextView) urgent.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.blink_img).getVisibility());
        // The positive button starts the expected-dispatch-date list screen, checked by its class
        // name.
        urgent.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CRM_Expected_Dispatch_Date_List.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void employeeWithoutTargetSeesNoFigures() throws Exception {
        CRM_Retailer_List home = home("103");
        // Waits on both the getmychild request and the hidden head, so the reply is in before the
        // target text is read.
        StandIn.await(() -> sent("getmychild") && home.findViewById(R.id.Relative_Head).getVisibility() == View.GONE);
        assertEquals("Rs.0", text(home, R.id.txt_targetValue));
    }

    // ---- job 2: outlets by distance, and the doctors' list ----

    @Test
    public void outletsNearestFirstWithSearchAndContacts() throws Exception {
        CRM_Retailer_List home = home("102");
        RecyclerView list = outlets(home);
        // The three outlets of employee 102 come nearest first from the Delhi fix. Row 1 must be
        // between 1 and 2 km away and row 2 between 4 and 5 km.
        StandIn.await(() -> shows(list, 3));
        assertEquals(List.of("Sharma Kirana", "Janpath Stores", "Verma Traders"), titles(list, R.id.title));
        assertEquals("9876512001", text(row(list, 0), R.id.subtitle));
        assertTrue(text(row(list, 1), R.id.txtdistance).matches("1\\.\\d+km"));
        assertTrue(text(row(list, 2), R.id.txtdistance).matches("4\\.\\d+km"));

        // the tab's own beat picker narrows the list to that beat's outlets
        CrmRetailerListFragment outletTab = tab(home, CrmRetailerListFragment.class);
        // The outlet tab's own beat list holds one beat for this employee, and picking it leaves
        // one outlet.
        StandIn.await(() -> outletTab.localityList.size() == 1);
        pick((JRSpinner) outletTab.getView().findViewById(R.id.spinForLocality), 0);
        StandIn.await(() -> shows(list, 1));
        assertEquals(List.of("Verma Traders"), titles(list, R.id.title));

        SearchView search = tab(home, CrmRetailerListFragment.class).getView().findViewById(R.id.search);
        // The query is lower case and still matches, so the search is not case sensitive here.
        // idle lets the filtered list rebind.
        search.setQuery("verma", false);
        idle();
        assertEquals(List.of("Verma Traders"), titles(list, R.id.title));

        // The call icon opens a popup; each choice must be made after a fresh click, because
        // choose reads the latest popup.
        row(list, 0).findViewById(R.id.img_user_call).performClick();
        choose(app, "Call");
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.fromParts("tel", "9876512002", "#"), call.getData());
        row(list, 0).findViewById(R.id.img_user_call).performClick();
        choose(app, "SMS");
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("9876512002", sms.getStringExtra("address"));
        row(list, 0).findViewById(R.id.img_user_call).performClick();
        choose(app, "WhatsApp");
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        // The chat intent names the contact by a jid of 91 followed by the ten-digit number.
        assertEquals("919876512002@s.whatsapp.net", chat.getStringExtra("jid"));

        // a row opens the customer's work screen
        row(list, 0).findViewById(R.id.Layout_main).performClick();
        // Clicking the row body rather than an icon opens the per-customer work screen with the
        // row's id in Cust_Id.
        Intent work = shadowOf(home).getNextStartedActivity();
        assertEquals(CRM_Tab_Activity_For_Employee.class.getName(), work.getComponent().getClassName());
        assertEquals("812", work.getStringExtra("Cust_Id"));
    }

    @Test
    public void doctorsListDrillsDownThroughTheTeam() throws Exception {
        // Changing every office's ofc_category_id to 3 is what switches the first tab from outlets
        // to the team's employees.
        for (JSONObject office : server.store.all("offices")) office.put("ofc_category_id", "3");
        user("102").put("designation_id", "216");
        CRM_Retailer_List home = home("101");
        // The label is read straight after setup, so the tab labels are set during creation.
        assertEquals("Employee List", CRM_Retailer_List.tabLayout.getTabAt(0).getText().toString());
        RecyclerView team = tab(home, CustomerListFragment.class).getView().findViewById(R.id.recyclerViewForCustomersName);
        StandIn.await(() -> count(team) == 2);
        assertEquals(List.of("Ravi Kumar", "Meena Joshi"), titles(team, R.id.txt_name));
        assertEquals("Field Officer", text(row(team, 0), R.id.txt_post));

        // Tapping a team member opens the same home screen again, now for that employee.
        row(team, 0).findViewById(R.id.Layout_main).performClick();
        CRM_Retailer_List ravi = open(home, CRM_Retailer_List.class);
        // empId is static, so it holds the employee chosen in the drill-down, not the signed-in
        // admin.
        assertEquals("102", CRM_Retailer_List.empId);
        assertEquals("Docter/Medical Shop List", CRM_Retailer_List.tabLayout.getTabAt(0).getText().toString());
        RecyclerView shops = tab(ravi, CustomerListFragment.class).getView().findViewById(R.id.recyclerViewForCustomersName);
        StandIn.await(() -> count(shops) == 3);
        // The shop list request carries the chosen employee's id.
        assertEquals("102", last("getcustomerlistforfilter").p("emp_id"));
        assertTrue(titles(shops, R.id.title).containsAll(List.of("Sharma Kirana", "Janpath Stores", "Verma Traders")));
    }

    // ---- job 3: suggested nearby shops ----

    @Test
    public void nearbyShopsOfTheChosenTypeAreListedAndMapped() throws Exception {
        CRM_Retailer_List home = home("102");
        NearbyShopListFragment nearby = tab(home, NearbyShopListFragment.class);
        RecyclerView list = nearby.getView().findViewById(R.id.recyclerViewForNearbyCustomersName);
        // The first load uses the place type grocery_or_supermarket and returns two shops.
        StandIn.await(() -> count(list) == 2);
        assertEquals("grocery_or_supermarket", last("place/nearbysearch/json").p("type"));
        assertEquals(List.of("Modern Bazaar", "Khan Market Grocers"), titles(list, R.id.textViewShopName));
        assertEquals("Janpath, Connaught Place", text(row(list, 0), R.id.txt_address));
        // Each marker's title is the name and the vicinity joined by " : ".
        GoogleMap map = ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.map)).getMapForTesting();
        List<String> marked = new ArrayList<>();
        for (Marker m : map.getMarkers()) marked.add(m.getTitle());
        assertTrue(marked.contains("Khan Market Grocers : Khan Market, New Delhi"));

        Spinner types = nearby.getView().findViewById(R.id.spinnertype);
        assertEquals(3, types.getCount());
        // Choosing the second of the three types reloads both the list and the map for pharmacies,
        // with one result.
        types.setSelection(1);
        StandIn.await(() -> count(list) == 1 && text(row(list, 0), R.id.textViewShopName).equals("Apollo Pharmacy"));

        row(list, 0).findViewById(R.id.Main_Linear).performClick();
        // The nearby shop screen is opened from the row's intent, so it shows the chosen place and
        // a marker for it.
        CRM_Nearby_Shop shop = open(home, CRM_Nearby_Shop.class);
        assertEquals("Apollo Pharmacy", text(shop, R.id.txtPlaceName));
        GoogleMap shopMap = ((SupportMapFragment) shop.getSupportFragmentManager().findFragmentById(R.id.map)).getMapForTesting();
        StandIn.await(() -> !shopMap.getMarkers().isEmpty());
        assertEquals("Apollo Pharmacy : Tolstoy Marg, New Delhi", shopMap.getMarkers().get(0).getTitle());
        // The detail screen makes no nearby search with another type, so the last request still
        // asks for pharmacy.
        assertEquals("pharmacy", last("place/nearbysearch/json").p("type"));
    }

    // ---- job 4: search and filter ----

    @Test
    public void searchFindsCustomersByNameNearestFirst() throws Exception {
        user("102").put("designation_id", "16");
        server.store.delete("orders");
        CRM_Retailer_List home = home("102");
        home.findViewById(R.id.img_search).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CRM_Customer_Search.class.getName(), next.getComponent().getClassName());
        CRM_Customer_Search search;
        // the phone's location service reports the fix before the server's list comes back
        synchronized (server.store) {
            // Building the screen and posting the fix both happen while this thread holds the
            // store's monitor.
            search = Robolectric.buildActivity(CRM_Customer_Search.class, next).setup().get();
            at(DELHI_LAT, DELHI_LNG);
        }
        RecyclerView list = search.findViewById(R.id.recyclerViewForCustomersName);
        StandIn.await(() -> count(list) == 3);
        SearchView box = search.findViewById(R.id.search);
        box.setQuery("jan", false);
        idle();
        assertEquals(List.of("Janpath Stores"), titles(list, R.id.title));
        // A single r matches all three names: Sharma, Stores and Verma. The order stays nearest
        // first.
        box.setQuery("r", false);
        idle();
        assertEquals(List.of("Sharma Kirana", "Janpath Stores", "Verma Traders"), titles(list, R.id.title));
        assertTrue(text(row(list, 2), R.id.txtdistance).matches("4\\.\\d+km"));
    }

    @Test
    public void filterByLocalityAndCustomerType() throws Exception {
        user("102").put("designation_id", "16");
        server.store.delete("orders");
        CRM_Retailer_List home = home("102");
        home.findViewById(R.id.img_productfilter).performClick();
        CRM_Customer_Filter filter = open(home, CRM_Customer_Filter.class);
        // locations and customerTypes are static lists on the filter screen. Waiting on their
        // sizes means both replies are in before the lists are used.
        StandIn.await(() -> CRM_Customer_Filter.locations.size() == 1 && CRM_Customer_Filter.customerTypes.size() == 2);
        ListView main = filter.findViewById(R.id.ListViewForMain), choices = filter.findViewById(R.id.ListViewForChild);
        // Item 0 of the main list shows the locality choices in the child list, and item 1 shows
        // the customer types.
        main.performItemClick(null, 0, 0);
        tick(choices, "Karol Bagh");
        main.performItemClick(null, 1, 1);
        tick(choices, "Distributor");
        press(filter, "Submit");
        CRM_Retailer_List filtered = open(filter, CRM_Retailer_List.class);
        RecyclerView list = outlets(filtered);
        StandIn.await(() -> shows(list, 1));
        assertEquals("Verma Traders", text(row(list, 0), R.id.title));
        // The filter request carries the ticked locality's id and customer type id, both 2 here.
        assertEquals("2", last("getcustomerlistforfilter").p("locality"));
        assertEquals("2", last("getcustomerlistforfilter").p("custtype"));
    }

    private static void tick(ListView choices, String name) {
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // A new row view is made for each position and its checkbox clicked. The click
            // therefore acts on whatever listener the adapter binds in getView, not on a row on
            // screen.
            View choice = choices.getAdapter().getView(i, null, choices);
            android.widget.CheckBox box = choice.findViewById(R.id.checkBox_item);
            if (box.getText().toString().equals(name)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    // ---- job 5: adding a customer ----

    /** A phone's geocoder that knows the area of a point but not its address line. */
    @Implements(Geocoder.class)
    public static class AreaGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks isPresent use it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the point and maxResults and always returns a single Address with area fields
         * but no address line, in a mutable list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address area = new Address(Locale.US);
            area.setFeatureName("Connaught Place");
            area.setSubAdminArea("New Delhi");
            area.setAdminArea("Delhi");
            return new ArrayList<>(List.of(area));
        }
    }

    @Test
    @Config(shadows = AreaGeocoder.class)
    public void addCustomerWithShopPhotoAndGeocodedAddress() throws Exception {
        CRM_Retailer_List home = home("102");
        tab(home, CrmRetailerListFragment.class).getView().findViewById(R.id.menu_add_cust).performClick();
        CRM_Add_Customer form = open(home, CRM_Add_Customer.class);
        StandIn.await(() -> ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems() != null
                && ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems().size() == 3);

        // a photo with a face is refused; the shop's photo is stamped and kept
        FaceDetector.setFacesForTesting(new Face(1, new PointF(5, 5), 30, 30));
        // The first photo has a face and is refused with a toast. photoBase64 stays the empty
        // string, so the refused photo is not kept.
        form.findViewById(R.id.pic_attend).performClick();
        takePhoto(form);
        assertEquals("You can't take photo of human face.You should take photo of shop", toast());
        assertEquals("", form.photoBase64);
        FaceDetector.setFacesForTesting();
        form.findViewById(R.id.pic_attend).performClick();
        takePhoto(form);
        // Once faces are cleared, the same steps store an encoded photo.
        assertFalse(form.photoBase64.isEmpty());

        // the location service's fix is geocoded: the web API names the area, the pickers follow
        at(DELHI_LAT, DELHI_LNG);
        StandIn.await(() -> text(form, R.id.edtFullAddress).equals("Connaught Place"));
        // The geocode request's latlng is the two doubles joined by a comma, which gives
        // 28.6139,77.209.
        assertEquals(DELHI_LAT + "," + DELHI_LNG, last("maps/api/geocode/json").p("latlng"));
        assertEquals("Delhi", text(form, R.id.spinForState));

        ((EditText) form.findViewById(R.id.edtCustomerName)).setText("Gupta Provision");
        ((EditText) form.findViewById(R.id.edtCustomerMobileNumber)).setText("9876512010");
        ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).setSelectedIndex(1); // Retailer
        ((EditText) form.findViewById(R.id.edtStreet)).setText("22 Defence Colony Market");
        pick(form, R.id.spinForState, 0); // Delhi
        pick(form, R.id.spinForCity, 0); // New Delhi
        // Index 2 of the locality list is Other. Its typed name is stored as a new locality row
        // under the picked city.
        pick(form, R.id.spinForLocality, 2); // Other
        ((EditText) form.findViewById(R.id.edtOtherLocality)).setText("Lajpat Nagar");
        press(form, "Submit");
        StandIn.await(() -> "Gupta Provision is added to your customers".equals(toast()));
        assertTrue(form.isFinishing());

        JSONObject added = server.store.first("customers", "mobile", "9876512010");
        JSONObject locality = server.store.first("localities", "id", added.optString("locality_id"));
        assertEquals("Lajpat Nagar", locality.optString("name"));
        assertEquals("1", locality.optString("city_id"));
        // Spinner index 1, Retailer, is stored as customer type 1.
        assertEquals("1", added.optString("cust_type"));
        assertEquals("102", added.optString("created_by"));
        // The stored latitude is the fix's double as text, 28.6139.
        assertEquals(String.valueOf(DELHI_LAT), added.optString("latitude"));
        assertFalse(added.optString("photo").isEmpty());

        // the list shows it
        CRM_Retailer_List again = Robolectric.buildActivity(CRM_Retailer_List.class).setup().get();
        RecyclerView list = outlets(again);
        StandIn.await(() -> shows(list, 4));
        // The new customer lies at the fix itself, so with distance sorting it comes first among
        // the four.
        assertEquals("Gupta Provision", text(row(list, 0), R.id.title));
    }

    @Test
    @Config(shadows = AreaGeocoder.class)
    public void addCustomerKeepsTheGeocodedStateCityAndLocality() throws Exception {
        StandIn.signIn("102");
        CRM_Add_Customer form = Robolectric.buildActivity(CRM_Add_Customer.class).setup().get();
        StandIn.await(() -> ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems() != null
                && ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems().size() == 3);
        // The fix arrives after the form has loaded its lists. The geocoded state, city and
        // locality must then be kept without any pick.
        at(DELHI_LAT, DELHI_LNG);
        StandIn.await(() -> text(form, R.id.edtFullAddress).equals("Connaught Place"));
        ((EditText) form.findViewById(R.id.edtCustomerName)).setText("Bose Dairy");
        ((EditText) form.findViewById(R.id.edtCustomerMobileNumber)).setText("9876512011");
        ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).setSelectedIndex(1); // Retailer
        ((EditText) form.findViewById(R.id.edtStreet)).setText("3 Baba Kharak Singh Marg");
        // No pickers are touched, so a locality_id of 1 can only come from the geocoded values.
        press(form, "Submit"); // state, city and locality as geocoded, not picked by hand
        StandIn.await(() -> "Bose Dairy is added to your customers".equals(toast()));
        JSONObject added = server.store.first("customers", "mobile", "9876512011");
        assertEquals("1", added.optString("city_id")); // New Delhi
        assertEquals("1", added.optString("locality_id")); // Connaught Place
    }

    @Test
    public void addCustomerRefusesAnEmptyNameAndAKnownMobile() throws Exception {
        StandIn.signIn("102");
        CRM_Add_Customer form = Robolectric.buildActivity(CRM_Add_Customer.class).setup().get();
        StandIn.await(() -> ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems() != null
                && ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).getItems().size() == 3);
        // The empty-name toast is read at once, without waiting, so this check is made on the form
        // before anything is sent.
        press(form, "Submit");
        assertEquals("Enter name", toast());
        ((EditText) form.findViewById(R.id.edtCustomerName)).setText("Sharma Kirana Two");
        ((EditText) form.findViewById(R.id.edtCustomerMobileNumber)).setText("9876512001");
        ((MaterialSpinner) form.findViewById(R.id.spnCustomerType)).setSelectedIndex(2); // Distributor
        ((EditText) form.findViewById(R.id.edtStreet)).setText("Janpath");
        pick(form, R.id.spinForState, 0);
        pick(form, R.id.spinForCity, 0);
        pick(form, R.id.spinForLocality, 0); // Connaught Place
        press(form, "Submit");
        // The duplicate mobile is refused with the existing customer's name in the toast. The form
        // stays open and the store gains no row.
        StandIn.await(() -> "Mobile number 9876512001 is already given for Sharma Kirana".equals(toast()));
        assertFalse(form.isFinishing());
        assertNull(server.store.first("customers", "name", "Sharma Kirana Two"));
    }

    // ---- job 6: updating a customer ----

    @Test
    @Config(shadows = AreaGeocoder.class)
    public void updateCustomerDetailsPlaceAndPhoto() throws Exception {
        CRM_Retailer_List home = home("102");
        RecyclerView list = outlets(home);
        StandIn.await(() -> shows(list, 3));
        row(list, 0).findViewById(R.id.img_user_update).performClick();
        CRM_Update_Customer form = open(home, CRM_Update_Customer.class);
        EditText name = form.findViewById(R.id.edtCustomerName);
        // All four conditions are needed: the name, the city, a loaded profile image, and both
        // detail replies in with the server quiet.
        StandIn.await(() -> name.getText().toString().equals("Sharma Kirana") && "New Delhi".equals(text(form, R.id.spinForCity))
                && form.profileImageBase64.length() > 1 && detailsIn());
        assertEquals("Connaught Place", text(form, R.id.spinForLocality));
        // The latitude first shows as the stored text, 28.6150.
        assertEquals("28.6150", text(form, R.id.txtLat));

        name.setText("Sharma Kirana and Dairy");
        ((EditText) form.findViewById(R.id.edtMailId)).setText("dairy@example.com");
        // the shop's place, picked on the map
        form.findViewById(R.id.imageViewLocation).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // The place picker's reply supplies the latitude, longitude and address extras.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 28.6160)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2105).putExtra(PlacePicker.EXTRA_ADDRESS, "Janpath Lane, New Delhi"));
        // After the pick, the latitude shows as the double 28.6160 prints, 28.616.
        assertEquals("28.616", text(form, R.id.txtLat));
        // its address comes from the geocoding web API
        StandIn.await(() -> text(form, R.id.edtFullAddress).equals("Connaught Place"));
        // The picked point, not the address extra, is what gets geocoded, with the doubles joined
        // as 28.616,77.2105.
        assertEquals("28.616,77.2105", last("maps/api/geocode/json").p("latlng"));
        // a new photo
        form.findViewById(R.id.pic_attend).performClick();
        takePhoto(form);
        MaterialSpinner status = form.findViewById(R.id.spnCustomerStatus);
        // The status list must be expanded before its ListView can take an item click; item 1 is
        // Not interested.
        status.expand();
        status.getListView().performItemClick(null, 1, 1); // Not interested
        press(form, "Submit");
        StandIn.await(() -> "Sharma Kirana and Dairy is updated".equals(toast()));

        JSONObject customer = server.store.first("customers", "id", "811");
        assertEquals("Sharma Kirana and Dairy", customer.optString("name"));
        assertEquals("dairy@example.com", customer.optString("email"));
        assertEquals("28.616", customer.optString("latitude"));
        assertEquals("77.2105", customer.optString("longitude"));
        assertEquals("1", customer.optString("locality_id"));
        // The stored photo is a name that starts with cust-811-, not the encoded image.
        assertTrue(customer.optString("photo").startsWith("cust-811-"));
        assertEquals("Not interested", customer.optString("cust_status"));
    }

    @Test
    public void updateRefusesALocalityOfAnotherCity() throws Exception {
        StandIn.signIn("102");
        // The form is opened straight from an intent with Cust_Id 812, so no list is involved.
        CRM_Update_Customer form = Robolectric.buildActivity(CRM_Update_Customer.class,
                new Intent(app, CRM_Update_Customer.class).putExtra("Cust_Id", "812")).setup().get();
        StandIn.await(() -> "Karol Bagh".equals(text(form, R.id.spinForLocality)) && form.profileImageBase64.length() > 1
                && detailsIn());
        // Index 2 of the locality list is a locality of another city, and submitting it must be
        // refused.
        pick(form, R.id.spinForLocality, 2); // Shivajinagar, which is in Pune
        press(form, "Submit");
        StandIn.await(() -> "Shivajinagar is not in New Delhi".equals(toast()));
        // The refusal leaves the customer's locality_id at 2.
        assertEquals("2", server.store.first("customers", "id", "812").optString("locality_id"));
    }
}
