/*
 * Exercises the office list and the office form as admin 101 against the StandInServer, checking
 * both what the screens show and what lands in server.store. Shared helpers read texts by view id,
 * type into fields, wait for a toast and pick a map place by answering the place picker's result
 * intent. openOffices waits for the two seeded offices, and the form tests wait for three states
 * to load before filling anything in.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.StandInServer;

/** The company's offices: employee counts, the logo, and adding or changing an office. */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {
    private StandInServer server;
    /**
     * Kept for its content resolver and location service, which setUp and the logo test configure
     * through their shadows.
     */
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Signed in as 101, the admin who sees both offices; every screen in this class runs as
        // that user.
        StandIn.signIn("101");
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the fine location permission and an enabled GPS provider are set up before any
        // screen is built.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void awaitToast(String value) {
        // Compares only with the latest toast, so an earlier toast with the same text cannot
        // satisfy it once a newer one has been shown.
        StandIn.await(() -> value.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static main_and_branch_office_detail openOffices() {
        main_and_branch_office_detail screen = Robolectric.buildActivity(main_and_branch_office_detail.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rclViewForOfficeLIst);
        // Exactly two rows are the two offices seeded for company 4821; any other count keeps the
        // wait from ending.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return screen;
    }

    private static View office(Activity screen, int position) {
        // In the seeded order, position 1 is the Pune branch and position 0 the other office.
        return AdminTest.row(screen.findViewById(R.id.rclViewForOfficeLIst), position);
    }

    /** Picks the office's place on the map. */
    private static void pickPlace(Activity screen, double lat, double lng, String address) {
        screen.findViewById(R.id.lnrForOfficeLocationOnMap).performClick();
        // The click starts the picker for a result, so the test takes that pending request and
        // answers it itself.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // The answer carries only latitude, longitude and address as extras; the later assertions
        // show them stored as ofc_latitude and map_address.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, lat)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, lng).putExtra(PlacePicker.EXTRA_ADDRESS, address));
    }

    @Test
    public void officesShowEmployeeCountsAndTakeANewLogo() throws Exception {
        main_and_branch_office_detail screen = openOffices();
        // The total counts the employees of both offices: 2 in the first and 1 in Pune give 3.
        assertEquals("Total Employees 3", text(screen.getWindow().getDecorView(), R.id.txtTotalAllEmployees));
        View pune = office(screen, 1);
        assertEquals("Pune Branch", text(pune, R.id.txtOfficeName));
        assertEquals("Branch Office", text(pune, R.id.txtHeadOrBranch));
        assertEquals("Pune, Maharashtra", text(pune, R.id.txtStateCity));
        assertEquals("1", text(pune, R.id.txtEmployeeCount));
        assertEquals("2", text(office(screen, 0), R.id.txtEmployeeCount));

        screen.findViewById(R.id.imgViewCompanyLogo).performClick();
        Dialog logo = ShadowDialog.getLatestDialog();
        logo.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please Add Company Logo", ShadowToast.getTextOfLatestToast());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 40 by 40 PNG is registered under the content URI, so the screen has image bytes
        // to decode when it opens the picked picture through the resolver.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        logo.findViewById(R.id.imgCompany).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery result hands back only the URI; the screen reads the bytes from the stream
        // registered above.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        logo.findViewById(R.id.btnAdd).performClick();
        awaitToast("Company logo updated");
        RecyclerView list = screen.findViewById(R.id.rclViewForOfficeLIst);
        // After the upload the list is loaded again; waiting for both rows makes sure the reload
        // has finished before the store is read.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(server.store.first("offices", "id", "1").getString("logo").startsWith("logo-4821"));
        // Both offices carry the new logo, so the upload applies to the whole company rather than
        // to one office; each stored name starts with logo-4821, after the company id.
        assertTrue(server.store.first("offices", "id", "2").getString("logo").startsWith("logo-4821"));

        // a branch's employees
        office(screen, 1).findViewById(R.id.linearEmp).performClick();
        Intent employees = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApproveRejectEmployeeList.class.getName(), employees.getComponent().getClassName());
        // The employee list is opened for this branch, with its status and office id 2 passed as
        // string extras.
        assertEquals("branch", employees.getStringExtra("ofc_status"));
        assertEquals("2", employees.getStringExtra("office_id"));
    }

    @Test
    public void adminAddsABranchWithGstinAndMovesAnother() throws Exception {
        Bundle add = new Bundle();
        add.putString("add_or_edit", "add");
        // The form reads both keys from the "bundle" extra: add mode with insertOrUpdate 0 creates
        // an office, while the edit case later comes from the pencil's own intent.
        add.putString("insertOrUpdate", "0");
        Office_Correction_Add_Page form = Robolectric.buildActivity(Office_Correction_Add_Page.class,
                new Intent(app, Office_Correction_Add_Page.class).putExtra("bundle", add)).setup().get();
        // Three states must be in the form's states list before the state picker is used.
        StandIn.await(() -> form.states.size() == 3);
        type(form, R.id.actvOfficeName, "Nagpur Branch");
        type(form, R.id.txtCity, "Nagpur");
        type(form, R.id.edtOfficeAddress, "7 Civil Lines, Nagpur");
        form.findViewById(R.id.txtEdit).performClick();
        // Name, city and address alone are not enough: saving without a map place only gives this
        // toast.
        assertEquals("Select google map location", ShadowToast.getTextOfLatestToast());

        pickPlace(form, 21.1458, 79.0882, "Civil Lines, Nagpur");
        form.findViewById(R.id.spinForState).performClick();
        // Item 1 of the picker is the state stored as state_id 21, which the Pune branch later
        // shows as Maharashtra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(form, R.id.edtOfficeGST, "27AAAAA0000A1Z");
        form.findViewById(R.id.txtEdit).performClick();
        // A 14-character GSTIN is refused; the 15-character value set next is accepted.
        assertEquals("Enter valid GSTIN Number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtOfficeGST, "27AAAAA0000A1Z5");
        form.findViewById(R.id.txtEdit).performClick();
        // The form finishes itself once the server confirms, so isFinishing is the signal that the
        // insert completed.
        StandIn.await(form::isFinishing);
        assertEquals("Nagpur Branch is added", ShadowToast.getTextOfLatestToast());
        JSONObject nagpur = server.store.first("offices", "ofc_name", "Nagpur Branch");
        // The new branch is linked to office 1 and to company 4821, values that the form never
        // asked for.
        assertEquals("1", nagpur.getString("parent_id"));
        assertEquals("4821", nagpur.getString("tkc_id"));
        assertEquals("21", nagpur.getString("state_id"));
        assertEquals("Civil Lines, Nagpur", nagpur.getString("map_address"));
        assertEquals("27AAAAA0000A1Z5", nagpur.getString("gst_number"));

        // the Pune branch, through its pencil, moves to a new address; its state stays as it was
        main_and_branch_office_detail offices = Robolectric.buildActivity(main_and_branch_office_detail.class).setup().get();
        RecyclerView list = offices.findViewById(R.id.rclViewForOfficeLIst);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // With three offices, position 1 is still the Pune branch, whose id is 2 as checked below.
        office(offices, 1).findViewById(R.id.imgViewForEdit).performClick();
        Intent edit = shadowOf(offices).getNextStartedActivity();
        Office_Correction_Add_Page change = Robolectric.buildActivity(Office_Correction_Add_Page.class, edit).setup().get();
        StandIn.await(() -> change.states.size() == 3);
        // The edit form shows the branch's saved state on the spinner view; saving without
        // touching it must keep state_id 21.
        assertEquals("Maharashtra", ((TextView) change.findViewById(R.id.spinForState)).getText().toString());
        type(change, R.id.edtOfficeAddress, "3 Baner Road, Pune");
        pickPlace(change, 18.559, 73.7868, "Baner, Pune");
        change.findViewById(R.id.txtEdit).performClick();
        StandIn.await(change::isFinishing);
        JSONObject pune = server.store.first("offices", "id", "2");
        assertEquals("3 Baner Road, Pune", pune.getString("postal_address"));
        assertEquals("Baner, Pune", pune.getString("map_address"));
        assertEquals("18.559", pune.getString("ofc_latitude"));
        // Only the address and the map place were changed; the latitude is compared as the string
        // the store holds.
        assertEquals("21", pune.getString("state_id"));
    }
}
