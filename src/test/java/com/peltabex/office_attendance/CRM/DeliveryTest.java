/*
 * Robolectric checks of the delivery tab, the order list screen and order tracking, run on a tall
 * emulated screen through a CrmWork harness for employee 102. Each check opens the customer tab
 * activity with a customer id and a back status, drives views by clicks and typed text, and waits
 * for the asynchronous loads and requests to finish. It then compares the visible text and toasts
 * with the rows the harness server keeps in its store. choose picks an order from a JRSpinner's
 * dialog list by index, and deliveryTab gives the delivery fragment only after its order list has
 * loaded.
 */
package com.peltabex.office_attendance.CRM;

import static com.peltabex.office_attendance.CRM.CrmWork.next;
import static com.peltabex.office_attendance.CRM.CrmWork.rows;
import static com.peltabex.office_attendance.CRM.CrmWork.tab;
import static com.peltabex.office_attendance.CRM.CrmWork.text;
import static com.peltabex.office_attendance.CRM.CrmWork.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.model_classes.OrderStatusItem;

import org.json.JSONObject;
import standin.Store;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jrizani.jrspinner.JRSpinner;

/**
 * Delivering ordered products at the customer (the Delivery tab and the order list beside it) and
 * tracking an order's stages. Sharma Kirana (811) has order 7001 pending (rice 5 at 5% off, flour
 * 4, oil 1 at Rs 75 off) and order 7002 half delivered; Verma Traders (812) has order 7003
 * delivered.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every line of the lists is laid out
@Config(qualifiers = "w411dp-h1400dp")
public class DeliveryTest {
    /**
     * Built again before every check; the helpers and assertions share it to open screens, count
     * the requests sent by name and read the server's stored rows.
     */
    private CrmWork phone;

    @Before
    public void setUp() {
        // Employee 102 is the one logged in; the customers opened below (811 and 812) belong to
        // that employee.
        phone = new CrmWork("102");
    }

    /** Opens the spinner's list and taps the entry of this order. */
    private static void choose(JRSpinner spinner, List<OrderStatusItem> orders, String orderId) {
        // -1 means no match. The loop keeps the last matching index, so if an id appears twice the
        // later entry is tapped.
        int position = -1;
        for (int i = 0; i < orders.size(); i++) if (orders.get(i).getOrderId().equals(orderId)) position = i;
        // Fails with the missing order id in the message, instead of clicking index -1 in the
        // dialog.
        assertTrue("order " + orderId + " is not listed", position >= 0);
        // Tapping the JRSpinner shows its choices as an alert dialog, and the latest alert dialog
        // is taken to be that one.
        spinner.performClick();
        // The dialog's item index has to equal the index in orders, so the list passed in must be
        // the one that fills this spinner.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        // Runs the main looper's queued work, so the selection listener and anything it posts have
        // run before the caller reads the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CrmOrderDeliveryFragment deliveryTab(CRM_Tab_Activity_For_Employee tabs) {
        CrmOrderDeliveryFragment delivery = tab(tabs, CrmOrderDeliveryFragment.class);
        // The spinner's orders arrive asynchronously; waiting for two or more means both open
        // orders of customer 811 (7001 and 7002) can be chosen.
        StandIn.await(() -> delivery.orders.size() >= 2);
        return delivery;
    }

    @Test
    public void orderedProductsAreDeliveredInPartsUntilTheOrderIsComplete() {
        // Back status "OD" makes the activity open on the Delivery page rather than the first tab.
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "OD");
        // Delivery is index 3 of the pager here.
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        CrmOrderDeliveryFragment delivery = deliveryTab(tabs);
        View page = delivery.getView();
        choose(delivery.orderSpinner, delivery.orders, "7001");
        // Waits until three item lines are laid out. The deliver quantity of the rice line
        // defaults to everything still owed, the 5 bags.
        RecyclerView lines = rows(page, R.id.recyclerViewForItemList, 3);
        assertEquals("Basmati Rice 5 kg(Sunrise Foods)", text(lines.getChildAt(0), R.id.txt_itemname));
        assertEquals("5", text(lines.getChildAt(0), R.id.txt_deliver_qty));
        // Rice works out at 570 a bag after its 5% off, so the 5 bags make 2850; the flour and oil
        // lines make up the other 1900, giving 4750.
        assertEquals("Total Amount :Rs.4750.00", text(page, R.id.txttotal));

        // three of the five bags of rice now, all of the rest
        ((EditText) lines.getChildAt(0).findViewById(R.id.txt_deliver_qty)).setText("3");
        // The total follows the typed quantity at once: 3 × 570 = 1710, plus the unchanged 1900,
        // gives 3610.
        assertEquals("Total Amount :Rs.3610.00", text(page, R.id.txttotal));
        page.findViewById(R.id.btnSave).performClick();
        // The save request is asynchronous, so the toast naming the partial delivery and its
        // amount is awaited.
        StandIn.await(() -> "Delivery saved, order partly delivered (Rs 3610.00)".equals(ShadowToast.getTextOfLatestToast()));
        // The order row is read once here and its status is checked again after the second save.
        JSONObject order = phone.server.store.first("orders", "id", "7001");
        // "H" is the status of an order that still has products to deliver; 7001 still owes 2 bags
        // of rice.
        assertEquals("H", order.optString("order_status"));
        // Item 7101 is the rice line, where 3 of the 5 bags were delivered.
        assertEquals("3", phone.server.store.first("order_items", "id", "7101").optString("delivered_qty"));
        // Item 7102 keeps its default quantity, so all 4 that were ordered are delivered.
        assertEquals("4", phone.server.store.first("order_items", "id", "7102").optString("delivered_qty"));

        // the list is read again: the rest of the rice
        RecyclerView shown = page.findViewById(R.id.recyclerViewForItemList);
        // The save sets off a second request for the delivery order list. The spinner is refilled
        // and the item list's adapter is cleared, so the order has to be chosen again before its
        // lines show.
        StandIn.await(() -> phone.sent("getorderlistfordelivery") == 2 && delivery.orders.size() >= 2
                && shown.getAdapter() == null);
        choose(delivery.orderSpinner, delivery.orders, "7001");
        lines = rows(page, R.id.recyclerViewForItemList, 3);
        // txt_qty shows what is still owed: 5 ordered less 3 delivered leaves 2.
        assertEquals("2", text(lines.getChildAt(0), R.id.txt_qty));
        // A line that is already fully delivered has its quantity field disabled, so it cannot be
        // delivered twice.
        assertFalse(lines.getChildAt(1).findViewById(R.id.txt_deliver_qty).isEnabled());
        page.findViewById(R.id.btnSave).performClick();
        // 2 × 570 = 1140. With nothing left owing, the toast says delivered instead of partly
        // delivered.
        StandIn.await(() -> "Order delivered (Rs 1140.00)".equals(ShadowToast.getTextOfLatestToast()));
        // "D" marks the order as fully delivered.
        assertEquals("D", order.optString("order_status"));
        // The final delivery sets dispatch_date to a timestamp that starts with today's date.
        assertTrue(order.optString("dispatch_date").startsWith(standin.Store.today()));
        // the reloaded list no longer has the delivered order
        StandIn.await(() -> phone.sent("getorderlistfordelivery") == 3
                && delivery.orders.stream().noneMatch(left -> left.getOrderId().equals("7001")));
    }

    @Test
    public void moreThanIsLeftToDeliverIsRefused() {
        CrmOrderDeliveryFragment delivery = deliveryTab(phone.openTabs("811", "OD"));
        View page = delivery.getView();
        // Order 7002 has one line left, with 12 still to deliver.
        choose(delivery.orderSpinner, delivery.orders, "7002");
        RecyclerView lines = rows(page, R.id.recyclerViewForItemList, 1);
        assertEquals("12", text(lines.getChildAt(0), R.id.txt_qty));
        EditText deliver = lines.getChildAt(0).findViewById(R.id.txt_deliver_qty);
        deliver.setText("20");
        // Typing more than is owed is rejected on the spot with this toast.
        assertEquals("Delivery quantity should be smaller than or equals to actual quantity", ShadowToast.getTextOfLatestToast());
        // The rejected entry is reset to 0 rather than left at 20.
        assertEquals("0", deliver.getText().toString());
        page.findViewById(R.id.btnSave).performClick();
        // With every deliver quantity at 0, Save refuses, and no updateorderdelivery request is
        // ever sent.
        assertEquals("Enter delivery quantity", ShadowToast.getTextOfLatestToast());
        assertEquals(0, phone.sent("updateorderdelivery"));
    }

    @Test
    public void theOrderListShowsWhatIsOrderedAndDelivered() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "OD");
        CrmOrderDeliveryFragment delivery = deliveryTab(tabs);
        // The button is found by its visible text; it opens the order list activity for this
        // customer.
        withText(delivery.getView(), "Orders").performClick();
        CRM_Order_Delivery screen = next(tabs, CRM_Order_Delivery.class);
        ListView list = screen.findViewById(R.id.listViewForOrders);
        // Waits until the list's adapter holds at least the two open orders.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // -1 until a row matches. The trailing space in "Order 7002 " stops a longer id that
        // starts with the same digits from matching.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith("Order 7002 ")) position = i;
        }
        // The row text carries the order's delivery stage, here a partial one.
        assertTrue(String.valueOf(list.getAdapter().getItem(position)).contains("Partly delivered"));
        // Clicking a row opens an androidx AlertDialog that lists the order's products; the wait
        // needs both that type and that it is showing.
        list.performItemClick(null, position, position);
        StandIn.await(() -> ShadowAlertDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowAlertDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog lines = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // One block per product: the name with its maker in brackets, then the ordered and
        // delivered counts on a second line.
        assertEquals("Mango Drink 1 l (Everfresh Beverages)\nOrdered 24, delivered 12",
                ((android.widget.TextView) lines.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Opens the tab activity with an empty back status, taps the button whose text is "Track", and
     * waits for at least one order id in the tracking screen's list.
     */
    private CRM_Order_Tracking tracking(String custId) {
        // An empty back status leaves the pager on its first page.
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs(custId, "");
        withText(tabs.getWindow().getDecorView(), "Track").performClick();
        CRM_Order_Tracking tracking = next(tabs, CRM_Order_Tracking.class);
        StandIn.await(() -> tracking.Orderlist.size() >= 1);
        return tracking;
    }

    /** The seed's order dates are relative to today; the screen shows them as dd-MM-yyyy. */
    private static String day(int offset) {
        // Store dates are yyyy-MM-dd text, so characters 8-9, 5-6 and 0-3 are the day, month and
        // year, put back together as dd-MM-yyyy.
        String date = Store.addDays(Store.today(), offset);
        return date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4);
    }

    @Test
    public void trackingShowsTheStagesAnOrderHasReached() {
        // Customer 812's order 7003 is delivered, so every stage it reached carries a time.
        CRM_Order_Tracking delivered = tracking("812");
        View page = delivered.getWindow().getDecorView();
        choose(delivered.findViewById(R.id.spinForOrderId), delivered.Orderlist, "7003");
        // The cart and placed stages fall 14 days back, 15 minutes apart; processing and delivery
        // share a single time 11 days back.
        assertEquals(day(-14) + " 10:00:00", text(page, R.id.textView_cart_detailsDate));
        assertEquals(day(-14) + " 10:15:00", text(page, R.id.textView_Order_PlacedDetailsDate));
        assertEquals(day(-11) + " 15:30:00", text(page, R.id.textView_Order_ProcessDate));
        assertEquals(day(-11) + " 15:30:00", text(page, R.id.textview_Order_DeliveredDate));

        // an order still pending has reached the cart and placed stages only
        CRM_Order_Tracking pending = tracking("811");
        // A second tracking screen is opened for customer 811, and its own decor view is read.
        page = pending.getWindow().getDecorView();
        choose(pending.findViewById(R.id.spinForOrderId), pending.Orderlist, "7001");
        // Order 7001 was placed 6 days back.
        assertEquals(day(-6) + " 11:20:00", text(page, R.id.textView_Order_PlacedDetailsDate));
        // A stage the order has not reached shows empty text rather than a date.
        assertEquals("", text(page, R.id.textView_Order_ProcessDate));
        assertEquals("", text(page, R.id.textview_Order_DeliveredDate));
    }
}
