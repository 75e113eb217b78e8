/*
 * Robolectric tests of the CRM reports as manager 101 opens them. Each test fills the store's
 * orders and crm_targets tables, builds a report, and reads its rows after forcing a RecyclerView
 * layout. Helpers count the server's requests by path suffix, which lets a test prove a screen
 * sent nothing. Some tests check figures: achieved, balance and daily average per officer, an SR's
 * orders of a month, and the dispatch-due list. The last three reports are checked only for a
 * non-cancelable progress dialog that stays up while no request for their data is ever sent.
 */
package com.peltabex.office_attendance.CRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.StandInServer;
import standin.Store;

/**
 * The CRM reports as the signed-in manager (Asha, 101) opens them: the officers' monthly targets
 * with the drill-down, an SR's orders of the month, the urgent-dispatch list, and the three reports
 * whose blanked strings stop their loads before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmReportsTest {
    private StandInServer server;
    /**
     * Both dates are in the store's "yyyy-MM-dd" form, so substrings of them give the year, month
     * and day that the screens send and show.
     */
    private final String today = Store.today();
    /**
     * The first 8 characters keep "yyyy-MM-"; adding "01" gives the first of this month, and one
     * day back from that is the last day of the previous month, whatever today's day is.
     */
    private final String lastMonth = Store.addDays(Store.today().substring(0, 8) + "01", -1);

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn("101");
        // the reports' figures come from these orders, targets and customers only
        for (String table : new String[]{"orders", "order_items", "crm_targets", "visits"}) server.store.delete(table);
        // Three customers of office 1, all created by employee 102, whose names and mobiles the
        // order rows below refer to by id.
        customer("9001", "Anand Stores", "9811100001");
        customer("9002", "Bharat Traders", "9811100002");
        customer("9003", "City Mart", "9811100003");
    }

    // ---- helpers ----

    private void customer(String id, String name, String mobile) throws Exception {
        server.store.insert("customers", new JSONObject().put("id", id).put("office_id", "1").put("name", name)
                .put("mobile", mobile).put("photo", "").put("created_by", "102"));
    }

    private void order(String id, String empId, String custId, String date, String amount, String status, String dispatch)
            throws Exception {
        // The id also serves as order_id; created_at is fixed at 11:30 on the order date, and
        // dispatch_date stays empty unless a test sets it.
        server.store.insert("orders", new JSONObject().put("id", id).put("order_id", id).put("emp_id", empId)
                .put("cust_id", custId).put("created_at", date + " 11:30:00").put("order_date", date).put("amount", amount)
                .put("order_status", status).put("expected_dispatch_date", dispatch).put("dispatch_date", ""));
    }

    private void target(String empId, String month, String amount) throws Exception {
        // Callers pass a full date as the month, so a target set with today counts for the current
        // month.
        server.store.insert("crm_targets", new JSONObject().put("emp_id", empId).put("month", month).put("target", amount));
    }

    private JSONObject user(String empId) {
        return server.store.first("users", "emp_id", empId);
    }

    private static int rows(RecyclerView list) {
        // Returns 0 while no adapter is set, so awaits can poll before the screen has built its
        // list.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // A detached RecyclerView has no view holders until it is measured and laid out; the 480
        // by 4000 pixel frame gives room for every row these tests show, because an unlaid or
        // offscreen position would return null and throw below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private long requests(String path) {
        // Matching by suffix ignores the base URL, and the counts compared before and after
        // settle() show whether a screen sent anything.
        return server.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    private StandInServer.Request last(String path) {
        StandInServer.Request found = null;
        // Keeps overwriting, so the result is the latest matching request, or null when none was
        // sent.
        for (StandInServer.Request r : server.requests()) if (r.path.endsWith(path)) found = r;
        return found;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen run a while: long enough for a request that was sent to be answered. */
    private static void settle() {
        // Ten rounds move the looper clock 1 second in all and sleep about 300 ms of real time, so
        // work on other threads can answer and post its result back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The wait dialog that a blanked colour string leaves up: shown, and the user can't close it. */
    private static void assertStuckWaitDialog() {
        // Only the latest dialog counts: it must be a ProgressDialog, still showing, that a back
        // press or an outside tap cannot close.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    private static int daysLeftThisMonth() {
        Calendar now = Calendar.getInstance();
        // Counts today as a day left: on the 21st of a 30-day month, 30 - 21 + 1 = 10.
        return now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) + 1;
    }

    // ---- job 1: officers' targets by month, with the drill-down ----

    @Test
    public void officerTargetsByMonthWithTheChildDrillDown() throws Exception {
        // Kiran, an SR, works under Ravi: his orders count for Ravi too
        server.store.insert("users", new JSONObject().put("emp_id", "104").put("user_id", "504").put("fname", "Kiran")
                .put("lname", "Rao").put("mobile_one", "9876500004").put("office_id", "1").put("designation_id", "16")
                .put("designation_name", "Sales Representative").put("reporting_manager", "102").put("status", "approved"));
        // Targets: 40000 for 102 and 50000 for 103. Orders this month: 12000 by 102, 8000 by 104
        // under 102, and 20000 plus a cancelled 3000 by 103, along with 5000 by 102 last month.
        target("102", today, "40000");
        target("103", today, "50000");
        order("9101", "102", "9001", today, "12000", "P", Store.addDays(today, 2));
        order("9102", "104", "9002", today, "8000", "D", today);
        order("9103", "103", "9003", today, "20000", "P", Store.addDays(today, 1));
        order("9104", "103", "9003", today, "3000", "C", today); // cancelled
        order("9105", "102", "9001", lastMonth, "5000", "D", lastMonth);

        CRM_Officer_Level_Wise_Report report = Robolectric.buildActivity(CRM_Officer_Level_Wise_Report.class).setup().get();
        RecyclerView list = report.findViewById(R.id.recyclerViewForItemList);
        // Two rows, 102 and 103, report to 101; 104 reports to 102, so he gets no row of his own.
        StandIn.await(() -> rows(list) == 2);
        assertEquals("Parent User-Asha Verma", ((TextView) report.findViewById(R.id.txt_design_name)).getText().toString());
        View ravi = row(list, 0);
        assertEquals("Ravi Kumar (Field Officer)", text(ravi, R.id.txt_name));
        assertEquals("Rs.40000", text(ravi, R.id.txt_target));
        // 12000 + 8000 = 20000, so orders by 102's report count toward 102; last month's 5000 does
        // not count.
        assertEquals("Rs.20000", text(ravi, R.id.txt_tilldatetarget));
        assertEquals("Rs.20000", text(ravi, R.id.txt_balance));
        // The average is the balance spread over the days left, rounded up: with 10 days left,
        // 20000 / 10 = Rs.2000.
        assertEquals("Rs." + (int) Math.ceil(20000.0 / daysLeftThisMonth()), text(ravi, R.id.txt_avg));
        View meena = row(list, 1);
        assertEquals("Rs.50000", text(meena, R.id.txt_target));
        // 103's cancelled 3000 is left out, so she has 20000 achieved and 50000 - 20000 = 30000
        // still to go.
        assertEquals("Rs.20000", text(meena, R.id.txt_tilldatetarget));
        assertEquals("Rs.30000", text(meena, R.id.txt_balance));

        // Meena has nobody under her
        meena.findViewById(R.id.Linear_Main).performClick();
        // With nobody reporting to 103, the click shows this toast and starts no activity.
        StandIn.await(() -> "Child User Not Available".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(report).getNextStartedActivity());

        // Ravi has: his team's report opens, and stops at its blanked strings before asking for it
        ravi.findViewById(R.id.Linear_Main).performClick();
        // A click on 102's row first asks getmychilddetails with parent_id 102, then starts the
        // child report; the test waits for both.
        StandIn.await(() -> "102".equals(last("getmychilddetails").p("parent_id")) && shadowOf(report).peekNextStartedActivity() != null);
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(CRM_Officer_Level_Wise_Child_Report.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("ChildEmp_Id"));
        // Counted before the child screen is built, so the unchanged count after settle() shows
        // that the child report sent no request of its own.
        long asked = requests("getmychilddetails");
        CRM_Officer_Level_Wise_Child_Report child = Robolectric.buildActivity(CRM_Officer_Level_Wise_Child_Report.class, next)
                .setup().get();
        assertEquals("Parent User-Ravi Kumar", ((TextView) child.findViewById(R.id.txt_design_name)).getText().toString());
        assertStuckWaitDialog();
        settle();
        assertEquals(asked, requests("getmychilddetails"));

        // last month: no targets were set, Ravi's own order of then is achieved
        report.Goto_Date_Filter(report.findViewById(R.id.txtForSelectedDate));
        // Idling lets the date filter show its MonthYearPickerDialog, so the fragment can be found
        // by its tag.
        idle();
        MonthYearPickerDialog picker = (MonthYearPickerDialog) report.getSupportFragmentManager()
                .findFragmentByTag("MonthYearPickerDialog");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(Integer.parseInt(lastMonth.substring(5, 7)));
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(Integer.parseInt(lastMonth.substring(0, 4)));
        // Confirming the picked month reloads the list; the awaited "Rs.0" target tells the new
        // month's rows apart from the old ones.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> rows(list) == 2 && text(row(list, 0), R.id.txt_target).equals("Rs.0"));
        // The month is sent as the two digits taken from the date, for example "03" rather than
        // "3".
        assertEquals(lastMonth.substring(5, 7), last("getmychilddetails").p("month"));
        assertEquals("Rs.5000", text(row(list, 0), R.id.txt_tilldatetarget));
        // With no target set and 5000 achieved, the balance shows Rs.0 and does not go negative.
        assertEquals("Rs.0", text(row(list, 0), R.id.txt_balance));
        // 103 had no orders last month.
        assertEquals("Rs.0", text(row(list, 1), R.id.txt_tilldatetarget));
    }

    // ---- job 2: an SR's orders of the month ----

    @Test
    public void srOrdersOfTheMonthFromTheOfficerReport() throws Exception {
        // Designation 16 makes 103 an SR, so her row opens her orders instead of a child report.
        user("103").put("designation_id", "16").put("designation_name", "Sales Representative");
        // Only 9201 and 9202 are this month's orders by 103; 9203 falls in another month and 9204
        // belongs to someone else, so both must stay off the list.
        order("9201", "103", "9001", today, "12500", "P", Store.addDays(today, 2));
        order("9202", "103", "9002", today, "7500.5", "D", today);
        server.store.first("orders", "id", "9202").put("dispatch_date", today + " 10:05:00");
        order("9203", "103", "9003", lastMonth, "4000", "D", lastMonth); // another month
        order("9204", "102", "9003", today, "6000", "P", today); // someone else's

        CRM_Officer_Level_Wise_Report report = Robolectric.buildActivity(CRM_Officer_Level_Wise_Report.class).setup().get();
        RecyclerView officers = report.findViewById(R.id.recyclerViewForItemList);
        StandIn.await(() -> rows(officers) == 2);
        long asked = requests("getmychilddetails");
        row(officers, 1).findViewById(R.id.Linear_Main).performClick();
        // an SR's row opens his orders at once
        assertEquals(asked, requests("getmychilddetails"));
        CRM_Order_Detail_Report_For_SR_Level orders = open(report, CRM_Order_Detail_Report_For_SR_Level.class);
        RecyclerView list = orders.findViewById(R.id.recyclerViewForItemList);
        // Two rows confirm the month filter and the employee filter together.
        StandIn.await(() -> rows(list) == 2);
        assertEquals("Meena Joshi", ((TextView) orders.findViewById(R.id.txt_design_name)).getText().toString());
        StandInServer.Request sent = last("getorderdetailreportforsrlevel");
        assertEquals("103", sent.p("empid"));
        // The request carries 103 as empid and this month's two digits.
        assertEquals(today.substring(5, 7), sent.p("month"));
        String[] names = {text(row(list, 0), R.id.txt_custname), text(row(list, 1), R.id.txt_custname)};
        // Sorted because the test does not rely on the order of the rows.
        java.util.Arrays.sort(names);
        assertEquals("Anand Stores", names[0]);
        assertEquals("Bharat Traders", names[1]);
        // Picks the row for order 9202 wherever it lands, so its amount and dispatch time can be
        // checked.
        View delivered = text(row(list, 0), R.id.txt_order).equals("9202") ? row(list, 0) : row(list, 1);
        // An amount stored as "7500.5" is shown with two decimals.
        assertEquals("Rs.7500.50", text(delivered, R.id.txt_amt));
        assertEquals("9811100002", text(delivered, R.id.txt_custmobile));
        String day = today.substring(8, 10) + "-" + today.substring(5, 7) + "-" + today.substring(0, 4);
        // The dispatch time shows the date as day-month-year, with the time of day kept as stored.
        assertEquals(day + " 10:05:00", text(delivered, R.id.txt_dispatchdate));
    }

    // ---- job 6: orders due for dispatch ----

    @Test
    public void urgentDispatchListShowsTheTeamsUndeliveredOrders() throws Exception {
        // Due list: 9301 pending and 9302 in state H are both due soon; 9303 is delivered and 9304
        // is due in 9 days, so only the first two should appear.
        order("9301", "102", "9001", today, "4000", "P", Store.addDays(today, 1));
        order("9302", "103", "9002", today, "2500", "H", Store.addDays(today, 3));
        order("9303", "102", "9003", today, "6000", "D", Store.addDays(today, 1)); // delivered
        order("9304", "102", "9003", today, "1500", "P", Store.addDays(today, 9)); // not due yet

        CRM_Expected_Dispatch_Date_List screen = Robolectric.buildActivity(CRM_Expected_Dispatch_Date_List.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewForItemList);
        StandIn.await(() -> rows(list) == 2);
        // The list is asked for with the signed-in manager's id.
        assertEquals("101", last("getorderexpecteddispatchdatelist").p("empid"));
        View pending = row(list, 0);
        assertEquals("Anand Stores", text(pending, R.id.txt_custname));
        assertEquals("9811100001", text(pending, R.id.txt_custmobile));
        assertEquals("9301", text(pending, R.id.txt_order));
        // The status image is visible for the pending order and invisible for the one in state H.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.img_status).getVisibility());
        View partly = row(list, 1);
        assertEquals("Bharat Traders", text(partly, R.id.txt_custname));
        assertEquals(View.INVISIBLE, partly.findViewById(R.id.img_status).getVisibility());

        // only a pending order opens its customer's workspace
        partly.findViewById(R.id.Relative_Img).performClick();
        // Tapping the H order's image starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        pending.findViewById(R.id.Relative_Img).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CRM_Tab_Activity_For_Employee.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("Cust_Id"));
        // The pending order opens its customer's workspace with Back_Status "OD", the value that
        // CrmWork's openTabs says picks the delivery tab.
        assertEquals("OD", next.getStringExtra("Back_Status"));
    }

    @Test
    public void anAfternoonOrderShowsItsTimeOnTheDispatchList() throws Exception {
        order("9305", "102", "9001", today, "4000", "P", Store.addDays(today, 1));
        // A created_at of 15:40 checks that the order date keeps its time of day on this list.
        server.store.first("orders", "id", "9305").put("created_at", today + " 15:40:00");
        CRM_Expected_Dispatch_Date_List screen = Robolectric.buildActivity(CRM_Expected_Dispatch_Date_List.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewForItemList);
        StandIn.await(() -> rows(list) == 1);
        String day = today.substring(8, 10) + "-" + today.substring(5, 7) + "-" + today.substring(0, 4);
        // The date is shown day-month-year with the 24-hour time kept as stored.
        assertEquals(day + " 15:40:00", text(row(list, 0), R.id.txt_orderdate));
    }

    // ---- jobs 3, 4 and 5: they stop at their blanked strings ----

    @Test
    public void orderReportStopsBeforeAskingForItsOrders() throws Exception {
        // An order exists for 101, so no request being sent below is not caused by missing data.
        order("9401", "101", "9001", today, "4000", "P", Store.addDays(today, 1));
        CRM_Order_Detail_Report report = Robolectric.buildActivity(CRM_Order_Detail_Report.class).setup().get();
        assertStuckWaitDialog();
        // a new date range tries again, and stops at the same place
        report.Goto_Date_Filter(report.findViewById(R.id.txtFromToDate));
        // Idling lets the date-range picker fragment be added before it is looked up by its tag.
        idle();
        SmoothDateRangePickerFragment picker = (SmoothDateRangePickerFragment) report.getFragmentManager()
                .findFragmentByTag("Datepickerdialog");
        ((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle();
        // After the new range and a settle, still no request has gone out, so the list stays empty
        // and the delete icon stays hidden.
        assertEquals(0, requests("getorderdetailreport"));
        assertEquals(0, rows(report.findViewById(R.id.recyclerViewForItemList)));
        assertEquals(View.GONE, report.findViewById(R.id.img_delete_order).getVisibility());
    }

    @Test
    public void productCountReportStopsBeforeAskingForTheCalls() {
        Robolectric.buildActivity(CRM_Officer_Level_Product_Count_Wise_Report.class).setup();
        // The dialog is up right after setup, and a full settle still sends no product-wise
        // request.
        assertStuckWaitDialog();
        settle();
        assertEquals(0, requests("getproductwiseofficerreport"));
    }

    @Test
    public void sampleAndGiftReportStopsBeforeAskingForEither() {
        CRM_Sample_Gift_Detail_Report report = Robolectric.buildActivity(CRM_Sample_Gift_Detail_Report.class).setup().get();
        assertStuckWaitDialog();
        // The gift/sample switch still swaps the visible cards while the dialog stays up.
        report.findViewById(R.id.radio_gift).performClick();
        idle();
        assertEquals(View.VISIBLE, report.findViewById(R.id.MainCard_Gift).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.MainCard_Sample).getVisibility());
        settle();
        // Neither the sample request nor the gift request is ever sent, before or after the
        // switch.
        assertEquals(0, requests("getsampledetail"));
        assertEquals(0, requests("getgiftdetail"));
    }
}
