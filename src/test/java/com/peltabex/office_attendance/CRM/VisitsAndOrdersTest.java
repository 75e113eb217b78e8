/*
 * Robolectric checks of a field employee's customer workspace: the module tabs, customer search, a
 * visit with a gift and samples, filling the cart, a visit-only entry, reviewing and placing an
 * order, and cash and cheque collections. A Geocoder shadow answers every reverse lookup with one
 * fixed address line, and fixAtShop broadcasts a location fix, which a visit needs before it can
 * be saved. Small helpers act on views and then idle the main looper, and products and order lead
 * a check to the product screen and fill its rows. Each check then waits for the asynchronous
 * requests and compares toasts, views and the server store's rows.
 */
package com.peltabex.office_attendance.CRM;

import static com.peltabex.office_attendance.CRM.CrmWork.next;
import static com.peltabex.office_attendance.CRM.CrmWork.rows;
import static com.peltabex.office_attendance.CRM.CrmWork.tab;
import static com.peltabex.office_attendance.CRM.CrmWork.takePhoto;
import static com.peltabex.office_attendance.CRM.CrmWork.text;
import static com.peltabex.office_attendance.CRM.CrmWork.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.Store;

/**
 * The customer workspace of a field employee (Ravi, 102, whose customers are Sharma Kirana,
 * Verma Traders and Janpath Stores): its module tabs and customer search, visits with gifts and
 * samples, taking an order into the cart, a visit-only entry, placing the order and collections.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every line of the lists is laid out
@Config(shadows = VisitsAndOrdersTest.PhoneGeocoder.class, qualifiers = "w411dp-h1400dp")
public class VisitsAndOrdersTest {
    /**
     * Built again before every check; shared by the helpers for opening screens, counting and
     * inspecting requests, and reading stored rows.
     */
    private CrmWork phone;

    /** The phone's geocoder knows the street at the shop (Robolectric's own knows no address). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so app code that checks for one goes on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Janpath, New Delhi");
            address.setLatitude(lat);
            address.setLongitude(lng);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        phone = new CrmWork("102");
    }

    /**
     * Titles are read in tab order. String.valueOf turns a null title into "null" rather than
     * throwing.
     */
    private static List<String> tabTitles(CRM_Tab_Activity_For_Employee tabs) {
        TabLayout layout = tabs.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) titles.add(String.valueOf(layout.getTabAt(i).getText()));
        return titles;
    }

    /** The location service's broadcast of a fix at the shop. */
    private void fixAtShop() {
        // The action and the lat and lng extras have to match what the tab activity's
        // locationReceiver listens for; idling delivers the broadcast.
        phone.app.sendBroadcast(new Intent("Update_Location_API").putExtra("lat", CrmWork.SHOP_LAT).putExtra("lng", CrmWork.SHOP_LNG));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps In. Its clock re-posts itself with no delay, which Robolectric's looper would run
     * without end, so the clock is stopped at once (its text is not checked).
     */
    private static void tapIn(CustomerVisitFragment visit) {
        visit.getView().findViewById(R.id.btn_in).performClick();
        // Removing the posted tick stops the self-reposting clock, so later looper idles can
        // return.
        visit.timerHandler.removeCallbacks(visit.timerTick);
    }

    private static void pick(Spinner spinner, int position) {
        // setSelection posts the selection callback, and idling runs it before the caller reads
        // the result.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Idling lets any work posted by the text change run, such as totals that are worked out
        // again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        // Takes the newest dialog as the confirmation, so it must be called straight after the tap
        // that opens one; anything other than an androidx AlertDialog fails the cast.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Take Order tab: taps the company and gets its product screen with the products listed. */
    private CRM_Item_Add_to_Cart products(CRM_Tab_Activity_For_Employee tabs, int company, int count) {
        CompanyListFragment companies = tab(tabs, CompanyListFragment.class);
        // The company list has to show two companies; company is the row index in that list (0 or
        // 1 in these checks).
        RecyclerView list = rows(companies.getView(), R.id.recyclerViewForCompanyList, 2);
        list.getChildAt(company).findViewById(R.id.txtCompanyNameName).performClick();
        CRM_Item_Add_to_Cart screen = next(tabs, CRM_Item_Add_to_Cart.class);
        // the companies' products come in with the spinner's companies (the list may still show the last screen's)
        StandIn.await(() -> ((Spinner) screen.findViewById(R.id.spinnercompany)).getAdapter() != null);
        // count is how many products the chosen company lists, 3 for the first and 2 for the
        // second, and the call waits until that many rows are laid out.
        rows(screen.getWindow().getDecorView(), R.id.recyclerViewForItemList, count);
        return screen;
    }

    /** Types a quantity (and a discount) into a product row. */
    private static void order(CRM_Item_Add_to_Cart screen, int row, String qty, String discount) {
        // row is a laid-out child index, which matches the product's position only because the
        // tall screen lays out every row.
        View line = ((RecyclerView) screen.findViewById(R.id.recyclerViewForItemList)).getChildAt(row);
        type(line, R.id.txt_qntty, qty);
        // A null discount leaves the discount field untouched.
        if (discount != null) type(line, R.id.txt_discount, discount);
    }

    @Test
    public void tabsAreTheOfficesModulesAndTheCustomerIsPickedFromASearchableList() {
        // Deleting module 3 for office 1 drops the Collection tab, as the four fixed tabs checked
        // below show.
        phone.server.store.delete("crm_modules", "office_id", "1", "module_id", "3");
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "");
        assertEquals(List.of("Visits", "Take Order", "Delivery"), tabTitles(tabs));
        // The header shows the customer's name with the phone number in brackets.
        assertEquals("Sharma Kirana (9876512001)", text(tabs.getWindow().getDecorView(), R.id.txt_custname));
        // the visit count is asked for on creation and again on resume
        StandIn.await(() -> phone.sent("getorderlist") == 2);

        // The search menu item puts a CustomerPickerFragment into the container.
        shadowOf(tabs).clickMenuItem(R.id.searchCustomer);
        shadowOf(Looper.getMainLooper()).idle();
        CustomerPickerFragment search = (CustomerPickerFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = rows(search.getView(), R.id.recyclerViewForCustomersName, 3);
        // Before any query the list holds all three of the employee's customers.
        assertEquals("Janpath Stores", text(list.getChildAt(0), R.id.title));
        ((SearchView) search.getView().findViewById(R.id.search)).setQuery("verma", false);
        // The lower-case query "verma" still finds Verma Traders, so the match ignores case; the
        // query is not submitted.
        list = rows(search.getView(), R.id.recyclerViewForCustomersName, 1);
        assertEquals("9876512002", text(list.getChildAt(0), R.id.subtitle));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the row sets the static customerId to 812, shows the name bar and removes the
        // picker from the container.
        assertEquals("812", CRM_Tab_Activity_For_Employee.customerId);
        assertEquals("Verma Traders", text(tabs.getWindow().getDecorView(), R.id.txtCustomerName));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.lnrForCustomerName).getVisibility());
        assertEquals(null, tabs.getSupportFragmentManager().findFragmentById(R.id.container));

        // after a pause and a resume the screen listens for locations once
        phone.tabsController.pause().resume();
        // Exactly one registration of locationReceiver shows that the pause unregistered it before
        // the resume registered it again.
        assertEquals(1, shadowOf(phone.app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver == tabs.locationReceiver).count());
    }

    @Test
    public void withoutModulesForTheOfficeTheFixedTabsShow() {
        // With no module rows at all for office 1, the activity falls back to its four fixed tabs.
        phone.server.store.delete("crm_modules", "office_id", "1");
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "");
        assertEquals(List.of("Visits", "Take Order", "Collection", "Delivery"), tabTitles(tabs));
    }

    @Test
    public void visitIsRecordedWithTimesPurposeStatusRatingPhotoAddressGiftAndSamples() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "");
        CustomerVisitFragment visit = tab(tabs, CustomerVisitFragment.class);
        View form = visit.getView();
        // The purpose and status lists load asynchronously, with 4 purposes and 3 statuses
        // expected.
        StandIn.await(() -> visit.purposes.size() == 4 && visit.statuses.size() == 3);
        // A location fix is needed before the visit can be saved, as the next check shows.
        fixAtShop();
        tapIn(visit);
        // Tapping In creates a server visit with an empty visit_out; exactly one open visit for
        // 811 is expected.
        StandIn.await(() -> phone.rowsOf("visits", "cust_id", "811", "visit_out", "").size() == 1);
        JSONObject opened = phone.rowsOf("visits", "cust_id", "811", "visit_out", "").get(0);
        // In stays disabled while the visit is open, so a second tap cannot open another visit.
        assertFalse(form.findViewById(R.id.btn_in).isEnabled());

        // a gift and two samples at this visit
        form.findViewById(R.id.fab_gift).performClick();
        // giftDialog is the fragment's field, set when the gift button is tapped.
        Dialog gift = visit.giftDialog;
        type(gift.getWindow().getDecorView(), R.id.edtGiftDeatil, "Diary 2027");
        gift.findViewById(R.id.save).performClick();
        StandIn.await(() -> "Gift saved for Sharma Kirana".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gift.isShowing());
        // The gift row points at the open visit through visit_id.
        assertEquals(opened.optString("id"), phone.rowsOf("gift_visits", "gift", "Diary 2027").get(0).optString("visit_id"));

        form.findViewById(R.id.fab_sample).performClick();
        Dialog samples = visit.sampleDialog;
        // The sample dialog loads 2 companies and 5 products before any row can be picked.
        StandIn.await(() -> visit.companies.size() == 2 && visit.products.size() == 5);
        samples.findViewById(R.id.imgViewForAddRow).performClick();
        samples.findViewById(R.id.fabAddRow).performClick();
        // Each of the two controls adds one sample row, so sampleContainer's children 0 and 1 are
        // the rows to fill.
        View first = visit.sampleContainer.getChildAt(0), second = visit.sampleContainer.getChildAt(1);
        // The first row takes the second company and its second product with quantity 6; the
        // second row keeps the default company and takes its third product with quantity 2.
        pick(first.findViewById(R.id.spnForCompanyName), 1);
        pick(first.findViewById(R.id.spnForItemName), 1);
        type(first, R.id.edtQuantity, "6");
        pick(second.findViewById(R.id.spnForItemName), 2);
        type(second, R.id.edtQuantity, "2");
        samples.findViewById(R.id.btnSave).performClick();
        StandIn.await(() -> "2 samples saved for Sharma Kirana".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, phone.rowsOf("sample_visits", "visit_id", opened.optString("id")).size());
        // The item ids show which product each spinner position chose: 65 with 6 and 63 with 2.
        assertEquals("6", phone.rowsOf("sample_visits", "visit_id", opened.optString("id"), "item_id", "65").get(0).optString("qty"));
        assertEquals("2", phone.rowsOf("sample_visits", "visit_id", opened.optString("id"), "item_id", "63").get(0).optString("qty"));

        // the visit's details, then Save
        ((MaterialSpinner) form.findViewById(R.id.spnVisitPurpose)).setSelectedIndex(2);
        ((MaterialSpinner) form.findViewById(R.id.spnCustomerStatus)).setSelectedIndex(2);
        ((AppCompatRatingBar) form.findViewById(R.id.ratingBarForVisit)).setRating(4);
        type(form, R.id.edtRemark, "Wants a new price list");
        form.findViewById(R.id.iv_camera).performClick();
        // The camera icon starts a capture, and takePhoto hands a picture back to the tab
        // activity.
        takePhoto(tabs);
        form.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the tab activity, which is what is awaited.
        StandIn.await(() -> tabs.isFinishing());

        assertEquals("Visit saved", ShadowToast.getTextOfLatestToast());
        JSONObject saved = phone.server.store.first("visits", "id", opened.optString("id"));
        // Index 2 in each MaterialSpinner becomes purpose id 3 and status id 3.
        assertEquals("3", saved.optString("purpose_id"));
        assertEquals("3", saved.optString("status_id"));
        // The rating is sent as float text, so 4 becomes "4.0".
        assertEquals("4.0", saved.optString("rating"));
        assertEquals("Wants a new price list", saved.optString("remark"));
        // The address comes from the Geocoder shadow, and the latitude from the broadcast fix.
        assertEquals("12 Janpath, New Delhi", saved.optString("address"));
        assertEquals(String.valueOf(CrmWork.SHOP_LAT), saved.optString("latitude"));
        // The photo's path is built from the visit's own id.
        assertTrue(saved.optString("photo").endsWith("/images/visit-" + saved.optString("id") + ".jpg"));
        // The chosen status is also copied onto the customer as cust_status.
        assertEquals("Follow up", phone.server.store.first("customers", "id", "811").optString("cust_status"));
    }

    @Test
    public void visitNeedsALocationAndCancelAfterInClosesIt() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("812", "");
        CustomerVisitFragment visit = tab(tabs, CustomerVisitFragment.class);
        View form = visit.getView();
        StandIn.await(() -> visit.purposes.size() == 4);
        form.findViewById(R.id.btnSave).performClick();
        // Without a location fix, Save is refused with this toast before any request is made.
        assertEquals("Refresh your location", ShadowToast.getTextOfLatestToast());
        // The count of submitnewvisitdetail requests proves nothing reached the server.
        assertEquals(0, phone.sent("submitnewvisitdetail"));

        fixAtShop();
        tapIn(visit);
        StandIn.await(() -> phone.rowsOf("visits", "cust_id", "812").size() == 1);
        // Cancel after In asks for confirmation, and yes closes the open visit and finishes the
        // activity.
        form.findViewById(R.id.btnCancel).performClick();
        yes();
        StandIn.await(() -> tabs.isFinishing());
        JSONObject closed = phone.rowsOf("visits", "cust_id", "812").get(0);
        // Both are timestamps in the same text format, so a string comparison orders them in time;
        // visit_out is not before visit_in.
        assertTrue(closed.optString("visit_out").compareTo(closed.optString("visit_in")) >= 0);
    }

    @Test
    public void anEmptyGiftAndASampleWithoutQuantityAreRefused() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "");
        CustomerVisitFragment visit = tab(tabs, CustomerVisitFragment.class);
        visit.getView().findViewById(R.id.fab_gift).performClick();
        Dialog gift = visit.giftDialog;
        // An empty gift detail is refused locally.
        gift.findViewById(R.id.save).performClick();
        assertEquals("Please enter gift detail", ShadowToast.getTextOfLatestToast());
        gift.findViewById(R.id.cancel).performClick();

        visit.getView().findViewById(R.id.fab_sample).performClick();
        Dialog samples = visit.sampleDialog;
        StandIn.await(() -> visit.products.size() == 5);
        // One empty row is added, and idling lets it be laid out.
        samples.findViewById(R.id.fabAddRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        samples.findViewById(R.id.btnSave).performClick();
        // Row numbers in the message count from 1.
        StandIn.await(() -> "Enter the quantity in row 1".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(samples.isShowing());
        // The refused save adds no row, so only the one sample row already stored remains.
        assertEquals(1, phone.rowsOf("sample_visits").size());
    }

    @Test
    public void productsGoIntoTheCartWithQuantitiesAndDiscounts() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "TO");
        // Back status "TO" opens the pager on Take Order, index 1.
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        CRM_Item_Add_to_Cart screen = products(tabs, 0, 3);
        assertEquals("Sunrise Foods", text(screen.getWindow().getDecorView(), R.id.txtCompanyNameName));
        order(screen, 0, "2", "10");
        order(screen, 2, "3", null);
        // Rice is 2 × 600 less 10% = 1080, and 3 of the third product at 175 make 525, giving
        // 1605.
        assertEquals("Total Amount :Rs.1605.00", text(screen.getWindow().getDecorView(), R.id.txttotal));
        pick(screen.findViewById(R.id.spinnercompany), 1);
        rows(screen.getWindow().getDecorView(), R.id.recyclerViewForItemList, 2);
        order(screen, 0, "4", null);
        // Switching company keeps the first company's quantities in the total: 4 × 80 = 320 brings
        // it to 1925.
        assertEquals("Total Amount :Rs.1925.00", text(screen.getWindow().getDecorView(), R.id.txttotal));

        screen.findViewById(R.id.btnAdd2Cart).performClick();
        // One cart row per product with a quantity: three lines across both companies.
        StandIn.await(() -> phone.rowsOf("cart_items", "cust_id", "811").size() == 3);
        assertEquals("Item Added to the Cart", ShadowToast.getTextOfLatestToast());
        // Adding to the cart closes the product screen.
        assertTrue(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject rice = phone.server.store.first("cart_items", "cust_id", "811", "item_id", "61");
        assertEquals("2", rice.optString("qty"));
        // 2 × 600 less 10% gives 1080.00 for rice (item 61).
        assertEquals("1080.00", rice.optString("amount"));
        // The drink (item 64) is 4 × 80 = 320.00.
        assertEquals("320.00", phone.server.store.first("cart_items", "cust_id", "811", "item_id", "64").optString("amount"));
        // the drink is sent under its own company, not the one the screen was opened for
        assertEquals(List.of("52"), phone.server.requests().stream()
                .filter(r -> r.path.endsWith("/submitorderdetail") && r.p("item_id").equals("64")).map(r -> r.p("company_id")).toList());

        // back on the workspace, the cart badge counts the lines
        phone.tabsController.pause().resume();
        // The badge is refreshed on resume and shows the number of cart lines.
        StandIn.await(() -> tabs.findViewById(R.id.tv_count).getVisibility() == View.VISIBLE);
        assertEquals("3", text(tabs.getWindow().getDecorView(), R.id.tv_count));
    }

    @Test
    public void nothingGoesIntoTheCartWithoutAQuantity() {
        CRM_Item_Add_to_Cart screen = products(phone.openTabs("811", "TO"), 1, 2);
        screen.findViewById(R.id.btnAdd2Cart).performClick();
        assertEquals("Please enter quantity of product and quantity should be greater than 0", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // With no quantity the screen stays open and no submitorderdetail request is sent.
        assertEquals(0, phone.sent("submitorderdetail"));
    }

    @Test
    public void aVisitOnlyEntryNeedsARemarkAndAPhoto() {
        CRM_Item_Add_to_Cart screen = products(phone.openTabs("813", "TO"), 0, 3);
        // The visit-only button shows only after the office's getvisitonlyflag answer has arrived.
        StandIn.await(() -> phone.answered("getvisitonlyflag") && screen.findViewById(R.id.btnVisitOnly).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnVisitOnly).performClick();
        Dialog dialog = screen.visitDialog;
        // Saving an empty form is refused, with the remark checked first.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Enter your remark", ShadowToast.getTextOfLatestToast());
        type(dialog.getWindow().getDecorView(), R.id.edtRemark, "Shop closed for stock taking");
        dialog.findViewById(R.id.save).performClick();
        // With a remark but no photo, this toast asks for the visit photo.
        assertEquals("Take visit attendance", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_camera).performClick();
        takePhoto(screen);
        dialog.findViewById(R.id.save).performClick();
        StandIn.await(() -> phone.rowsOf("visits", "cust_id", "813").size() == 1);
        StandIn.await(() -> "Visit saved".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject visit = phone.rowsOf("visits", "cust_id", "813").get(0);
        // visit_only "1" marks a visit logged without an order.
        assertEquals("1", visit.optString("visit_only"));
        assertEquals("Shop closed for stock taking", visit.optString("remark"));
        assertTrue(visit.optString("photo").endsWith(".jpg"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anOfficeWithoutVisitOnlyEntriesHidesTheButton() throws Exception {
        // Turning off the office's visit_only setting before the screen opens makes the flag's
        // answer hide the button.
        phone.server.store.first("crm_settings", "office_id", "1").put("visit_only", "0");
        CRM_Item_Add_to_Cart screen = products(phone.openTabs("811", "TO"), 0, 3);
        StandIn.await(() -> phone.answered("getvisitonlyflag") && screen.findViewById(R.id.btnVisitOnly).getVisibility() == View.GONE);
    }

    @Test
    public void theOrderIsReviewedEditedAndPlacedWithItsDispatchDatePhotoAndRemark() {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("811", "TO");
        CRM_Item_Add_to_Cart screen = products(tabs, 0, 3);
        order(screen, 0, "2", "10");
        order(screen, 2, "3", null);
        pick(screen.findViewById(R.id.spinnercompany), 1);
        rows(screen.getWindow().getDecorView(), R.id.recyclerViewForItemList, 2);
        order(screen, 0, "4", null);
        // Place Order, found by its text, opens the review screen with the cart's lines.
        withText(screen.getWindow().getDecorView(), "Place Order").performClick();

        CRM_OrderList review = next(screen, CRM_OrderList.class);
        View page = review.getWindow().getDecorView();
        // The default dispatch date is three days from today, shown as dd-MM-yyyy;
        // java.sql.Date.valueOf reads the store's yyyy-MM-dd text.
        String expected = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(java.sql.Date.valueOf(Store.addDays(Store.today(), 3)));
        StandIn.await(() -> text(page, R.id.txtDispatchDate).equals(expected));
        RecyclerView lines = rows(page, R.id.recyclerViewForItemList, 3);
        // The same 1925 as in the cart check; this label has a space before "Rs.".
        assertEquals("Total Amount : Rs.1925.00", text(page, R.id.txttotal));

        // one more bag of rice, saved on its line; the oil is taken out
        lines.getChildAt(0).findViewById(R.id.imageButtonplus).performClick();
        // Plus only changes the quantity shown, from 2 to 3.
        assertEquals("3", text(lines.getChildAt(0), R.id.textViewQtyValue));
        // The line's own add button saves the new quantity to the cart row.
        lines.getChildAt(0).findViewById(R.id.button_add2list).performClick();
        StandIn.await(() -> "Data updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", phone.server.store.first("cart_items", "cust_id", "811", "item_id", "61").optString("qty"));
        lines.getChildAt(1).findViewById(R.id.imagedelete).performClick();
        yes();
        // After the confirmed delete, two lines remain.
        rows(page, R.id.recyclerViewForItemList, 2);

        // the dispatch date, a photo and a remark
        page.findViewById(R.id.txtDispatchDate).performClick();
        // The picker gets a day five days ahead, and its OK sets the dispatch date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.iv_camera).performClick();
        takePhoto(review);
        type(page, R.id.edtRemark, "Call before delivery");
        page.findViewById(R.id.btnSave).performClick();
        StandIn.await(() -> review.isFinishing());

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Order placed: orders "));
        List<JSONObject> orders = phone.rowsOf("orders", "cust_id", "811", "remark", "Call before delivery");
        // Placing splits the cart by company: two orders, each carrying the remark.
        assertEquals(2, orders.size());
        String dispatch = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // Takes the order for company 51 whichever position it comes back in.
        JSONObject sunrise = orders.get(0).optString("company_id").equals("51") ? orders.get(0) : orders.get(1);
        assertEquals(dispatch, sunrise.optString("expected_dispatch_date"));
        assertEquals("P", sunrise.optString("order_status"));
        // 3 × 600 less 10% = 1620; the other line of this company was the one deleted.
        assertEquals("1620.00", sunrise.optString("amount"));
        assertTrue(sunrise.optString("photo").endsWith(".jpg"));
        List<JSONObject> items = phone.rowsOf("order_items", "order_id", sunrise.optString("id"));
        assertEquals(1, items.size());
        assertEquals("3", items.get(0).optString("qty"));
        assertEquals("10", items.get(0).optString("discount"));
        // Placing the orders empties the customer's cart.
        assertEquals(0, phone.rowsOf("cart_items", "cust_id", "811").size());
        Intent back = shadowOf(review).getNextStartedActivity();
        assertEquals(CRM_Tab_Activity_For_Employee.class.getName(), back.getComponent().getClassName());
        // The review returns to the tab activity with back status "TO", so the Take Order page
        // shows again.
        assertEquals("TO", back.getStringExtra("Back_Status"));
    }

    @Test
    public void aDiscountTypedBeforeTheQuantityGoesWithTheLine() {
        CRM_Item_Add_to_Cart screen = products(phone.openTabs("811", "TO"), 0, 3);
        View line = ((RecyclerView) screen.findViewById(R.id.recyclerViewForItemList)).getChildAt(0);
        // The discount is typed before the quantity.
        type(line, R.id.txt_discount, "10");
        type(line, R.id.txt_qntty, "2");
        withText(screen.getWindow().getDecorView(), "Place Order").performClick();

        CRM_OrderList review = next(screen, CRM_OrderList.class);
        View page = review.getWindow().getDecorView();
        RecyclerView lines = rows(page, R.id.recyclerViewForItemList, 1);
        assertEquals("10%", text(lines.getChildAt(0), R.id.textViewdiscount));
        // The discount still applies: 2 × 600 less 10% = 1080.
        assertEquals("Total Amount : Rs.1080.00", text(page, R.id.txttotal));
        // one more keeps the discount in the line and in the total
        lines.getChildAt(0).findViewById(R.id.imageButtonplus).performClick();
        // Plus works the line out again with the discount: 3 × 540 = 1620.
        assertEquals("Rs. 1620.00", text(lines.getChildAt(0), R.id.textViewtotalAmount));
        assertEquals("Total Amount :Rs.1620.00", text(page, R.id.txttotal));
        review.onBackPressed(); // leaves the shared cart empty
    }

    @Test
    public void theSummaryClientPlacesItsOrderFromTheOrderSummary() {
        ContentValues tkc = new ContentValues();
        tkc.put("tkcid", "TKC7477");
        // Writes tkcid into every local user_detail row (the clause 1=1 matches all), which puts
        // the product screen into the summary flow with Add to cart hidden.
        new AttendanceDbHelper(phone.app).updateRows("user_detail", tkc, "1=1");
        CRM_Item_Add_to_Cart screen = products(phone.openTabs("812", "TO"), 1, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.btnAdd2Cart).getVisibility());
        screen.findViewById(R.id.btnOrderSummery).performClick();
        // The summary button applies the same quantity check as Add to cart.
        assertEquals("Please enter quantity of product and quantity should be greater than 0", ShadowToast.getTextOfLatestToast());
        // Row 1 of the second company, with 10 at 35 each, makes 350.
        order(screen, 1, "10", null);
        screen.findViewById(R.id.btnOrderSummery).performClick();

        CRM_Order_Summary_List summary = next(screen, CRM_Order_Summary_List.class);
        View page = summary.getWindow().getDecorView();
        rows(page, R.id.recyclerViewForItemList, 1);
        type(page, R.id.edtRemark, "Summer stock");
        page.findViewById(R.id.btnSave).performClick();
        StandIn.await(() -> summary.isFinishing());
        JSONObject placed = phone.server.store.first("orders", "cust_id", "812", "remark", "Summer stock");
        assertEquals("350.00", placed.optString("amount"));
        // No date is picked in this flow, so the dispatch date is the default of today plus 3.
        assertEquals(Store.addDays(Store.today(), 3), placed.optString("expected_dispatch_date"));
        assertEquals("65", phone.server.store.first("order_items", "order_id", placed.optString("id")).optString("item_id"));
    }

    @Test
    public void collectionIsTakenInCashAndByChequeWithItsPhoto() throws Exception {
        CRM_Tab_Activity_For_Employee tabs = phone.openTabs("812", "");
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Collection is page 2, selected just above.
        ChequePaymentFragment collection = tab(tabs, ChequePaymentFragment.class);
        View form = collection.getView();
        // The bank list loads 3 entries.
        StandIn.await(() -> collection.banks.size() == 3);

        type(form, R.id.txtEdtAmount, "1500");
        type(form, R.id.txtEdtAdjustDiscount, "2");
        // 1500 less 2% = 1470, shown with one decimal place.
        assertEquals("Rs.1470.0", text(form, R.id.txtEdtAdjustTotal));
        form.findViewById(R.id.btnSave).performClick();
        StandIn.await(() -> "Cash collection of Rs 1470.00 saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, phone.rowsOf("collections", "cust_id", "812").size());
        // A saved collection clears the amount field for the next entry.
        assertEquals("", text(form, R.id.txtEdtAmount));

        form.findViewById(R.id.rdBTNCheque).performClick();
        type(form, R.id.txtEdtAmount, "2000");
        form.findViewById(R.id.btnSave).performClick();
        // Cheque mode needs both a number and a date before it saves.
        assertEquals("Enter cheque number and select cheque date", ShadowToast.getTextOfLatestToast());
        type(form, R.id.txtEdtChequeNumber, "004512");
        form.findViewById(R.id.txtChequeDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((MaterialSpinner) form.findViewById(R.id.spnBankName)).setSelectedIndex(1);
        // the camera app writes the cheque's picture into the file that the screen gave it
        Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the screen's capture intent
        // resolve, so the capture is started.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.camera";
        app.activityInfo.name = "Camera";
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(camera, app);
        form.findViewById(R.id.imgViewForCheque).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(tabs).getNextStartedActivityForResult();
        // Writes a small JPEG into imagePath, the file the screen handed to the camera, before the
        // result comes back.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(collection.imagePath)) {
            android.graphics.Bitmap.createBitmap(60, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with no data, as a camera app does when it writes into the given
        // file.
        shadowOf(tabs).receiveResult(shot.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnSave).performClick();
        StandIn.await(() -> "Cheque collection of Rs 2000.00 saved".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject cheque = phone.rowsOf("collections", "cust_id", "812", "payment_type", "2").get(0);
        assertEquals("004512", cheque.optString("cheque_no"));
        // The picked day is stored as yyyy-MM-dd.
        assertEquals("2026-12-20", cheque.optString("cheque_date"));
        // Index 1 of the bank spinner is bank id 2.
        assertEquals("2", cheque.optString("bank_id"));
        assertEquals("2000.00", cheque.optString("net_amount"));
        // The cheque image path is built from the collection's own id.
        assertTrue(cheque.optString("cheque_img").endsWith("/images/cheque-" + cheque.optString("id") + ".jpg"));
    }
}
