/*
 * Lists the catalog items of one company passed in the launching Intent and lets the user add an
 * item to a customer's cart. onCreate reads the company from the "bundle" extra and copies that
 * company's items out of CrmDataStore().getSelectedRoutes() into filteredItems with fresh serial
 * numbers. It then shows them through ItemAdapter. The category spinner and the category bottom
 * dialog both refill filteredItems from the same store, each using a position in
 * CompanyListFragment.categories, and a category id of "0" keeps every item. Tapping an item row
 * opens showOrderDialog, which checks the customer chosen in CRM_Tab_Activity_For_Employee and the
 * form fields before sending the order through AttendanceApiTask.
 */
package com.peltabex.office_attendance.CRM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ItemCategory;
import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONObject;

public class CRM_ItemSelectList extends AppCompatActivity {
    RecyclerView itemRecyclerView;
    JRSpinner categorySpinner;
    TextView companyNameText, countText;
    ImageView companyLogo;
    ItemAdapter itemAdapter;
    String[] categoryNames;
    /**
     * Holds the launching Intent's "bundle" extra. comp_id and comp_name are read from it
     * throughout this class, so the Intent must carry that extra with both keys.
     */
    Bundle companyBundle;
    /**
     * The one list behind ItemAdapter. Every filter clears and refills this same list with copies
     * numbered from 1.
     */
    ArrayList<CatalogItem> filteredItems = new ArrayList<>();
    String companyId = "", companyName = "";
    private Toolbar toolbar;
    AttendanceDbHelper dbHelper;
    Calendar calendar = Calendar.getInstance();
    String selectedCategoryId = "";
    /**
     * The category dialog shown last, kept so that a tap in CategoryAdapter can close it. It is
     * null until the filter button is first pressed.
     */
    BottomDialog categoryDialog = null;

    /**
     * Has the View parameter of a click handler and opens CRM_OrderList.
     */
    public void Goto_PlaceOrder(View view) {
        startActivity(new Intent(this, CRM_OrderList.class));
    }

    /**
     * Copies the category names into the spinner in list order, so spinner position i matches
     * CompanyListFragment.categories index i, which the spinner listener relies on. With no
     * categories, the spinner is left without items.
     */
    public void loadCategoryNames() {
        if (CompanyListFragment.categories.size() > 0) {
            categoryNames = new String[CompanyListFragment.categories.size()];

            for (int i = 0; i < CompanyListFragment.categories.size(); i++) {
                categoryNames[i] = CompanyListFragment.categories.get(i).getName();
            }
            categorySpinner.setItems(categoryNames);
        }
    }

    /**
     * Shows every category in a bottom sheet. The selection and the refiltering happen in
     * CategoryAdapter's click handler, which also dismisses this sheet through categoryDialog.
     */
    public void showCategoryDialog(String companyId, String companyName) {
        View view = getLayoutInflater().inflate(R.layout.layout_for_department_bottom_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.itemCategoryRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CategoryAdapter(this, CompanyListFragment.categories, companyId, companyName));

        categoryDialog = new BottomDialog.Builder(this)
                .setTitle("Item Categories")
                .setCustomView(view)
                .show();

    }

    /**
     * Opens the order form for one item. The amount field is filled with quantity times selling
     * price while the quantity is typed. On save, the customer, quantity, free and amount are
     * checked in that order, and a toast names the first one that is missing.
     */
    public void showOrderDialog(final String itemId, String itemName, final String sellingPrice) {
        View view = getLayoutInflater().inflate(R.layout.crm_order_place_layout, null);

        final TextInputEditText quantityEdit = view.findViewById(R.id.edtForQuantity);
        final TextInputEditText freeEdit = view.findViewById(R.id.edtForFree);
        final TextInputEditText amountEdit = view.findViewById(R.id.edtForAmount);
        final TextInputEditText remarkEdit = view.findViewById(R.id.edtForRemark);
        final TextView customerNameView = view.findViewById(R.id.txtCustomerName);
        final TextView companyNameView = view.findViewById(R.id.txtCompanyNameName);
        final TextView salePriceText = view.findViewById(R.id.txt_sale_price);

        // The price line appears only when sellingPrice is non-empty and greater than zero;
        // otherwise it is left blank.
        salePriceText.setText((sellingPrice.length()>0)&&Double.valueOf(sellingPrice)>0?"Selling Price "+getString(R.string.Rs)+sellingPrice:"");

        customerNameView.setText(CRM_Tab_Activity_For_Employee.customerName);

        // The heading reads item name followed by the company name in parentheses.
        companyNameView.setText(itemName + "(" + companyBundle.getString("comp_name") + ")");

        Button saveBtn = view.findViewById(R.id.btnSave);
        Button cancelBtn = view.findViewById(R.id.btnCancel);

        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes on every change. Quantity "3" with selling price "12.5" gives 37.5,
                // and quantity "2" with price "10" gives "20.0", because the Double is turned into
                // text. A cleared quantity, or an empty or zero price, empties the amount field,
                // and the user must then type an amount because save requires one.
                if (s.length() != 0&&(sellingPrice.length()>0)&&Double.valueOf(sellingPrice)>0) {
                    Double quantity = Double.valueOf(quantityEdit.getEditableText().toString());
                    Double price = Double.valueOf(sellingPrice);
                    Double total = (quantity * price);
                    amountEdit.setText(total + "");
                } else {
                    amountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final BottomDialog dialog = new BottomDialog.Builder(this)
                .setTitle("Order detail")
                .setCustomView(view)
                .show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customerId is a static field of CRM_Tab_Activity_For_Employee, and an empty
                // value there means no customer has been picked.
                if (CRM_Tab_Activity_For_Employee.customerId.length() > 0) {
                    if (!quantityEdit.getText().toString().trim().equals("")) {
                        if (!freeEdit.getText().toString().trim().equals("")) {
                            if (!amountEdit.getText().toString().trim().equals("")) {

                                // Sends the order in the background with the task code 82. The
                                // arguments are passed in this order: customer id, amount, company
                                // id, quantity, amount again, free, item id and remark.
                                new AttendanceApiTask(CRM_ItemSelectList.this, 82) {
                                    @Override
                                    protected void onPostExecute(String output) {
                                        super.onPostExecute(output);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (response != null) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                if (object.getString("status").equals("true")) {
                                                    dialog.dismiss();

                                                    Toast.makeText(CRM_ItemSelectList.this, "Item Added to the Cart", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.execute(CRM_Tab_Activity_For_Employee.customerId, amountEdit.getText().toString().trim(),
                                        companyBundle.getString("comp_id"), quantityEdit.getText().toString().trim(),
                                        amountEdit.getText().toString().trim(), freeEdit.getText().toString().trim(), itemId,
                                        remarkEdit.getText().toString().trim());
                            } else {
                                Toast.makeText(CRM_ItemSelectList.this, "Enter amount", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CRM_ItemSelectList.this, "Enter free", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CRM_ItemSelectList.this, "Enter quantity", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CRM_ItemSelectList.this, "Please select customer first", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm__item_select_list);

        toolbar = findViewById(R.id.toolbar);
        dbHelper = new AttendanceDbHelper(CRM_ItemSelectList.this);
        setSupportActionBar(toolbar);

        companyBundle = getIntent().getBundleExtra("bundle");
        categorySpinner = findViewById(R.id.spinForCategory);
        companyNameText = findViewById(R.id.txtCompanyNameName);
        companyLogo = findViewById(R.id.imgViewForCompanyLogo);
        countText = findViewById(R.id.tv_count);

        companyNameText.setText(companyBundle.getString("comp_name"));

        companyId = companyBundle.getString("comp_id");
        companyName = companyBundle.getString("comp_name");

        itemRecyclerView = findViewById(R.id.recyclerViewForItemList);

        // The first list holds every stored item of this company, whatever its category.
        filteredItems.clear();

        // x counts only the matching items, so serial numbers run 1, 2, 3 within this company.
        // With stored items for companies A, B, A, the two A items get serials "1" and "2". A new
        // CatalogItem carries the serial, so the stored item itself is not changed.
        for (int i = 0, x = 1; i < new CrmDataStore().getSelectedRoutes().size(); i++) {
            CatalogItem items = (CatalogItem) new CrmDataStore().getSelectedRoutes().get(i);
            if (items.getCompanyId().equals(companyBundle.getString("comp_id"))) {
                CatalogItem item = new CatalogItem(String.valueOf(x), items.getCompanyId(), items.getItemName(), items.getItemId(), items.getCategoryId(), items.getMrp(), items.getSellingPrice());
                filteredItems.add(item);
                x++;
            }
        }

        // An empty result clears the adapter and shows a toast instead of an empty list.
        if (filteredItems.size() > 0) {
            itemAdapter = new ItemAdapter(getApplicationContext(), filteredItems);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            itemRecyclerView.setHasFixedSize(true);
            itemRecyclerView.setLayoutManager(linearLayoutManager);
            itemRecyclerView.setAdapter(itemAdapter);
        } else {
            itemRecyclerView.setAdapter(null);
            Toast.makeText(this, "Record Not Found", Toast.LENGTH_SHORT).show();
        }

        // The spinner position indexes CompanyListFragment.categories directly, which relies on
        // loadCategoryNames having filled the spinner from that list in the same order. Id "0"
        // keeps all of the company's items. Any other id keeps only the items whose category id
        // matches, renumbered from 1.
        categorySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                filteredItems.clear();
                selectedCategoryId = CompanyListFragment.categories.get(position).getId();

                for (int j = 0, t = 1; j < new CrmDataStore().getSelectedRoutes().size(); j++) {
                    CatalogItem itemt = (CatalogItem) new CrmDataStore().getSelectedRoutes().get(j);
                    if (itemt.getCompanyId().equals(companyBundle.getString("comp_id"))
                            && (selectedCategoryId.equals("0") || itemt.getCategoryId().equals(selectedCategoryId))) {
                        CatalogItem item = new CatalogItem(String.valueOf(t), itemt.getCompanyId(), itemt.getItemName(), itemt.getItemId(), itemt.getCategoryId(), itemt.getMrp(), itemt.getSellingPrice());
                        filteredItems.add(item);
                        t++;
                    }
                }

                // Each filter builds a new adapter and layout manager over the same filteredItems
                // list.
                if (filteredItems.size() > 0) {
                    itemAdapter = new ItemAdapter(getApplicationContext(), filteredItems);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    itemRecyclerView.setHasFixedSize(true);
                    itemRecyclerView.setLayoutManager(linearLayoutManager);
                    itemRecyclerView.setAdapter(itemAdapter);
                } else {
                    itemRecyclerView.setAdapter(null);
                    Toast.makeText(CRM_ItemSelectList.this, "Record Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the listener is attached. With an empty category list, the spinner has
        // nothing to pick.
        loadCategoryNames();

        FloatingActionButton filterFab = findViewById(R.id.fabfilter);

        // The filter button offers the same category choice as the spinner, through a bottom
        // dialog.
        filterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog(companyId, companyName);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds CatalogItem rows, and each row shows the serial number assigned during filtering
     * rather than the item's position in the store.
     */
    private class ItemAdapter extends RecyclerView.Adapter {
        Context context;
        List<CatalogItem> items;

        ItemAdapter(Context context, List<CatalogItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_item_selection_list, parent, false);
            ItemHolder holder = new ItemHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        /**
         * position is captured final for the click listener, so each row opens the order form with
         * its own item's id, name and selling price.
         */
        public void bindHolder(ItemHolder holder, final int position) {
            holder.snText.setText(items.get(position).getSerialNo());
            holder.itemNameText.setText(items.get(position).getItemName());
            holder.mrpText.setText("MRP "+getString(R.string.Rs) + items.get(position).getMrp());
            holder.sellingPriceText.setText("Selling Price "+getString(R.string.Rs) + items.get(position).getSellingPrice());

            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrderDialog(items.get(position).getItemId(), items.get(position).getItemName(),items.get(position).getSellingPrice());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class ItemHolder extends RecyclerView.ViewHolder {
            TextView snText, itemNameText, mrpText,sellingPriceText;
            LinearLayout childLayout;

            public ItemHolder(View itemView) {
                super(itemView);
                snText = itemView.findViewById(R.id.txtSn);
                childLayout = itemView.findViewById(R.id.lnrForChild);
                itemNameText = itemView.findViewById(R.id.txtItemName);
                mrpText = itemView.findViewById(R.id.txtMRP);
                sellingPriceText=itemView.findViewById(R.id.txtSellingPrice);
            }
        }
    }

    /**
     * Lists the categories in the bottom dialog. A tap closes the dialog and refilters the items
     * with the same result the spinner gives.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<ItemCategory> categories;
        String companyId, companyName;

        public CategoryAdapter(Context context, List<ItemCategory> categories, String companyId, String companyName) {
            this.context = context;
            this.categories = categories;
            this.companyId = companyId;
            this.companyName = companyName;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CategoryHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_item_category_list, parent, false);
            CategoryHolder holder = new CategoryHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryHolder) holder, position);
        }

        public void bindHolder(CategoryHolder holder, final int position) {
            holder.categoryText.setText(categories.get(position).getName());

            holder.categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from dismissing the dialog is swallowed, so the refilter below
                    // still runs.
                    try {
                        if (categoryDialog != null) {
                            categoryDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // ignored
                    }

                    // Reads the category at the tapped position from
                    // CompanyListFragment.categories, the same list that showCategoryDialog passed
                    // in as categories.
                    selectedCategoryId = CompanyListFragment.categories.get(position).getId();

                    filteredItems.clear();

                    // category id "0" shows every item of the company
                    if(selectedCategoryId.equals("0")){
                        for (int j = 0, t = 1; j < new CrmDataStore().getSelectedRoutes().size(); j++) {
                            CatalogItem itemt = (CatalogItem) new CrmDataStore().getSelectedRoutes().get(j);
                            if (itemt.getCompanyId().equals(companyBundle.getString("comp_id"))) {
                                CatalogItem item = new CatalogItem(String.valueOf(t), itemt.getCompanyId(), itemt.getItemName(), itemt.getItemId(), itemt.getCategoryId(), itemt.getMrp(), itemt.getSellingPrice());
                                filteredItems.add(item);
                                t++;
                            }
                        }
                    }else{
                        // For any other id, both the company and the category must match, and t
                        // numbers the matching items from 1 as in onCreate.
                        for (int j = 0, t = 1; j < new CrmDataStore().getSelectedRoutes().size(); j++) {
                            CatalogItem itemt = (CatalogItem) new CrmDataStore().getSelectedRoutes().get(j);
                            if (itemt.getCompanyId().equals(companyBundle.getString("comp_id"))&&itemt.getCategoryId().equals(selectedCategoryId)) {
                                CatalogItem item = new CatalogItem(String.valueOf(t), itemt.getCompanyId(), itemt.getItemName(), itemt.getItemId(), itemt.getCategoryId(), itemt.getMrp(), itemt.getSellingPrice());
                                filteredItems.add(item);
                                t++;
                            }
                        }
                    }

                    // Same display step as the spinner: a new adapter over filteredItems, or a
                    // cleared list and a toast when nothing matched.
                    if (filteredItems.size() > 0) {
                        itemAdapter = new ItemAdapter(getApplicationContext(), filteredItems);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        itemRecyclerView.setHasFixedSize(true);
                        itemRecyclerView.setLayoutManager(linearLayoutManager);
                        itemRecyclerView.setAdapter(itemAdapter);
                    } else {
                        itemRecyclerView.setAdapter(null);
                        Toast.makeText(CRM_ItemSelectList.this, "Record Not Found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            TextView categoryText;

            public CategoryHolder(View v) {
                super(v);
                categoryText = v.findViewById(R.id.txtItemCategory);
            }
        }
    }
}
