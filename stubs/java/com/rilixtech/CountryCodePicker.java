// Stand-in for com.rilixtech.CountryCodePicker (rilixtech CountryCodePicker library, not served by Maven
// Central): shows the selected country's phone code ("+91" at first); a tap opens a short list of
// countries to pick another one.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    /**
     * Only these ten countries can be picked, while the library's picker offers its full list of
     * countries.
     */
    private static final String[] COUNTRY_NAMES = {"India", "United States", "United Kingdom",
            "United Arab Emirates", "Saudi Arabia", "Nepal", "Bangladesh", "Sri Lanka", "Singapore", "Australia"};
    private static final int[] COUNTRY_CODES = {91, 1, 44, 971, 966, 977, 880, 94, 65, 61};

    private String selectedCountryCode = "91";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        showCode();
    }

    /** The phone code of the selected country, digits only, e.g. "91". */
    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public void setCountryForPhoneCode(int phoneCode) {
        selectedCountryCode = String.valueOf(phoneCode);
        showCode();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            showCountries();
        }
        return handled;
    }

    private void showCode() {
        setText("+" + selectedCountryCode);
    }

    private void showCountries() {
        String[] rows = new String[COUNTRY_NAMES.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = COUNTRY_NAMES[i] + " (+" + COUNTRY_CODES[i] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountryForPhoneCode(COUNTRY_CODES[which]);
                    }
                })
                .show();
    }
}
