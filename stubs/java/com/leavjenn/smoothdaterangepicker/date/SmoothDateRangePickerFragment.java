// Stand-in for com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment (SmoothDateRangePicker
// library, not served by Maven Central): a dialog fragment with a "From" and a "To" date picker. OK hands
// the chosen range to the OnDateRangeSetListener (months counted from 0, as Calendar does); Cancel, Back
// or a touch outside cancel it and call the OnCancelListener.
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener onDateRangeSetListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private Calendar minDate;
    private Calendar maxDate;
    private int accentColor;
    private boolean accentColorSet;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private DatePicker startPicker;
    private DatePicker endPicker;

    public SmoothDateRangePickerFragment() {
    }

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener callBack) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.onDateRangeSetListener = callBack;
        return fragment;
    }

    /** Earliest day that can be picked; the range starts there if today is earlier. */
    public void setMinDate(Calendar calendar) {
        minDate = (Calendar) calendar.clone();
        if (start.before(minDate)) {
            start.setTimeInMillis(minDate.getTimeInMillis());
            end.setTimeInMillis(minDate.getTimeInMillis());
        }
    }

    /** Latest day that can be picked. */
    public void setMaxDate(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
        if (end.after(maxDate)) {
            end.setTimeInMillis(maxDate.getTimeInMillis());
        }
        if (start.after(maxDate)) {
            start.setTimeInMillis(maxDate.getTimeInMillis());
        }
    }

    public void setAccentColor(int color) {
        accentColor = color | 0xFF000000;
        accentColorSet = true;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    /** Moves both pickers, as a user would; OK then reports this range. */
    public void updateRange(int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        start.set(yearStart, monthStart, dayStart);
        end.set(yearEnd, monthEnd, dayEnd);
        if (startPicker != null) {
            startPicker.updateDate(yearStart, monthStart, dayStart);
            endPicker.updateDate(yearEnd, monthEnd, dayEnd);
        }
    }

    /**
     * Two plain DatePickers stacked in a scroll view stand in for the library's own tabbed
     * calendar view, so only the picked dates and the OK and Cancel outcomes behave like the
     * library.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        content.addView(label("From"));
        startPicker = new DatePicker(getActivity());
        content.addView(startPicker);
        content.addView(label("To"));
        endPicker = new DatePicker(getActivity());
        content.addView(endPicker);

        if (minDate != null) {
            startPicker.setMinDate(minDate.getTimeInMillis());
            endPicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            startPicker.setMaxDate(maxDate.getTimeInMillis());
            endPicker.setMaxDate(maxDate.getTimeInMillis());
        }
        startPicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        start.set(year, monthOfYear, dayOfMonth);
                    }
                });
        endPicker.init(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        end.set(year, monthOfYear, dayOfMonth);
                    }
                });

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deliverRange();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        if (accentColorSet) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }

    private TextView label(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(accentColorSet ? accentColor : Color.DKGRAY);
        textView.setTextSize(16);
        return textView;
    }

    /** A range whose end lies before its start is reported the other way round. */
    private void deliverRange() {
        Calendar from = start;
        Calendar to = end;
        if (to.before(from)) {
            from = end;
            to = start;
        }
        if (onDateRangeSetListener != null) {
            onDateRangeSetListener.onDateRangeSet(this,
                    from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                    to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
