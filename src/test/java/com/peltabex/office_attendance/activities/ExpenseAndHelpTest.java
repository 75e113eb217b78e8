/*
 * Exercises the daily tour expense screen, the monthly expense list, the help screen and the
 * complaint form through Robolectric, with employee 102 signed in before every test. After each
 * action the server's store is read back to see what was sent. openExpense returns only once the
 * per-kilometre rate has arrived, so every expense test starts on a filled form. Camera requests
 * are answered by answerCamera with a small bitmap, and spinner picks go through pick so the
 * screen's listener fires as it would on a tap. The validation tests compare the server's request
 * count before and after submit to show that nothing was sent.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandInServer;
import standin.Store;

/** Tour expenses of a day and their list; the help screen, the product site and complaints. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseAndHelpTest {
    private StandInServer server;
    /**
     * Formatted the way the screen's toasts and list rows show a date, so expected texts can be
     * built from it; it is computed once for each test instance.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.signIn("102");
    }

    /**
     * Takes the next activity started for a result, checks that it is an image capture, and hands
     * back an 8 by 8 bitmap under the data extra, as a camera app would. Idling the main looper
     * afterwards lets the screen handle the result before the test goes on.
     */
    private static void answerCamera(Activity screen) {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner entry as a tap would, telling the screen's listener if it has one. */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The listener is called directly so the screen reacts before the test continues; the
        // position also serves as the row id.
        if (spinner.getOnItemSelectedListener() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The expense screen as its menu row opens it, once the expense master has come. */
    private Enter_Expense_Of_This_Date openExpense() {
        Enter_Expense_Of_This_Date screen = Robolectric.buildActivity(Enter_Expense_Of_This_Date.class).setup().get();
        EditText rate = screen.findViewById(R.id.edtPerKMPrice);
        // The rate field reads 5 once the expense master has loaded, so the steps after this wait
        // act on a form the master has already filled.
        StandIn.await(() -> "5".equals(rate.getText().toString()));
        return screen;
    }

    @Test
    public void tourExpenseOfTheDayIsSavedAndListed() throws Exception {
        Enter_Expense_Of_This_Date screen = openExpense();
        // The daily allowance of 250 is filled from the same master.
        assertEquals("250", ((EditText) screen.findViewById(R.id.edtDA)).getText().toString());
        type(screen, R.id.edtFrom, "Delhi");
        type(screen, R.id.edtTo, "Gurugram");
        type(screen, R.id.edtDistance, "12");
        // The total is the distance times the rate: 12 km at 5 gives 60.0, and it is already
        // updated after the distance is typed.
        assertEquals("60.0", ((EditText) screen.findViewById(R.id.edtTotalAmount)).getText().toString());
        Spinner heo = screen.findViewById(R.id.spnForHEO);
        // The spinner holds three entries, and position 2 is the one saved as the Outstation
        // title.
        assertEquals(3, heo.getCount());
        pick(heo, 2);
        type(screen, R.id.edtWorkedWith, "Asha");
        type(screen, R.id.edtNumberOfDoctorsCalled, "4");

        // another expense: a courier bill of 150 with its photo
        pick(screen.findViewById(R.id.spnForOtherExpenses), 1);
        // Picking an other-expense opens a sheet titled with its name, here Courier, and the
        // amount, the photo and the Add button all live on that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Courier", ((TextView) sheet.findViewById(R.id.txtExpenseName)).getText().toString());
        ((EditText) sheet.findViewById(R.id.edtTotalMoney)).setText("150");
        sheet.findViewById(R.id.imgViewCaptureImage).performClick();
        answerCamera(screen);
        sheet.findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Add puts the bill into the other-expenses list under the form, one row for each bill
        // added.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.listOfOtherExpenses)).getAdapter().getItemCount());

        screen.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes once the save answers, and the toast then gives the date and the
        // day's total.
        StandIn.await(screen::isFinishing);
        assertEquals("Expense of " + today + " saved: Rs. 860", ShadowToast.getTextOfLatestToast());
        // The saved expense names tour plan 901 and the chosen title, and lists the courier bill
        // with an uploaded image name ending in .png.
        JSONObject saved = server.store.first("tour_expenses", "emp_id", "102");
        assertEquals("901", saved.getString("tour_id"));
        assertEquals("Outstation", saved.getString("heo_expense_title"));
        JSONArray others = saved.getJSONArray("other_expense");
        assertEquals("Courier", others.getJSONObject(0).getString("expense_name"));
        assertTrue(others.getJSONObject(0).getString("expense_image").endsWith(".png"));
        // The same save marks the tour plan as visited.
        assertEquals("1", server.store.first("tour_plans", "id", "901").getString("isVisited"));

        // the month's expenses list it
        PharmaViewExpense list = Robolectric.buildActivity(PharmaViewExpense.class).setup().get();
        RecyclerView records = list.findViewById(R.id.recyclerViewForExpense);
        // The list fills asynchronously; one child row means the month has just the expense saved
        // above.
        StandIn.await(() -> records.getAdapter() != null && records.getChildCount() == 1);
        View row = records.getChildAt(0);
        // A row shows the date and the destination separated by two spaces, and each other expense
        // as its name, the rupee sign and its amount.
        assertEquals(today + "  Gurugram", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        String rupee = list.getString(R.string.rupee);
        assertEquals("Courier: " + rupee + " 150", ((TextView) row.findViewById(R.id.txtOtherExpenses)).getText().toString());
    }

    @Test
    public void otherExpenseAddedWithoutAPhotoIsSavedWithoutOne() throws Exception {
        Enter_Expense_Of_This_Date screen = openExpense();
        type(screen, R.id.edtFrom, "Delhi");
        type(screen, R.id.edtTo, "Gurugram");
        type(screen, R.id.edtDistance, "12");
        // a courier bill with its photo, then a stationery bill of 40 with none
        pick(screen.findViewById(R.id.spnForOtherExpenses), 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtTotalMoney)).setText("150");
        sheet.findViewById(R.id.imgViewCaptureImage).performClick();
        answerCamera(screen);
        sheet.findViewById(R.id.btnAdd).performClick();
        pick(screen.findViewById(R.id.spnForOtherExpenses), 2);
        // The second pick opens a new sheet, so the latest dialog is fetched again instead of
        // reusing the first.
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtTotalMoney)).setText("40");
        // Add is pressed without taking a photo, so this bill carries no image.
        sheet.findViewById(R.id.btnAdd).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(screen::isFinishing);
        JSONArray others = server.store.first("tour_expenses", "emp_id", "102").getJSONArray("other_expense");
        assertEquals("Stationery", others.getJSONObject(1).getString("expense_name"));
        // getString would throw on an absent key, so this also shows that the bill without a photo
        // is still sent with an expense_image entry.
        assertEquals("", others.getJSONObject(1).getString("expense_image"));
    }

    @Test
    public void expenseWithoutDistanceIsNotSent() {
        Enter_Expense_Of_This_Date screen = openExpense();
        type(screen, R.id.edtFrom, "Delhi");
        type(screen, R.id.edtTo, "Gurugram");
        // Counting requests before the click shows that the missing distance is caught on the
        // device: the toast appears and no request reaches the server.
        int before = server.requests().size();
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter distance", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void secondExpenseOfTheSameDayIsRefused() throws Exception {
        // An expense for today already in the store makes the server refuse a second one; the
        // refusal arrives as a toast, and the store still holds only one row.
        server.store.insert("tour_expenses", new JSONObject().put("emp_id", "102").put("work_date", Store.today()));
        Enter_Expense_Of_This_Date screen = openExpense();
        type(screen, R.id.edtFrom, "Delhi");
        type(screen, R.id.edtTo, "Noida");
        type(screen, R.id.edtDistance, "20");
        screen.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> ("The expense of " + today + " is already entered").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.where("tour_expenses", "emp_id", "102").size());
    }

    @Test
    public void helpShowsTheVersionCallsMailsAndOpensThePagesAndTheSite() throws Exception {
        AboutUs help = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("App Version : 1.0", ((TextView) help.findViewById(R.id.txtVersionNumber)).getText().toString());
        // The first call link opens the dialer with the number filled in rather than placing the
        // call.
        help.findViewById(R.id.txtCallFirst).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());

        // e-mail through the mail app
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        // A compose activity that accepts plain-text ACTION_SEND is registered in the package
        // manager, so the contact sheet has a mail app to send to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
        help.findViewById(R.id.btnContactUs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewForEmailOne).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, so the address is read from
        // the inner intent.
        Intent email = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // the privacy policy and the about page open in the in-app browser
        help.findViewById(R.id.btnPrivacy).performClick();
        // The privacy page opens in the in-app web activity, which is then built from that intent
        // so the test can read the URL its WebView loaded; the WebView is the first child of the
        // content frame.
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(FinestWebViewActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.privacy_url), shadowOf(web).getLastLoadedUrl());
        help.findViewById(R.id.btnAboutUs).performClick();
        // The about page passes its address as the url extra; only that extra is checked, and no
        // browser is built for it.
        assertEquals(help.getString(R.string.abt_us), shadowOf(help).getNextStartedActivity().getStringExtra("url"));

        // the product site
        BrowserActivity site = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The site screen loads its URL from a string resource as soon as it is set up.
        assertEquals(site.getString(R.string.time_kompas_url), shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Opens the complaint form from the help screen, with its reasons loaded. */
    private register_complain_activity openComplaint() {
        AboutUs help = Robolectric.buildActivity(AboutUs.class).setup().get();
        help.findViewById(R.id.btnRegisterComplain).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        register_complain_activity form = Robolectric.buildActivity(register_complain_activity.class, next).setup().get();
        // The form waits until its reasons list, read straight from the activity's field, holds
        // the four reasons the server sends after the form opens.
        StandIn.await(() -> form.reasons.size() == 4);
        return form;
    }

    @Test
    public void complaintWithAPhotoGetsItsNumber() throws Exception {
        // Read permission is granted up front so the photo step goes ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        register_complain_activity form = openComplaint();
        type(form, R.id.edtName, "Ravi Kumar");
        type(form, R.id.edtMobileNumber, "9876500002");
        type(form, R.id.edtRemark, "My punch of this morning is missing");
        form.findViewById(R.id.spinForReason).performClick();
        // The reason control opens a list dialog, and item 0 is the reason later stored as
        // Attendance is not marked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.btnAddPhoto).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the photo options starts the camera, which answerCamera then answers.
        options.getListView().performItemClick(null, 0, 0);
        answerCamera(form);
        form.findViewById(R.id.btnSubmitComplain).performClick();

        // The complaint shows up in the store once the upload finishes, found by the mobile number
        // typed above.
        StandIn.await(() -> server.store.first("complaints", "mobile", "9876500002") != null);
        JSONObject complaint = server.store.first("complaints", "mobile", "9876500002");
        assertEquals("Attendance is not marked", complaint.getString("reason"));
        assertTrue(complaint.getString("photo").endsWith(".png"));
        StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
        // The confirmation dialog must contain the complaint number the server assigned, so the
        // expected number is read from the stored row.
        assertTrue(shown, shown.contains(complaint.getString("complain_number")));
    }

    @Test
    public void complaintWithAShortMobileNumberIsRefused() {
        register_complain_activity form = openComplaint();
        type(form, R.id.edtName, "Ravi Kumar");
        // A nine-digit number is refused on the device, with a toast and no request, as the count
        // check below shows.
        type(form, R.id.edtMobileNumber, "987650000");
        type(form, R.id.edtRemark, "Missing punch");
        int before = server.requests().size();
        form.findViewById(R.id.btnSubmitComplain).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
    }
}
