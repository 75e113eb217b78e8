/*
 * Shows a searchable list of companies from a catalog fetched when the fragment is created, and
 * opens CRM_Item_Add_to_Cart for a tapped company once a customer has been chosen in
 * CRM_Tab_Activity_For_Employee. loadData fills companies, the static categories list and
 * products, hands products to CrmDataStore.setSelectedRoutes, and installs a fresh CompanyAdapter.
 * Typing in the search view swaps in an adapter over a filtered copy of companies. Several
 * lifecycle callbacks hide the soft keyboard so the list is not covered when the screen opens or
 * returns.
 */
package com.peltabex.office_attendance.CRM;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.Card;
import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.peltabex.office_attendance.model_classes.ItemCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyListFragment extends Fragment {
    RecyclerView recyclerView;
    CompanyAdapter adapter;
    /**
     * Each Card is built from companyId, companyName and logo; bindCompany shows getSubtitle as
     * the name and sends getTitle as comp_id.
     */
    ArrayList<Card> companies = new ArrayList<>();
    ArrayList<CatalogItem> products = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and read by the row click handler to choose a
     * branch. It is replaced with a new list each time a non-null response is parsed.
     */
    static ArrayList<ItemCategory> categories = new ArrayList<>();
    com.github.javiersantos.bottomdialogs.BottomDialog loadingDialog = null;
    SearchView searchView;

    /**
     * Started from onCreate, before the view exists; the reply is handled later in onPostExecute,
     * which uses recyclerView as assigned by onCreateView. Companies and products are appended to
     * the existing lists. Any exception while parsing shows a toast if the fragment still has an
     * activity.
     */
    public void loadData() {
        new AttendanceApiTask(getActivity(), 81) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        categories = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray productMaster = jsonObject.getJSONArray("productMaster");
                            JSONArray subProductMaster = jsonObject.getJSONArray("subProductMaster");
                            JSONArray itemCategory = jsonObject.getJSONArray("itemCategory");
                            JSONObject object;
                            for (int i = 0; i < productMaster.length(); i++) {
                                object = productMaster.getJSONObject(i);
                                companies.add(new Card(object.getString("companyId"), object.getString("companyName"), object.getString("logo")));
                            }
                            if (itemCategory.length() > 0) {
                                // A category "All" with id "0" is put first, but only when the
                                // reply has at least one category.
                                categories.add(new ItemCategory("0", "All"));
                                for (int i = 0; i < itemCategory.length(); i++) {
                                    object = itemCategory.getJSONObject(i);
                                    categories.add(new ItemCategory(object.getString("itemCatId"), object.getString("name")));
                                }
                            }
                            for (int i = 0; i < subProductMaster.length(); i++) {
                                object = subProductMaster.getJSONObject(i);
                                products.add(new CatalogItem(object.getString("compId"), object.getString("productName"), object.getString("prductId"), object.getString("category"), object.getString("MRP"), object.getString("selling_price")));
                            }
                            // The full product list goes to a new CrmDataStore before the company
                            // adapter is replaced.
                            CrmDataStore dataStore = new CrmDataStore();
                            dataStore.setSelectedRoutes(products);
                            adapter = new CompanyAdapter(getActivity(), companies);
                            recyclerView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to load company list", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }.execute();
    }

    public CompanyListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company__list_, container, false);
        searchView = (SearchView) view.findViewById(R.id.searchCompany);
        searchView.setFocusable(true);
        searchView.setQueryHint("Company name");
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        // Filters by case-insensitive substring match on the company name: the query "ban" keeps a
        // company named "Alpha Bank". An empty query restores the full list. Each change installs
        // a new adapter over a new list, so companies itself is never altered.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submission to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && !newText.isEmpty()) {
                    List<Card> filter = new ArrayList<>();

                    for (Card company : companies) {
                        String subTitle = company.getSubtitle().toLowerCase();
                        if (subTitle.contains(newText.toLowerCase())) {
                            //Add every matching company to the filter list
                            filter.add(company);
                        }
                    }
                    adapter = new CompanyAdapter(getActivity(), filter);
                } else {
                    adapter = new CompanyAdapter(getActivity(), companies);
                }
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        // Assigned after the query listener is set up; the listener uses it only once text
        // changes, by which point this line has run.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewForCompanyList);
        adapter = new CompanyAdapter(getActivity(), companies);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Sets the window to keep the keyboard hidden, then hides it from whichever view has focus, if
     * any.
     */
    public void hideKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Uses the fragment's own root view token, which exists by the time onActivityCreated
        // runs.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the hiding on every return to the screen, since another screen may have left the
        // keyboard open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The list passed in is held by reference, not copied; filtering builds a new adapter rather
     * than changing this one.
     */
    private class CompanyAdapter extends RecyclerView.Adapter {
        List<Card> companies;
        Context context;

        CompanyAdapter(Context context, List<Card> companies) {
            this.context = context;
            this.companies = companies;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        public CompanyViewHolder inflateRow(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_for_company_list, parent, false);
            return new CompanyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCompany((CompanyViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return companies.size();
        }

        /**
         * Tapping a company name clears search focus and hides the keyboard. If a customer is
         * selected, it starts CRM_Item_Add_to_Cart with a Bundle under "bundle" holding comp_name
         * and comp_id; otherwise it shows a toast. When categories is non-empty, a customer counts
         * as selected if the id is non-null and non-empty; when it is empty, the check is only
         * that the id is not "".
         */
        public void bindCompany(final CompanyViewHolder holder, final int position) {
            holder.nameText.setText(companies.get(position).getSubtitle());
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.clearFocus();
                    hideKeyboard();
                    Intent intent;
                    Bundle bundle;
                    if (!categories.isEmpty()) {
                        if (CRM_Tab_Activity_For_Employee.customerId != null && CRM_Tab_Activity_For_Employee.customerId.length() > 0) {
                            intent = new Intent(getActivity(), CRM_Item_Add_to_Cart.class);
                            bundle = new Bundle();
                            try {
                                bundle.putString("comp_name", companies.get(position).getSubtitle());
                                bundle.putString("comp_id", companies.get(position).getTitle());
                            } catch (Exception e) {
                            }
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Please select customer first", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!CRM_Tab_Activity_For_Employee.customerId.equals("")) {
                            intent = new Intent(getActivity(), CRM_Item_Add_to_Cart.class);
                            bundle = new Bundle();
                            try {
                                bundle.putString("comp_name", companies.get(position).getSubtitle());
                                bundle.putString("comp_id", companies.get(position).getTitle());
                            } catch (Exception e) {
                            }
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Please select customer first", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        /**
         * Holds the name and logo views of one row; bindCompany sets only the name text.
         */
        class CompanyViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView logoImage;

            public CompanyViewHolder(View itemView) {
                super(itemView);
                int position = getLayoutPosition();
                nameText = (TextView) itemView.findViewById(R.id.txtCompanyNameName);
                logoImage = (ImageView) itemView.findViewById(R.id.imgViewForCompanyLogo);
            }
        }
    }
}
