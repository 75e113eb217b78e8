/*
 * Dialog fragment that shows month and year number pickers from a custom layout and reports the
 * choice to a DatePickerDialog.OnDateSetListener when OK is pressed. The listener must be set
 * through setOnDateSetListener or setListener before the user taps OK.
 */
package com.peltabex.office_attendance.model_classes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.peltabex.office_attendance.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {

    private DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDatePickerDialogTheme);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Used only to read the current year; the month picker is not preset from it.
        Calendar cal = Calendar.getInstance();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View view_ = inflater.inflate(R.layout.date_picker_dialog, null);

        final NumberPicker monthPicker_ = (NumberPicker) view_.findViewById(R.id.picker_month);
        final NumberPicker yearPiker_ = (NumberPicker) view_.findViewById(R.id.picker_year);

        // month picker
        monthPicker_.setMinValue(1);
        monthPicker_.setMaxValue(12);
        // The twelve names map one to one onto values 1 to 12, so the month reported is 1-based,
        // unlike Calendar.MONTH.
        monthPicker_.setDisplayedValues(new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"});


        //Set year in yearpicker ( 1 year less from now to 2099 )
        int year = cal.get(Calendar.YEAR);
        // The range runs from the year before the current one up to 2099, and the picker starts on
        // the current year: a current year Y gives Y-1 to 2099.
        yearPiker_.setMinValue(year - 1);
        yearPiker_.setMaxValue(2099);
        yearPiker_.setValue(year);

        builder.setView(view_)
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Passes a null view and day 0, so receivers may rely only on the year and
                        // the 1-based month. If no listener was set, this throws
                        // NullPointerException.
                        dateSetListener.onDateSet(null, yearPiker_.getValue(), monthPicker_.getValue(), 0);

                    }
                })
                .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without calling the listener.
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }


    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListenerP_) {
        dateSetListener = dateSetListenerP_;
    }

    /** The CRM officer report sets its listener under this name. */
    public void setListener(DatePickerDialog.OnDateSetListener dateSetListenerP_) {
        setOnDateSetListener(dateSetListenerP_);
    }

}
