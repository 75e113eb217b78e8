/*
 * Covers the subscription screens for company 4821 as seen by admin 101 and employee 102: the plan
 * summary, the history, adding users to the plan and raising its user count. Tests put paid plans
 * straight into server.store with plan(), open a screen, answer its confirmations with yes(), then
 * build the payment screen from the intent the previous screen started. Whether a payment succeeds
 * is set by a static switch on the payment class, which tearDown turns off again. Results are
 * checked in the message dialog and in the stored subscription, user and payment records.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** The plan's details and history, and paying for more users of the plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // The paid flag is static, so leaving it on would let a later test's payment succeed from
        // the start.
        PaytmPayment.setPaidForTesting(false);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A paid plan of the seed company, running from..to (days from today). */
    private JSONObject plan(int from, int to, int users, String planId, String month, String price, String amount) throws Exception {
        // Dates are offsets from today, so (-10, 20) is a plan that began ten days ago and ends in
        // twenty; created_date equals the start, and plan_type copies plan_id.
        return server.store.insert("subscriptions", new JSONObject().put("tkc_id", "4821").put("office_id", "1").put("emp_id", "101")
                .put("from_date", Store.addDays(Store.today(), from)).put("to_date", Store.addDays(Store.today(), to))
                .put("number_of_employee", String.valueOf(users)).put("month", month).put("plan_id", planId)
                .put("plan_type", planId).put("actual_price", price).put("amount", amount).put("paid", "1")
                .put("created_date", Store.addDays(Store.today(), from)));
    }

    private static Subscription_View_Plan_Details openPlan() {
        Subscription_View_Plan_Details screen = Robolectric.buildActivity(Subscription_View_Plan_Details.class).setup().get();
        // The days text is filled only after the server answers, so a non-empty value marks the
        // screen as loaded.
        StandIn.await(() -> !text(screen, R.id.txt_days).isEmpty());
        return screen;
    }

    /** The message dialog of the plan screens once the server has answered. */
    private static Dialog awaitMessage() {
        Dialog[] shown = new Dialog[1];
        // The array lets the lambda hand back the dialog it found; requiring txt_title picks the
        // plan message dialog over other dialogs, and isShowing skips one already dismissed.
        StandIn.await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.txt_title) != null);
        return shown[0];
    }

    /** Answers the latest question with its positive button (the click reaches the dialog through the main looper). */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> true);
    }

    @Test
    public void trialShowsItsDaysLeftAndOnlyTheHeadOfficeAdminMayRenew() {
        StandIn.signIn("101");
        Subscription_View_Plan_Details screen = openPlan();
        assertEquals("Demo Plan", text(screen, R.id.txt_plan));
        // With no subscription record, the company shows the seeded demo plan with ten days left,
        // 15 as its month value and three users.
        assertEquals("10 days to go!", text(screen, R.id.txt_days));
        assertEquals("15", text(screen, R.id.txt_month));
        assertEquals("3", text(screen, R.id.txt_user));
        shadowOf(screen).clickMenuItem(R.id.sub_report);
        assertEquals("Currently you have no plans.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnBuy).performClick();
        // The head office admin is sent straight to the plan page.
        assertEquals(ShowSubscriptionPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        StandIn.signIn("102");
        Subscription_View_Plan_Details employee = openPlan();
        employee.findViewById(R.id.btnBuy).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("CONTACT TO YOUR HEAD OFFICE ADMIN FOR UPGRADE PLAN.", text(contact.getWindow().getDecorView(), R.id.txt_msg));
        // Employee 102 gets the contact message in a dialog, and no screen is started.
        assertNull(shadowOf(employee).getNextStartedActivity());
    }

    @Test
    public void paidPlanShowsCurrentAndPendingPlansAndTheHistory() throws Exception {
        // A current monthly plan for three users, and a quarterly plan for five that starts the
        // day after the first one ends; the second is the pending one.
        plan(-10, 20, 3, "2", "1", "60", "212.40");
        plan(21, 111, 5, "3", "3", "54", "955.80");
        StandIn.signIn("101");
        Subscription_View_Plan_Details screen = openPlan();
        assertEquals("Current Plan", text(screen, R.id.txt_plan));
        // The plan ends in twenty days, matching its to offset of 20.
        assertEquals("20 days to go!", text(screen, R.id.txt_days));
        assertEquals("Enjoy Your Plan", text(screen, R.id.txt_msg));
        assertEquals("3", text(screen, R.id.txt_user));
        RecyclerView pending = screen.findViewById(R.id.RecyclerView_Plan);
        assertEquals(1, pending.getAdapter().getItemCount());
        // Only the later plan is listed as pending, and its row shows its five users.
        assertEquals("Subscribed User's-5", text(AdminTest.row(pending, 0), R.id.txt_user));

        shadowOf(screen).clickMenuItem(R.id.sub_report);
        Intent report = shadowOf(screen).getNextStartedActivity();
        Subscription_Transaction_Report history = Robolectric.buildActivity(Subscription_Transaction_Report.class, report).setup().get();
        RecyclerView rows = history.findViewById(R.id.recyclerViewForItemList);
        // The history lists both bought plans: the monthly one (plan 2) first and the quarterly
        // one (plan 3) after it.
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View first = AdminTest.row(rows, 0);
        assertEquals("Monthly", text(first, R.id.txt_plan_name));
        assertEquals("3", text(first, R.id.txt_noofuser));
        assertEquals("Rs.212.40", text(first, R.id.txt_amount));
        assertEquals("Quarterly", text(AdminTest.row(rows, 1), R.id.txt_plan_name));
    }

    @Test
    public void extraUserOfThePlanIsAddedOnlyOncePaid() throws Exception {
        JSONObject current = plan(-10, 20, 2, "2", "1", "60", "141.60");
        // Employee 103 is taken out of the plan so it can be offered as the extra user, while the
        // plan covers two users.
        server.store.first("users", "emp_id", "103").put("in_plan", "0");
        StandIn.signIn("101");
        Subscription_Plan_Add_User screen = Robolectric.buildActivity(Subscription_Plan_Add_User.class).setup().get();
        ListView users = screen.findViewById(R.id.ListViewForChild);
        StandIn.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
        assertEquals("Current Subscribed User-2", text(screen, R.id.txt_currentplan_user));
        // Position 2 is employee 103, shown with name and phone on its checkbox.
        View meena = users.getAdapter().getView(2, null, users);
        assertEquals("Meena Joshi(9876500003)", ((CheckBox) meena.findViewById(R.id.checkBox_item)).getText().toString());
        meena.findViewById(R.id.checkBox_item).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        yes();
        // Two confirmations follow the save here, while removing a user below takes only one.
        yes();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        Subscription_Plan_Calculation_For_Extra payment = Robolectric.buildActivity(Subscription_Plan_Calculation_For_Extra.class, pay)
                .setup().get();
        assertEquals("1", text(payment, R.id.txtNumberUser));
        assertEquals("20", text(payment, R.id.txtSubscriptionDays));
        // Worked numbers: 141.60 for two users is 70.80 per user for the thirty-day plan, and
        // 70.80 × 20 / 30 = 47.20 for one user over the twenty days left.
        assertTrue(text(payment, R.id.txtTotalPayableAmount).endsWith("47.20"));

        // the payment service answers unpaid: the server refuses the change
        payment.findViewById(R.id.btnBuy).performClick();
        Dialog refused = awaitMessage();
        assertTrue(text(refused.getWindow().getDecorView(), R.id.txt_msg).contains("Your plan has not changed"));
        // current is read again after the refusal; the later assertions on the same object show
        // that it does reflect server changes.
        assertEquals("2", current.getString("number_of_employee"));
        assertEquals("0", server.store.first("users", "emp_id", "103").getString("in_plan"));
        // Dismissing lets the next awaitMessage find the new dialog instead of this one, which
        // would still be showing.
        refused.dismiss();

        PaytmPayment.setPaidForTesting(true);
        payment.findViewById(R.id.btnBuy).performClick();
        Dialog done = awaitMessage();
        assertEquals("Payment received. Your plan now has 3 users.", text(done.getWindow().getDecorView(), R.id.txt_msg));
        assertEquals("3", current.getString("number_of_employee"));
        // The subscription records how many users were added, and the payment row is keyed by the
        // subscription's id.
        assertEquals("1", current.getString("added_user"));
        assertEquals("1", server.store.first("users", "emp_id", "103").getString("in_plan"));
        assertEquals("47.20", server.store.first("subscription_payments", "sub_id", current.getString("id")).getString("amount"));
    }

    @Test
    public void aUserTakenOffThePlanFreesItsPlaceWithoutPayment() throws Exception {
        plan(-10, 20, 3, "2", "1", "60", "212.40");
        StandIn.signIn("101");
        Subscription_Plan_Add_User screen = Robolectric.buildActivity(Subscription_Plan_Add_User.class).setup().get();
        ListView users = screen.findViewById(R.id.ListViewForChild);
        StandIn.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
        // Clicking position 1, employee 102, takes it off the plan; the removal needs one
        // confirmation and no payment screen.
        users.getAdapter().getView(1, null, users).findViewById(R.id.checkBox_item).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        yes();
        Dialog done = awaitMessage();
        assertEquals("PLAN UPDATED", text(done.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("0", server.store.first("users", "emp_id", "102").getString("in_plan"));
        assertEquals("1", server.store.first("users", "emp_id", "103").getString("in_plan"));
    }

    @Test
    public void userCountOfThePlanIsRaisedOncePaid() throws Exception {
        JSONObject current = plan(-10, 20, 3, "2", "1", "60", "212.40");
        StandIn.signIn("101");
        Subscription_Plan_Update_User_Count screen = Robolectric.buildActivity(Subscription_Plan_Update_User_Count.class).setup().get();
        StandIn.await(() -> text(screen, R.id.txt_currentplan_user).equals("Current Subscribed User-3"));
        screen.findViewById(R.id.imageButtonplus).performClick();
        // One tap of plus moves the selection from the current three users to five.
        assertEquals("Selected User-5", text(screen, R.id.selected_user));
        screen.findViewById(R.id.btnSave).performClick();
        yes();
        Subscription_Plan_Calculation_For_Update_User_Count payment = Robolectric.buildActivity(
                Subscription_Plan_Calculation_For_Update_User_Count.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The payment screen charges for the two added users, 5 minus 3.
        assertEquals("2", text(payment, R.id.txtNumberUser));
        PaytmPayment.setPaidForTesting(true);
        payment.findViewById(R.id.btnBuy).performClick();
        Dialog done = awaitMessage();
        assertEquals("Payment received. Your plan now has 5 users.", text(done.getWindow().getDecorView(), R.id.txt_msg));
        assertEquals("5", current.getString("number_of_employee"));
        JSONObject paid = server.store.first("subscription_payments", "sub_id", current.getString("id"));
        assertEquals("2", paid.getString("users_added"));
        // Worked numbers: 212.40 / 3 = 70.80 per user for the thirty-day plan, so twenty days left
        // cost 47.20 per user, and two users give 94.40.
        assertEquals("94.40", paid.getString("amount"));
    }
}
