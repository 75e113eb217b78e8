/*
 * Drives the subscription screens against the StandIn server and checks both the UI and the
 * server's store. Most tests reach ShowSubscriptionPage from admin 101's drawer menu and wait for
 * the prices to load. The buy path goes on to Subscription_Plan_Calculation, where a coupon, a GST
 * number and the payment outcome decide what the server records. PaytmPayment's paid flag is
 * static and is switched per test, so tearDown resets it. planState reads the plan state the
 * server would report, so a test can check the effect of each step.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Accounts;
import standin.StandInServer;
import standin.Store;

/** Subscriptions: the plans page, coupons, GST and payment, the demo extension, the trial and the terms pages. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is kept so tests can seed and inspect its store tables directly.
        server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The paid flag is static, so resetting it keeps a paying test from leaking into the next
        // one.
        PaytmPayment.setPaidForTesting(false);
    }

    /** The admin's plans page, opened from the home screen's drawer menu. */
    private ShowSubscriptionPage plansFromTheMenu() {
        Drawer_Activity home = HomeTest.home("101");
        RecyclerView drawer = home.findViewById(R.id.recyclerViewFordrawermenu);
        // Every drawer row is checked, and the one labelled "Subscribe" is clicked.
        for (View row : HomeTest.rows(drawer)) {
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("Subscribe")) {
                row.findViewById(R.id.Linear_Main).performClick();
            }
        }
        return plans(shadowOf(home).getNextStartedActivity());
    }

    private static ShowSubscriptionPage plans(Intent intent) {
        assertEquals(ShowSubscriptionPage.class.getName(), intent.getComponent().getClassName());
        ShowSubscriptionPage page = Robolectric.buildActivity(ShowSubscriptionPage.class, intent).setup().get();
        // The page is ready once the yearly per-user price from the server shows 45. For the 3
        // active users that gives 45 × 12 × 3 = 1620, the figure payment checks.
        StandIn.await(() -> text(page, R.id.txtPerUserPriceYear).contains("45"));
        return page;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the yearly plan and opens the payment page. */
    private static Subscription_Plan_Calculation payment(ShowSubscriptionPage page) {
        page.findViewById(R.id.linear_year).performClick();
        // Selecting the yearly plan shows its total for the current user count of 3.
        assertEquals("12 months plan @ Rs.1620", text(page, R.id.txt_plan_msg));
        page.findViewById(R.id.btnBuy).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Subscription_Plan_Calculation.class.getName(), next.getComponent().getClassName());
        Subscription_Plan_Calculation pay = Robolectric.buildActivity(Subscription_Plan_Calculation.class, next).setup().get();
        RecyclerView coupons = pay.findViewById(R.id.recyclerViewForOfferList);
        // Two coupons must load before a test applies one, or the apply may race the list.
        StandIn.await(() -> coupons.getAdapter().getItemCount() == 2);
        return pay;
    }

    private static String messageDialog() {
        Dialog latest = HomeTest.dialogWith(R.id.txt_title);
        // Returns null when no dialog with a title is showing, so callers can poll for it.
        // Otherwise it returns "TITLE: message" so callers can match on a prefix.
        return latest == null ? null : ((TextView) latest.findViewById(R.id.txt_title)).getText() + ": "
                + ((TextView) latest.findViewById(R.id.txt_msg)).getText();
    }

    @Test
    public void adminBuysAYearlyPlanWithACouponAndOnlyAPaidOneCounts() throws Exception {
        ShowSubscriptionPage page = plansFromTheMenu();
        // the office's three active users are the least a plan may cover
        assertEquals("3", ((EditText) page.findViewById(R.id.textViewQtyValue)).getText().toString());
        Subscription_Plan_Calculation pay = payment(page);
        // The payable total is 1620 × 1.18 = 1911.60.
        assertEquals("₹ 1911.60", text(pay, R.id.txtTotalPayableAmount));
        ((EditText) pay.findViewById(R.id.txt_editcoupon)).setText("welcome10");
        pay.findViewById(R.id.btn_apply).performClick();
        // The coupon takes 10% off: 1911.60 × 0.9 = 1720.44.
        StandIn.await(() -> text(pay, R.id.txtTotalPayableAmount).equals("₹ 1720.44"));

        // the payment service answers unpaid: the server records the attempt and adds no plan
        pay.findViewById(R.id.btnBuy).performClick();
        StandIn.await(() -> messageDialog() != null);
        assertTrue(messageDialog(), messageDialog().startsWith("MESSAGE: The payment was not completed"));
        // The unpaid attempt is still stored, with paid "0".
        List<JSONObject> subs = server.store.where("subscriptions", "tkc_id", "4821");
        assertEquals("0", subs.get(0).getString("paid"));
        // The office stays on trial ("2") because the attempt was not paid.
        assertEquals("2", planState());

        PaytmPayment.setPaidForTesting(true);
        // The first result dialog is dismissed so that the next poll for a non-null dialog only
        // succeeds on the new result.
        HomeTest.dialogWith(R.id.txt_title).dismiss();
        pay.findViewById(R.id.btnBuy).performClick();
        StandIn.await(() -> messageDialog() != null);
        assertTrue(messageDialog(), messageDialog().startsWith("SUBSCRIBED: Your plan for 3 users runs from"));
        JSONObject paid = server.store.first("subscriptions", "paid", "1");
        assertEquals("1720.44", paid.getString("amount"));
        // A paid yearly plan runs 365 days from today.
        assertEquals(Store.addDays(Store.today(), 365), paid.getString("to_date"));
        assertEquals("1", planState());
    }

    /** The office's plan state as the server gives it: "1" paid, "2" trial, "0" expired. */
    private String planState() throws Exception {
        // Builds the profile the server would return for user 101 and reads its planExpiredOrNot
        // field.
        return Accounts.profile(server.store, server.store.first("users", "emp_id", "101")).getString("planExpiredOrNot");
    }

    @Test
    public void anExpiredCouponAndAWrongGstNumberAreRefused() {
        Subscription_Plan_Calculation pay = payment(plansFromTheMenu());
        ((EditText) pay.findViewById(R.id.txt_editcoupon)).setText("OLD5");
        pay.findViewById(R.id.btn_apply).performClick();
        StandIn.await(() -> "This coupon is not available.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pay.findViewById(R.id.edit_gst_no)).setText("07ABCDE1234F1Z");
        pay.findViewById(R.id.btnBuy).performClick();
        // The GST check fails at once, without waiting, so no request is sent.
        assertEquals("Please enter valid GST Number.", ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves a subscription row on the server.
        assertTrue(server.store.all("subscriptions").isEmpty());
    }

    @Test
    public void aPlanForFewerUsersThanAreActiveIsRefused() {
        ShowSubscriptionPage page = plansFromTheMenu();
        page.findViewById(R.id.linear_month).performClick();
        // Choosing the monthly plan and pressing minus brings the count from 3 to 2, below the
        // active users.
        page.findViewById(R.id.imageButtonminus).performClick();
        page.findViewById(R.id.btnBuy).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your plan is for 2 users and you have 3 active users now. Please add 3 or more users for your subscription.",
                shadowOf(refused).getMessage().toString());
    }

    @Test
    public void anExpiredDemoIsExtendedOnceForSevenDays() throws Exception {
        // Dating the office 30 days back ends its demo. The home screen then opens the plans page
        // by itself, with no menu click.
        server.store.first("offices", "id", "1").put("created_date", Store.addDays(Store.today(), -30));
        Drawer_Activity home = HomeTest.home("101");
        ShowSubscriptionPage page = plans(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, page.findViewById(R.id.chkBoxExtendForSevenDays).getVisibility());
        page.findViewById(R.id.chkBoxExtendForSevenDays).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Demo version extended"));
        String end = Store.addDays(Store.today(), 7);
        // The toast shows the end date as day-month-year, taken from characters 8–9, 5–6 and 0–3
        // of the ISO date.
        assertEquals("Demo version extended till " + end.substring(8) + "-" + end.substring(5, 7) + "-" + end.substring(0, 4),
                ShadowToast.getTextOfLatestToast());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo version has been extended for next 7 day's. Enjoy", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the plans page and restarts the app at CheckPermission.
        StandIn.await(page::isFinishing);
        assertEquals(CheckPermission.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After the extension the office is back on trial ("2").
        assertEquals("2", planState());

        // a second extension is refused
        page.findViewById(R.id.chkBoxExtendForSevenDays).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "The demo version can be extended only once".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFreeTrialOfAnOfficeThatHadItsDemoIsRefused() {
        // Signs in without opening home, so the page is started directly by the intent below.
        StandIn.signIn("101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSubscriptionPage.class)
                .putExtra("page_flag", "1").putExtra("is_demo_selected", "0").putExtra("back_flag", "1");
        ShowSubscriptionPage page = plans(intent);
        View trial = page.findViewById(R.id.lnrForSevenDaysTrial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        trial.performClick();
        StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your office's free trial started on "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("it can be taken only once"));
        // The trial option stays visible after the refusal.
        assertEquals(View.VISIBLE, trial.getVisibility());
    }

    @Test
    public void theTermsPagesDialAndListThePayments() throws Exception {
        // Seeds one unpaid bill so the payments list has exactly one entry to show.
        server.store.insert("subscriptions", new JSONObject().put("tkc_id", "4821").put("order_id", "4821093000")
                .put("created_date", Store.today()).put("from_date", Store.today()).put("to_date", Store.addDays(Store.today(), 30))
                .put("amount", "212.40").put("number_of_employee", "3").put("paid", "0"));
        ShowSubscriptionPage page = plansFromTheMenu();
        page.findViewById(R.id.txt_term).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        Subscription_Term_Condition terms = Robolectric.buildActivity(Subscription_Term_Condition.class, next).setup().get();
        terms.findViewById(R.id.txtCallFirst).performClick();
        // The call link starts a dial intent for the listed number.
        assertEquals("tel:+1-555-0100", shadowOf(terms).getNextStartedActivity().getDataString());
        terms.findViewById(R.id.btnPayment).performClick();
        PaymentPage bills = Robolectric.buildActivity(PaymentPage.class, shadowOf(terms).getNextStartedActivity()).setup().get();
        ListView list = bills.findViewById(R.id.listViewForPaymentBills);
        // The list's adapter is set only when the bills arrive, hence the null check before
        // counting.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String bill = (String) list.getAdapter().getItem(0);
        // The unpaid bill shows its order id and "Not completed".
        assertTrue(bill, bill.contains("Order : 4821093000") && bill.contains("Payment : Not completed"));
    }
}
