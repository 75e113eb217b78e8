/*
 * Activity where the user builds a list of sample rows, each with a company spinner, a product
 * spinner narrowed to the chosen company, a quantity field and a delete icon. onCreate reads the
 * employee, office category and user ids from the first user_detail row, wires both add controls
 * to addProductRow, then starts loadProducts. loadProducts fills the companies and productLists
 * fields, which addProductRow and every row's selection listener read. A row copies the company
 * names when it is created, so a row added before the response arrives has an empty company
 * spinner.
 */
package com.peltabex.office_attendance.CRM;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.peltabex.office_attendance.model_classes.Company;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Add_Sample extends AppCompatActivity {
    LinearLayout container;
    ImageView addRowImage;
    FloatingActionButton addRowFab;
    String empId = "", officeCategoryId = "", userId = "";
    GPSTrackerJustForLatLong gpsTracker;
    AttendanceDbHelper dbHelper;
    double latitude = 0.0, longitude = 0.0;
    /**
     * Filled by loadProducts in response order; position i of a row's company spinner maps to
     * companies.get(i) because the spinner names are built by walking this list.
     */
    ArrayList<Company> companies;
    /**
     * Products from subProductMaster; each carries the id of the company it belongs to, which the
     * row filter matches against.
     */
    ArrayList<CatalogItem> productLists;

    /**
     * Both lists exist from construction, so addProductRow and the listeners never see null even
     * before the first response.
     */
    public CRM_Add_Sample() {
        companies = new ArrayList<>();
        productLists = new ArrayList<>();
    }

    public void loadProducts() {
        // 79 is the request code for the company and product master lists
        AttendanceApiTask attendanceApiTask = new AttendanceApiTask(this, 79) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // Both lists are cleared before parsing, so a repeated load replaces
                        // entries instead of appending; if status is not "true" or parsing throws,
                        // they stay empty or partly filled.
                        companies.clear();
                        productLists.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("productMaster");
                            JSONArray jsonArray2 = jsonObject.getJSONArray("subProductMaster");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                CRM_Add_Sample.this.companies.add(new Company(jsonObject1.getString("companyId"), jsonObject1.getString("companyName")));
                            }
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                                // Keys are read exactly as the response spells them, including
                                // prductId; compId is the company link that onItemSelected
                                // compares.
                                productLists.add(new CatalogItem(jsonObject2.getString("compId"), jsonObject2.getString("productName"), jsonObject2.getString("prductId")));
                            }
                            CrmDataStore crmDataStore = new CrmDataStore();
                            crmDataStore.storeLists(companies, productLists);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        attendanceApiTask.execute();
    }

    public void addProductRow() {
        // Index the new row will take in container; with two rows already present this is 2, and
        // with none it is 0.
        final int i = container.getChildCount() > 0 ? container.getChildCount() : 0;
        // Inflated without a parent, so the row root's layout_ attributes are not applied;
        // container.addView then gives it default layout params.
        View childView = getLayoutInflater().inflate(R.layout.row_for_sample_for_sample_layout, null);
        LinearLayout childContainer = childView.findViewById(R.id.lnrForChild);

        final Spinner spinnerForCompanyName = childView.findViewById(R.id.spnForCompanyName);
        final Spinner spinnerForItemName = childView.findViewById(R.id.spnForItemName);
        EditText edtQuantity = childView.findViewById(R.id.edtQuantity);

        // Snapshot of the company names at the moment the row is built; companies loaded later do
        // not appear in this row's spinner.
        final String[] companyNames = new String[companies.size()];
        for (int j = 0; j < companies.size(); j++) {
            companyNames[j] = companies.get(j).getCompanyName();
        }

        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNames);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerForCompanyName.setAdapter(adapter);
        // Each company selection rebuilds this row's product spinner from productLists.
        spinnerForCompanyName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Products belonging to the selected company
                List<String> itemNames = new ArrayList<>();
                String[] valueGetProductListCount = new String[productLists.size()];
                for (int i = 0; i < productLists.size(); i++) {
                    String key = productLists.get(i).getCompanyId();
                    // Keeps products whose company id equals that of the selected company; with
                    // companies A (id "1") and B (id "2"), choosing position 1 keeps only products
                    // with company id "2".
                    if (key.equals(companies.get(spinnerForCompanyName.getSelectedItemPosition()).getCompanyId())) {
                        itemNames.add(productLists.get(i).getProductName());
                    }
                }
                // With no matching products the adapter stays null, which empties the product
                // spinner instead of leaving the previous company's items.
                ArrayAdapter<String> dataAdapter = null;
                if (!itemNames.isEmpty()) {
                    dataAdapter = new ArrayAdapter<String>(CRM_Add_Sample.this, android.R.layout.simple_spinner_item, itemNames);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }
                spinnerForItemName.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final ImageView imgViewDelete = childView.findViewById(R.id.imgViewDelete);


        // The tag holds the creation index and is not renumbered when earlier rows are deleted;
        // onDelete does not read it.
        imgViewDelete.setTag(i);
        imgViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelete(view);
            }
        });
        container.addView(childView);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sample_layout);
        try {
            gpsTracker = new GPSTrackerJustForLatLong(this);
            dbHelper = new AttendanceDbHelper(this);
            // Only the first user_detail row is used; with an empty table or a thrown exception
            // the ids keep their "" defaults.
            Cursor cursor = dbHelper.runQuery("select name,tkcid,emp_id,office_id,ofc_category_id,main_designation_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                officeCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // container must be set before either add control can call addProductRow.
        container = findViewById(R.id.lnrForSampleRows);

        addRowImage = findViewById(R.id.imgViewForAddRow);
        addRowFab = findViewById(R.id.fabAddRow);

        addRowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProductRow();
            }
        });
        addRowFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProductRow();
            }
        });
        // Started last, after the add controls are live, so rows can be added while the request is
        // still running.
        loadProducts();
    }

    /**
     * Expects v to be the delete icon whose direct parent is the row root added by addProductRow;
     * removing that parent removes the whole row.
     */
    public void onDelete(View v) {
        container.removeView((View) v.getParent());
    }


}
