/*
 * Supplies rows for an employee autocomplete list. The full employee list is kept as given, and
 * the rows shown come only from a second list that the inner filter refills. A filter run matches
 * the lowercased, trimmed query against each employee's code, name and office name. Its result
 * replaces the shown list before the view is told to redraw. Each row shows the photo through
 * Picasso with a placeholder, the name with the code in brackets, and the office name.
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
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.github.abdularis.civ.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EmployeeAutocompleteAdapter extends ArrayAdapter<OfficeEmployee> {

  private List<OfficeEmployee> employees = new ArrayList<>();
  /**
   * Starts empty, so the adapter reports no rows until a filter run has published results.
   * getCount, getItem and getView all read this list, not the one passed to the constructor.
   */
  private List<OfficeEmployee> filteredEmployees = new ArrayList<>();
  private Context context;

  public EmployeeAutocompleteAdapter(Context context, List<OfficeEmployee> employees) {
    super(context, 0, employees);
    this.employees = employees;
    this.context = context;
  }

  public List<OfficeEmployee> getFilteredEmployees() {
    return filteredEmployees;
  }

  @Override public int getCount() {
    return filteredEmployees.size();
  }

  @Override public OfficeEmployee getItem(int position) {
    return filteredEmployees.get(position);
  }

  @Override public Filter getFilter() {
    // A new filter is built on every call, and each one uses the same full list as its source.
    return new EmployeeFilter(this, employees);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    OfficeEmployee employee = filteredEmployees.get(position);
    // A fresh row is inflated for every position, with no parent.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_for_employee_autocomplete_textview, null, false);
    TextView txtEmp = view.findViewById(R.id.txtForEmpName);
    TextView txtOfc = view.findViewById(R.id.txtForEmpOfcName);
    CircleImageView imageView = view.findViewById(R.id.imgViewForEmployeeImage);

    com.squareup.picasso.Picasso.get().load(employee.getImageUrl()).placeholder(context.getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(imageView);
    txtEmp.setText(employee.getName() + " (" + employee.getEmployeeCode() + ")");
    txtOfc.setText(employee.getOfficeName());
    return view;
  }

  public class EmployeeFilter extends Filter {

    EmployeeAutocompleteAdapter adapter;
    List<OfficeEmployee> originalList;
    List<OfficeEmployee> filteredList;

    EmployeeFilter(EmployeeAutocompleteAdapter adapter, List<OfficeEmployee> originalList) {
      super();
      this.adapter = adapter;
      this.originalList = originalList;
      this.filteredList = new ArrayList<>();
    }

    @Override protected FilterResults performFiltering(CharSequence charSequence) {
      filteredList = new ArrayList<>();
      final FilterResults results = new FilterResults();
      // A null query becomes a single space, which trims to an empty string. Every string contains
      // the empty string, so each employee matches and the whole list is shown.
      if (charSequence == null)
        charSequence = " ";
      String st = charSequence.toString();
      st = st.toLowerCase().trim();
      for (final OfficeEmployee employee : originalList) {
        // Code, name and office are lowercased before matching, so a query typed as "E1" matches
        // a code "E12".
        if (employee.getEmployeeCode().toLowerCase().contains(st) || employee.getName().toLowerCase().contains(st) || employee.getOfficeName().toLowerCase().contains(st))
          filteredList.add(employee);
      }
      // Each run hands over a new list of its own, so a later run never changes it.
      results.values = filteredList;
      results.count = filteredList.size();
      return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
      // Runs on the UI thread after performFiltering. The shown list is cleared and refilled in
      // place, so a caller holding it from getFilteredEmployees sees the new rows.
      adapter.filteredEmployees.clear();
      adapter.filteredEmployees.addAll((List<OfficeEmployee>) results.values);
      adapter.notifyDataSetChanged();
    }
  }
}
