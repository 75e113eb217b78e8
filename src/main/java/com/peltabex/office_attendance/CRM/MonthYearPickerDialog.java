/*
 * Shows a dialog with a month and a year NumberPicker and reports the choice to the listener given
 * through setOnDateSetListener. Years run from 1901 to the current year, and when the current year
 * is chosen months are capped at the current month. onValueChange reapplies that cap whenever the
 * year changes. OK passes the listener a null view, the year, the month as 1 to 12 and 0 for the
 * day, so the listener must be set before the dialog can be confirmed.
 */
package com.peltabex.office_attendance.CRM;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.peltabex.office_attendance.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {
    Calendar calendar;
    /**
     * Year at dialog creation; the picked year is compared with it to decide the month cap.
     */
    int currentYear;
    NumberPicker monthPicker, yearPicker;

    private DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDatePickerDialogTheme);


        LayoutInflater inflater = getActivity().getLayoutInflater();
        calendar = Calendar.getInstance();

        View dialog = inflater.inflate(R.layout.date_picker_dialog, null);
        monthPicker = (NumberPicker) dialog.findViewById(R.id.picker_month);
        yearPicker = (NumberPicker) dialog.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so adding 1 matches the picker's 1 to 12 range; April
        // gives 3 + 1 = 4.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        int year = calendar.get(Calendar.YEAR);
        currentYear = calendar.get(Calendar.YEAR);

        yearPicker.setMinValue(1901);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);

        // In the current year only months up to the current one can be picked
        if (yearPicker.getValue() == currentYear) {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
        }

        // Only year changes are listened to, since only they move the month cap.
        yearPicker.setOnValueChangedListener(this);

        builder
                .setView(dialog)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike DatePickerDialog, the month here runs from 1 to 12, and the day
                        // is always 0.
                        dateSetListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel closes the dialog without calling the listener.
                        MonthYearPickerDialog.this.getDialog().cancel();

                    }
                });

        return builder.create();
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        Log.e("SelectedVal", yearPicker.getValue() + "");
        if (yearPicker.getValue() == currentYear) {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
        }
    }
}
