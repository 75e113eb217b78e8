/*
 * Shows a searchable list of OfficeEmployee items that arrives as a fragment argument, and lets
 * the user pick one. onCreate reads the full list, and onCreateView wires up the toolbar, the
 * result list, the no-match text and the clear icon. Each change to the search box either filters
 * through refreshList and filterEmployees or, when the box is blank, puts the full list back.
 * Tapping a row passes the adapter's current list and the tapped position to
 * EmployeeSelection.select and then goes back, and onDetach tells the host that the search closed.
 * The host must be a My_Attendance_Report, because it is cast to that class in both onCreateView
 * and onDetach.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.My_Attendance_Report;
import com.peltabex.office_attendance.java_classes.EmployeeSelection;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmployeeSearchFragment extends Fragment{

    Toolbar toolbar;
    EditText searchEditText;
    RecyclerView employeeList;
    TextView noMatchText;
    ImageView cancelImage;
    /**
     * The full argument list; filtering always starts from this list, never from what the adapter
     * currently shows.
     */
    ArrayList<OfficeEmployee> employees;
    EmployeeSearchAdapter adapter;





    /**
     * Rows are drawn from the adapter's own employees field, which setEmployees swaps between the
     * full list and a filtered copy, so row positions always refer to whichever list is on screen.
     */
    private class EmployeeSearchAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<OfficeEmployee> employees;



        public EmployeeSearchAdapter(Context context, ArrayList<OfficeEmployee> employees){
            this.context=context;
            this.employees=employees;
        }


        public class EmployeeViewHolder extends RecyclerView.ViewHolder {
             TextView nameText;
             TextView officeText;
             CircleImageView photo;

            public EmployeeViewHolder(View itemView) {
                super(itemView);

                nameText= (TextView) itemView.findViewById(R.id.txtForEmpName);
                officeText= (TextView) itemView.findViewById(R.id.txtForEmpOfcName);
                photo= (CircleImageView) itemView.findViewById(R.id.imgViewForEmployeeImage);



                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position indexes the adapter's current list, so after
                        // filtering it points into the filtered copy, which is also the list
                        // handed to select below.
                        int position=getLayoutPosition();

                        EmployeeSelection selection=new EmployeeSelection();
                        selection.select(employees,position);

                        // Goes back right after recording the choice, as if the back key were
                        // pressed.
                        getActivity().onBackPressed();

                    }
                });



            }
        }










        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }





        public EmployeeViewHolder createHolder(ViewGroup parent, int viewType){

            // Passing the parent with attach set to false sizes the row against the RecyclerView
            // while leaving RecyclerView to add it.
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_for_employee_autocomplete_textview,parent,false);
            EmployeeViewHolder holder=new EmployeeViewHolder(v);
            return holder;
        }


        public void bindHolder(EmployeeViewHolder holder, int position ){


            // The no-profile drawable shows until Picasso finishes loading the image URL, and it
            // stays if the load fails.
            Picasso.get().load(employees.get(position).getImageUrl()).placeholder(context.getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(holder.photo);
            // A name of Asha with code E12 shows as "Asha (E12)".
            holder.nameText.setText(employees.get(position).getName()+" ("+employees.get(position).getEmployeeCode()+")");
            holder.officeText.setText(employees.get(position).getOfficeName());

        }


        public void setEmployees(ArrayList<OfficeEmployee> employees) {
            this.employees = employees;
            // Redraws every row, because the whole backing list has just been replaced.
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return employees.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EmployeeViewHolder) holder,position);
        }


    }




    /**
     * Runs when the fragment leaves its activity and lets the activity react to the search
     * closing; the cast needs the host to be My_Attendance_Report.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((My_Attendance_Report)getActivity()).onEmployeeSearchClosed();
    }








    /**
     * Matches the trimmed query, ignoring case, as a substring of either the name or the employee
     * code. For example, the query " ab " becomes "ab" and matches both the name "Abdul" and the
     * code "XAB1".
     */
    private ArrayList<OfficeEmployee>filterEmployees(){
        ArrayList<OfficeEmployee>filteredEmployees=new ArrayList<>();


            for (OfficeEmployee emp:
                    employees) {
                // A blank query adds nothing, so the result is empty rather than the full list.
                if(!searchEditText.getText().toString().trim().equals("")){
                    if(emp.getName().toLowerCase().contains(searchEditText.getText().toString().trim().toLowerCase()) || emp.getEmployeeCode().toLowerCase().contains(searchEditText.getText().toString().trim().toLowerCase()) ){
                        filteredEmployees.add(emp);
                    }
                }

            }



        return filteredEmployees;
    }



    /**
     * With no match, the list is hidden and the adapter keeps its previous rows; otherwise the
     * adapter receives the new filtered copy.
     */
    public void refreshList(){

        ArrayList<OfficeEmployee>filteredEmployees= filterEmployees();

        if(filteredEmployees.size()==0){
            noMatchText.setVisibility(View.VISIBLE);
            employeeList.setVisibility(View.GONE);
        }

        else{
            noMatchText.setVisibility(View.GONE);
            employeeList.setVisibility(View.VISIBLE);
            adapter.setEmployees(filteredEmployees);



        }


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an "employeeArrayList" Serializable argument holding
        // OfficeEmployee items.
        employees= (ArrayList<OfficeEmployee>) getArguments().getSerializable("employeeArrayList");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View parentView= inflater.inflate(R.layout.search_employee_list,null);

        toolbar= (Toolbar) parentView.findViewById(R.id.toolbar);
        ((My_Attendance_Report)getActivity()).setSupportActionBar(toolbar);

        searchEditText= (EditText) parentView.findViewById(R.id.edtEmpSearch);
        employeeList= (RecyclerView) parentView.findViewById(R.id.recyclerViewForEmpList);
        LinearLayoutManager mng=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        employeeList.setLayoutManager(mng);
        noMatchText= (TextView) parentView.findViewById(R.id.txtNoMatchFound);
        cancelImage= (ImageView) parentView.findViewById(R.id.cancelImage);
        // The adapter starts on the full list, so every employee shows before anything is typed.
        adapter=new EmployeeSearchAdapter(getActivity(),employees);
        employeeList.setAdapter(adapter);


        // open the keyboard on the search field right away
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open; the focus request and showSoftInput that follow aim it at
        // the search box.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchEditText.requestFocus();
        imm.showSoftInput(searchEditText, 0);
        searchEditText.setCursorVisible(true);
        searchEditText.setPressed(true);
        searchEditText.setFocusable(true);


        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting empty text fires onTextChanged with a blank value, and that branch hides
                // this icon and restores the full list.
                searchEditText.setText("");
            }
        });



        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



                // Trimming means a box holding only spaces is treated the same as an empty one.
                if(!searchEditText.getText().toString().trim().equals("")) {
                    cancelImage.setVisibility(View.VISIBLE);
                    refreshList();
                }
                else {
                    cancelImage.setVisibility(View.GONE);
                    noMatchText.setVisibility(View.GONE);
                    employeeList.setVisibility(View.VISIBLE);
                    // Puts the full list back and attaches the adapter again, clearing any hidden
                    // state left over from a query that found no match.
                    adapter.setEmployees(employees);
                    employeeList.setAdapter(adapter);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return  parentView;
    }
}
