// Stand-in for me.ydcool.lib.qrmodule.activity.QrScannerActivity (QrModule library, not served by Maven
// Central). There is no camera decoding here: the text a QR code holds is entered in a field, and "Done"
// returns it as the string extra "result" with RESULT_OK, as a scan would; Back returns RESULT_CANCELED.
package me.ydcool.lib.qrmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QrScannerActivity extends Activity {

    /** Key of the scanned text in the result intent. */
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Scan QR code");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("QR code text");
        layout.addView(label);

        final EditText codeInput = new EditText(this);
        codeInput.setHint("Text of the QR code");
        layout.addView(codeInput);

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(EXTRA_RESULT, codeInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(doneButton);

        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
