/*
 * Shows a searchable list of customers fetched from the server and lets the user pick one.
 * onCreate starts the download, and when the JSON reply arrives its customer entries become
 * VisitCustomer objects in the fragment's list and a fresh adapter is attached to the RecyclerView
 * built in onCreateView. Each change in the search text swaps in a new adapter over the matching
 * customers. Tapping a row saves that customer's id and name through SessionCache, tells the host
 * activity, and goes back.
 */
package com.peltabex.office_attendance.CRM;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.VisitCustomer;
import com.peltabex.office_attendance.model_classes.SessionCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerPickerFragment extends androidx.fragment.app.Fragment {
  RecyclerView recyclerView;
  CustomerAdapter adapter;
  List<VisitCustomer> customers = new ArrayList<>();
  SearchView searchView;

  public CustomerPickerFragment() {
    // Required empty public constructor
  }

  /**
   * Each successful reply appends to customers without clearing it, so a second call lists every
   * customer twice. The reply handler uses recyclerView, so onCreateView must have run before the
   * response arrives.
   */
  public void loadCustomers() {

    new AttendanceApiTask(getActivity(), 78) {
      @Override
      protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        // Reads the task's own response field, not the parameter. A parse error is logged and
        // leaves the list as it was, and any status other than "true" changes nothing.
        if (this.response != null) {
          try {
            JSONObject jsonMain = new JSONObject(this.response);

            String jsonStatus = jsonMain.getString("status");

            switch (jsonStatus) {

              case "true":
                JSONArray jsonArray = jsonMain.getJSONArray("customerList");

                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject customer = jsonArray.getJSONObject(i);
                  // All five keys are read with getString, so an entry missing any of them throws
                  // and ends the loop; customers added before that entry stay in the list, but no
                  // adapter is set for them.
                  customers.add(new VisitCustomer(customer.getString("showValue"),
                          customer.getString("mobile"),
                          customer.getString("customer_id"),
                          customer.getString("latitude"),
                          customer.getString("longitude")));

                }
                adapter = new CustomerAdapter(getActivity(), customers);
                recyclerView.setAdapter(adapter);
                break;

            }
          }
          catch (Exception e) {
            Log.e("CustomerPickerFragment", "Could not read customer list", e);
          }

        }
      }

      @Override
      protected void onPostExecute(Object result) {
        onPostExecute((String) result);
      }
    }.execute();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    // Loading starts here, before the view exists; the rows appear only once the reply is parsed
    // and a new adapter is set.
    loadCustomers();

  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_customer__list_, container, false);

    searchView = (SearchView) v.findViewById(R.id.search);
    searchView.setFocusable(true);
    searchView.setQueryHint("Enter customer name");
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    // Assumes current activity is the searchable activity
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    // Expands the search field at once, so the user can type without first tapping the search
    // icon.
    searchView.onActionViewExpanded();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String searchText) {
        List<VisitCustomer> temp = new ArrayList<>();
        // An empty query puts back the full list; otherwise names are matched as case-insensitive
        // substrings, so the query "AB" keeps the names "abc" and "xaby" but drops "axb".
        if (searchText == null || searchText.isEmpty()) {
          adapter = new CustomerAdapter(getActivity(), customers);
        }
        else {
          // temp holds the same VisitCustomer objects, so row positions in the filtered adapter index
          // temp, not customers.
          for (VisitCustomer customer : customers) {
            if (customer.getName().toLowerCase().contains(searchText.toLowerCase()))
              temp.add(customer);
          }
          adapter = new CustomerAdapter(getActivity(), temp);
        }

        // A new adapter is set on every keystroke instead of updating the old one in place.
        recyclerView.setAdapter(adapter);

        return false;
      }
    });
    recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewForCustomersName);
    // This adapter wraps the same customers list the loader fills, but the rows are redrawn only
    // when loadCustomers sets a new adapter.
    adapter = new CustomerAdapter(getActivity(), customers);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    return v;
  }

  /**
   * Binds a list of customers to rows, with the name as title and the mobile number as subtitle.
   * Its customers field shadows the fragment's field, so inside the adapter, positions refer to
   * the list it was built with, which is either the full list or a filtered one.
   */
  private class CustomerAdapter extends RecyclerView.Adapter {
    Context context;
    List<VisitCustomer> customers;

    CustomerAdapter(Context context, List<VisitCustomer> customers) {
      this.context = context;
      this.customers = customers;
    }

    public CustomerViewHolder createCustomerHolder(ViewGroup viewGroup, int i) {
      final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_for_layout_for_curstomer_search, viewGroup, false);

      return new CustomerViewHolder(view);
    }

    public void bindCustomerHolder(CustomerViewHolder viewHolder, int i) {

      viewHolder.titleView.setText(customers.get(i).getName());
      viewHolder.subtitleView.setText(customers.get(i).getMobile());
    }

    @Override
    public int getItemCount() {
      return customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindCustomerHolder((CustomerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // viewType is passed in as the index argument, which is not used; every row uses the same
      // layout.
      return createCustomerHolder(parent, viewType);
    }

    class CustomerViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView subtitleView;

      public CustomerViewHolder(final View view) {
        super(view);

        getLayoutPosition();

        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // getLayoutPosition indexes the adapter's own list, so after filtering, a tapped row
            // maps to the matching filtered customer. The host must be
            // CRM_Tab_Activity_For_Employee or the cast throws; once the host is notified, a back
            // press leaves this screen.
            new SessionCache().setSession(customers.get(getLayoutPosition()).getCustomerId(),
                    customers.get(getLayoutPosition()).getName());

            ((CRM_Tab_Activity_For_Employee) getActivity()).onCustomerSelected();
            getActivity().onBackPressed();
          }
        });
      }
    }
  }

}
