/*
 * Covers the home screen reached through the app's own launch chain, checking its menus, tiles,
 * plan dialogs, payslip download, sharing and logout against the server's store. home signs a user
 * in, builds the permission screen, follows its intent to the splash, waits for the splash to
 * start the next screen and builds that, so each test begins where a user lands after launch. rows
 * lays a RecyclerView out at a fixed size so its row views exist, and names, row and dialogWith
 * build on it to find menus by label and dialogs by a view they contain. Tests that change the
 * office, subscription or app rows do so before calling home, because those rows are loaded during
 * launch.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;
import standin.Store;

/** The home screen: its server-driven menus, the profile card, the plan state, the payslip PDF, sharing and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted before launch so the permission screen does not stop to
        // ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** Signs the user in, starts the app from its launcher and opens the home screen that the splash leads to. */
    static Drawer_Activity home(String empId) {
        StandIn.signIn(empId);
        Activity permission = Robolectric.buildActivity(CheckPermission.class).setup().get();
        Intent splash = shadowOf(permission).getNextStartedActivity();
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent[] next = new Intent[1];
        // A one-slot array lets the polling lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        StandIn.await(() -> (next[0] = shadowOf(splashScreen).getNextStartedActivity()) != null);
        // Fails early if the splash leads anywhere but the home screen.
        assertEquals(Drawer_Activity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(Drawer_Activity.class, next[0]).setup().get();
    }

    /** Lays the list out and returns its rows' views. */
    static View[] rows(RecyclerView list) {
        // Robolectric creates no row views until the list is measured and laid out; a width of
        // 1000 and a large height bound let the rows fit on screen together, so getChildCount
        // reflects the rows rather than only the first few.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }

    private static String names(RecyclerView list) {
        // The bar before and after each name lets an assertion match a whole name such as |Leave|
        // without also matching a longer name that contains it.
        StringBuilder b = new StringBuilder("|");
        for (View row : rows(list)) b.append(((TextView) row.findViewById(R.id.name)).getText()).append("|");
        return b.toString();
    }

    private static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        // The failure message lists every name found, so a missing menu shows what was there
        // instead.
        throw new AssertionError("no menu " + name + " in " + names(list));
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started since the last read; getNextStartedActivity
        // consumes each intent, so successive calls see successive intents.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The shown dialog that has a view with this id. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out, and the
            // first match wins.
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    private JSONObject headOffice() {
        // The office row with id 1, which tests edit before launch to change its category or
        // creation date.
        return server.store.first("offices", "id", "1");
    }

    @Test
    public void adminMenusComeFromTheServerAndOpenTheirScreens() throws Exception {
        Drawer_Activity home = home("101");
        RecyclerView drawer = home.findViewById(R.id.recyclerViewFordrawermenu);
        String drawerNames = names(drawer);
        // the company office's rows for admins; the municipal and the paid-plan rows are left out
        assertTrue(drawerNames, drawerNames.contains("|Office Employees|") && drawerNames.contains("|My Payslip|"));
        assertFalse(drawerNames, drawerNames.contains("SBM Dashboard") || drawerNames.contains("My Plan"));
        // Clicks go to the row's Linear_Main view, which the tests click as a tap on that menu
        // row.
        row(drawer, "Office Employees").findViewById(R.id.Linear_Main).performClick();
        assertEquals(Show_All_Employee_Of_This_Office.class.getName(), nextScreen(home));

        // the first four dashboard rows of the office's category are the tiles; 12 opens for an admin
        assertEquals("Attendance Report", ((TextView) home.findViewById(R.id.txtOptionOne)).getText().toString());
        assertEquals("Live Tracking", ((TextView) home.findViewById(R.id.txtOptionTwo)).getText().toString());
        assertEquals("Targets and Tasks", ((TextView) home.findViewById(R.id.txtOptionFour)).getText().toString());
        // The second tile, Live Tracking, opens the live tracking record screen for an admin.
        home.findViewById(R.id.relative2).performClick();
        assertEquals(LiveTrackEmployeeRecordActivity.class.getName(), nextScreen(home));

        // the bottom menu; 34 opens the landmark screen with the current location
        RecyclerView bottom = home.findViewById(R.id.recyclerViewForItemListBottomMenu);
        // The bottom menu is compared as one string, so order and count both matter; the
        // employee's menu lacks the Office Landmarks row.
        assertEquals("|Payslip PDF|Add Landmark|Office Landmarks|", names(bottom));
        row(bottom, "Add Landmark").findViewById(R.id.Linear_Main).performClick();
        Intent landmark = shadowOf(home).getNextStartedActivity();
        assertEquals(AddLandmark.class.getName(), landmark.getComponent().getClassName());
        // Only the presence of the latitude extra is checked, not its value.
        assertTrue(landmark.hasExtra("lat"));
    }

    @Test
    public void aMunicipalOfficeGetsTheSbmTilesWithTheirPurpose() throws Exception {
        // The category is changed before launch so home loads the municipal tile set.
        headOffice().put("ofc_category_id", "1");
        Drawer_Activity home = home("101");
        assertEquals("SBM Entry", ((TextView) home.findViewById(R.id.txtOptionOne)).getText().toString());
        assertEquals("Street Sweeping", ((TextView) home.findViewById(R.id.txtOptionTwo)).getText().toString());
        home.findViewById(R.id.relative2).performClick();
        Intent routes = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowRoutes.class.getName(), routes.getComponent().getClassName());
        // The route screen serves more than one tile, and the whichPurpose extra tells them apart.
        assertEquals("streetSweeping", routes.getStringExtra("whichPurpose"));
        // 10 shows a progress dialog for a second while its screen opens
        home.findViewById(R.id.relative3).performClick();
        // The screen is started while the progress dialog is still showing, so both are checked
        // before the wait sees the dialog close.
        assertEquals(My_Attendance_Report.class.getName(), nextScreen(home));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StandIn.await(() -> !progress.isShowing());
        // The municipal office's drawer has the SBM Dashboard row that the company office's drawer
        // leaves out.
        assertTrue(names(home.findViewById(R.id.recyclerViewFordrawermenu)).contains("|SBM Dashboard|"));
    }

    @Test
    public void employeeGetsNoAdminMenusAndTheAdminTileRefuses() throws Exception {
        Drawer_Activity home = home("102");
        String drawerNames = names(home.findViewById(R.id.recyclerViewFordrawermenu));
        assertTrue(drawerNames, drawerNames.contains("|Leave|"));
        assertFalse(drawerNames, drawerNames.contains("Office Employees") || drawerNames.contains("Subscribe"));
        assertEquals("|Payslip PDF|Add Landmark|", names(home.findViewById(R.id.recyclerViewForItemListBottomMenu)));
        home.findViewById(R.id.relative2).performClick();
        assertTrue(ShadowToast.showedToast("Only for admin access"));
        // The admin tile is still shown to an employee but only answers with a toast and starts
        // nothing.
        assertNull(nextScreen(home));
    }

    @Test
    public void aPaidPlanAddsThePlanMenus() throws Exception {
        // A paid 30-day subscription from today for the office id 4821, the id the share text
        // below also shows, adds the plan menus to the drawer.
        server.store.insert("subscriptions", new JSONObject().put("tkc_id", "4821").put("from_date", Store.today())
                .put("to_date", Store.addDays(Store.today(), 30)).put("number_of_employee", "5").put("paid", "1"));
        Drawer_Activity home = home("101");
        RecyclerView drawer = home.findViewById(R.id.recyclerViewFordrawermenu);
        row(drawer, "My Plan").findViewById(R.id.Linear_Main).performClick();
        assertEquals(Subscription_View_Plan_Details.class.getName(), nextScreen(home));
        // row throws when the label is missing, so this call alone is the check that Plan
        // Transactions exists.
        row(drawer, "Plan Transactions");
    }

    @Test
    public void proButtonOfATrialAdminOpensTheProfileCardWithDialAndMail() throws Exception {
        Drawer_Activity home = home("101");
        View pro = home.findViewById(R.id.btnPro);
        // the licence type comes from the plan state (code 39): a trial is type 1
        StandIn.await(() -> pro.getVisibility() == View.VISIBLE);
        pro.performClick();
        // The card is drawn into the activity's own layout, so the wait looks up its More Info
        // view on the activity.
        StandIn.await(() -> home.findViewById(R.id.txtForMorInfo) != null);
        home.findViewById(R.id.txtForMorInfo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.textViewForPhone).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The call link goes through a chooser, so the dial intent sits inside EXTRA_INTENT.
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());

        // the e-mail goes to the mail app when the phone has it
        ComponentName mailApp = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        // Registering a compose activity for plain-text ACTION_SEND gives the card a mail app to
        // hand the message to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        sheet.findViewById(R.id.textViewForEmailOne).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void employeeHasNoProButtonButTheAboutMenuOpensTheCard() throws Exception {
        Drawer_Activity home = home("102");
        // Waiting for the plan status request first means the GONE check runs after the licence
        // type is known.
        StandIn.await(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("getplanordemoplanstatusdetails")));
        assertEquals(View.GONE, home.findViewById(R.id.btnPro).getVisibility());
        row(home.findViewById(R.id.recyclerViewFordrawermenu), "About").findViewById(R.id.Linear_Main).performClick();
        StandIn.await(() -> home.findViewById(R.id.txtForMorInfo) != null);
    }

    @Test
    public void nearTheTrialsEndTheAdminIsRemindedAndOfferedAPlan() throws Exception {
        // A creation date 12 days back gives the reminder of 3 days to go.
        headOffice().put("created_date", Store.addDays(Store.today(), -12));
        Drawer_Activity home = home("101");
        // The reminder and the offer poster both appear at launch, so the wait needs both before
        // either is clicked.
        StandIn.await(() -> dialogWith(R.id.txt_main) != null && dialogWith(R.id.btn_next) != null);
        Dialog reminder = dialogWith(R.id.txt_main);
        assertEquals("3 days to go!", ((TextView) reminder.findViewById(R.id.txt_main)).getText().toString());
        assertEquals("Your Plan About to Expire. Please Subscribe New Plan.",
                ((TextView) reminder.findViewById(R.id.txt_msg)).getText().toString());
        reminder.findViewById(R.id.buttonOk).performClick();
        // the offer poster leads a head-office admin to the plans
        dialogWith(R.id.btn_next).findViewById(R.id.btn_next).performClick();
        assertEquals(ShowSubscriptionPage.class.getName(), nextScreen(home));
    }

    @Test
    public void nearTheTrialsEndAnEmployeeIsToldToAskTheAdmin() throws Exception {
        headOffice().put("created_date", Store.addDays(Store.today(), -12));
        home("102");
        StandIn.await(() -> dialogWith(R.id.txt_main) != null);
        assertEquals("Please Contact to Your Admin For Subscribe New Plan.",
                ((TextView) dialogWith(R.id.txt_main).findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void anExpiredPlanBlocksAnEmployeeAndOkClosesTheApp() throws Exception {
        // A creation date 30 days back puts the office past the trial.
        headOffice().put("created_date", Store.addDays(Store.today(), -30));
        Drawer_Activity home = home("102");
        Dialog blocked = dialogWith(R.id.lnrOK);
        assertNotNull(blocked);
        blocked.onBackPressed();
        // Back leaves the blocking dialog open; only its OK closes it, and that finishes the home
        // screen.
        assertTrue(blocked.isShowing());
        blocked.findViewById(R.id.lnrOK).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredPlanTakesTheAdminToThePlansWithTheDemoExtension() throws Exception {
        headOffice().put("created_date", Store.addDays(Store.today(), -30));
        Drawer_Activity home = home("101");
        // For an admin, launch starts the plans page with both page_flag and isExtendBoxShow set
        // to 1.
        Intent plans = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowSubscriptionPage.class.getName(), plans.getComponent().getClassName());
        assertEquals("1", plans.getStringExtra("page_flag"));
        assertEquals("1", plans.getStringExtra("isExtendBoxShow"));
    }

    @Test
    public void aNewerAppVersionOnTheServerPromptsAnUpdate() throws Exception {
        // Raising the server's app version to 1.1, above the 1.0 the help screen reports, makes
        // launch ask for an update.
        server.store.first("app", "id", "1").put("app_version", "1.1");
        home("102");
        // The prompt is searched for in the standard message view of every shown dialog, since
        // other dialogs can be open at launch too.
        StandIn.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains("Please update your app")) return true;
            }
            return false;
        });
    }

    @Test
    public void payslipPdfOfAMonthOpensInAViewer() throws Exception {
        Drawer_Activity home = home("102");
        // The month key starts with a four-digit year and holds the month at characters 5 and 6,
        // as the substrings below read it.
        String month = server.store.first("payslips", "id", "802").getString("month_key");
        RecyclerView bottom = home.findViewById(R.id.recyclerViewForItemListBottomMenu);

        // a month without a payslip is refused
        pickMonth(bottom, 1, Integer.parseInt(month.substring(0, 4)) + 1);
        // String.valueOf turns a missing toast into the text null, so startsWith does not throw
        // while polling.
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your payslip of "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" is not ready yet"));

        // The payslip's own month and year are asked for this time.
        pickMonth(bottom, Integer.parseInt(month.substring(5, 7)), Integer.parseInt(month.substring(0, 4)));
        Intent[] view = new Intent[1];
        StandIn.await(() -> (view[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        byte[] pdf;
        // The view intent's data is a URL the test can open itself; reading the body as ISO-8859-1
        // maps each byte to one char, so the PDF header and text can be searched.
        try (InputStream in = new URL(view[0].getDataString()).openStream()) {
            pdf = in.readAllBytes();
        }
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text, text.contains("Ravi Kumar") && text.contains("Net pay: 24440.00"));
    }

    private void pickMonth(RecyclerView bottom, int month, int year) {
        row(bottom, "Payslip PDF").findViewById(R.id.Linear_Main).performClick();
        // The picker dialog is found by its month view among the shown dialogs once the menu tap
        // has opened it; the positive button then sends the chosen year and month.
        StandIn.await(() -> dialogWith(R.id.picker_month) != null);
        Dialog picker = dialogWith(R.id.picker_month);
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shareRateAndNavigateToTheOffice() throws Exception {
        Drawer_Activity home = home("102");
        row(home.findViewById(R.id.recyclerViewFordrawermenu), "Share Office ID").findViewById(R.id.Linear_Main).performClick();
        // Share Office ID goes through a chooser, and its text names office id 4821 and the
        // office.
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Your Time Kompas Id is 4821 of Head Office"));

        // The toolbar's share item sends a fixed invitation text, and the rate item opens the
        // store page by a market URI carrying the app's package.
        shadowOf(home).clickMenuItem(R.id.share_app);
        shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join our company on the attendance app with office ID", shared.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(home).clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btnWatchVideoNew).performClick();
        // The video button opens whatever link the app row's youtubelink holds.
        assertEquals(server.store.first("app", "id", "1").getString("youtubelink"), shadowOf(home).getNextStartedActivity().getDataString());

        // the way to the office needs the current location first
        home.findViewById(R.id.imgViewShowMap).performClick();
        // Before any location has arrived, the map icon only shows a toast.
        StandIn.await(() -> "Location not available".equals(ShadowToast.getTextOfLatestToast()));
        // A location broadcast hands the screen a current position of 28.60, 77.20 with 8 m
        // accuracy.
        app.sendBroadcast(new Intent("Update_Location_API").putExtra("lat", 28.60).putExtra("lng", 77.20).putExtra("accuracy", 8f));
        StandIn.await(() -> true);
        // The icon is made clickable before the second tap so the click reaches its listener.
        home.findViewById(R.id.imgViewShowMap).setClickable(true);
        home.findViewById(R.id.imgViewShowMap).performClick();
        Intent[] maps = new Intent[1];
        StandIn.await(() -> (maps[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The maps link has the broadcast position as its start, printed as 28.6,77.2, and the
        // office position as its destination.
        assertEquals("http://maps.google.com/maps?saddr=28.6,77.2&daddr=28.6139,77.209", maps[0].getDataString());
    }

    @Test
    public void logoutClearsTheUserAndOpensSignIn() throws Exception {
        Drawer_Activity home = home("102");
        home.findViewById(R.id.imgViewLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's positive button is found by the id name button1 in the app's own
        // resources.
        confirm.findViewById(app.getResources().getIdentifier("button1", "id", app.getPackageName())).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(home));
        // After logout the local user_detail table is empty, so no signed-in user remains on the
        // device.
        assertEquals(0, new AttendanceDbHelper(app).runQuery("select * from user_detail").getCount());
    }
}
