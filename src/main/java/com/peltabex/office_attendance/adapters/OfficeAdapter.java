/*
 * Supplies rows for an office drop-down, showing only each branch's name. It keeps the full list
 * as given and shows only a second list that the inner filter clears and refills, so no rows
 * appear before the first filter run. A branch matches a query when its id contains the
 * lowercased, trimmed query, or when its lowercased name does.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.BranchItem;

import java.util.ArrayList;
import java.util.List;

public class OfficeAdapter extends ArrayAdapter<BranchItem> {

  Context context;
  private List<BranchItem> offices = new ArrayList<>();
  private List<BranchItem> filteredOffices = new ArrayList<>();

  public OfficeAdapter(Context context, List<BranchItem> offices) {
    super(context, 0, offices);
    this.offices = offices;
    this.context = context;
  }

  public List<BranchItem> getFilteredOffices() {
    return filteredOffices;
  }

  @Override public int getCount() {
    return filteredOffices.size();
  }

  @Override public BranchItem getItem(int position) {
    return filteredOffices.get(position);
  }

  @Override public Filter getFilter() {
    // A new filter is built on each call, and all of them read the same full list.
    return new OfficeFilter(this, offices);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    BranchItem item = filteredOffices.get(position);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.office_drop_down_layout, null, false);
    TextView txtEmp = view.findViewById(R.id.txtName);

    txtEmp.setText(item.getName());
    return view;
  }

  public class OfficeFilter extends Filter {

    OfficeAdapter adapter;
    List<BranchItem> originalList;
    List<BranchItem> filteredList;

    OfficeFilter(OfficeAdapter adapter, List<BranchItem> originalList) {
      super();
      this.adapter = adapter;
      this.originalList = originalList;
      this.filteredList = new ArrayList<>();
    }

    @Override protected FilterResults performFiltering(CharSequence charSequence) {
      filteredList = new ArrayList<>();
      final FilterResults results = new FilterResults();
      // A null query turns into a space, which trims to empty. Every string contains the empty
      // string, so each branch matches.
      if (charSequence == null)
        charSequence = " ";
      String st = charSequence.toString();
      st = st.toLowerCase().trim();
      for (final BranchItem item : originalList) {
        // The name is lowercased before matching, but the id is compared as stored. The
        // already-lowercased query is matched against it as is.
        if (item.getId().contains(st) || item.getName().toLowerCase().contains(st))
          filteredList.add(item);
      }
      results.values = filteredList;
      results.count = filteredList.size();
      return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
      // The same list object is cleared and refilled, so a reference taken from getFilteredOffices
      // shows the result of every run.
      adapter.filteredOffices.clear();
      adapter.filteredOffices.addAll((List<BranchItem>) results.values);
      adapter.notifyDataSetChanged();
    }
  }
}
