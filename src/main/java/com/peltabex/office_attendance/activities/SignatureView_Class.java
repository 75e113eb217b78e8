/*
 * Displays the signature layout. submit has the public void (View) shape that an XML onClick
 * attribute binds to, and signatureBitmap starts as null.
 */
package com.peltabex.office_attendance.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;

public class SignatureView_Class extends AppCompatActivity {

    Bitmap signatureBitmap=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_view_layout);
    }


    public void submit(View v)
    {
    }
}
