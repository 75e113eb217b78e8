package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.d.a.a.a.b_2;
import com.d.a.a.a.c_2;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

class AddColleague$3$1 extends AsyncTask<Void, Void, Void> {

    InputStream responseStream;

    String responseText;

    final AddColleague$3 listener;

    final String mobileNumber;

    AddColleague$3$1(AddColleague$3 confirmListener, String mobile) {
        listener = confirmListener;
        mobileNumber = mobile;
    }

    @Override
    protected Void doInBackground(Void[] voids) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", listener.activity.empId));
            nameValuePairs.add(new BasicNameValuePair("OTP", listener.activity.otpCode));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("isAdmin", listener.activity.isAdminFlag));

            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = defaultHttpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            responseStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (responseText != null) {
                if (listener.activity.progressDialog.isShowing()) {
                    listener.activity.progressDialog.dismiss();
                }
                JSONObject object = new JSONObject(responseText);
                if (object.getString("status").equals("true")) {
                    if (listener.activity.isAdminFlag.equals("true")) {
                        JSONObject jsonObject = object.getJSONArray("my_data").getJSONObject(0);
                        ContentValues values = new ContentValues();
                        values.put("is_logined", "Y");
                        values.put("name", jsonObject.getString("fname"));
                        values.put("mobile_number", jsonObject.getString("mobile_one"));
                        values.put("emp_id", jsonObject.getString("empid"));
                        values.put("login_Id", jsonObject.getString("password_pin"));
                        values.put("office_id", jsonObject.getString("emp_ofcid"));
                        values.put("ofc_name", jsonObject.getString("ofc_name"));
                        values.put("photo", jsonObject.getString("imageUrl"));
                        values.put("lat", jsonObject.getString("ofc_latitude"));
                        values.put("lng", jsonObject.getString("ofc_longitude"));
                        values.put("designation_id", jsonObject.getString("isAdmin"));
                        values.put("user_id", jsonObject.getString("user_id"));
                        values.put("country_code", jsonObject.getString("country_code"));
                        values.put("email", jsonObject.getString("email"));
                        values.put("tkcid", jsonObject.getString("ofc_time_kmp_id"));
                        values.put("main_designation_id", jsonObject.getString("designation_id"));
                        values.put("emp_type_id", jsonObject.getString("emp_type_id"));
                        values.put("office_license_type", jsonObject.getString("licence_type"));

                        listener.activity.database.upsertRecords(values, "user_detail",null);
                    }
                    else {
                        c_2 alertDialog2=c_2.a(listener.activity);
                        alertDialog2.a(b_2.RotateBottom).b(Color.WHITE).b("" + object.getString("msg"))
                                .a("Confirmation Information").a(Color.WHITE).c(listener.activity.getResources().getColor(R.color.colorAccentTrans))
                                .c("OK").a(new AddColleague$3$1$1(this, alertDialog2)).show();

                    }

                    listener.verified[0] =true;
                    if(listener.verified[0]){
                        listener.activity.otpSheet.dismiss();
                    }
                }
                else {
                    if (listener.activity.progressDialog.isShowing()) {
                        listener.activity.progressDialog.dismiss();
                    }
                    Toast.makeText(listener.activity, object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (listener.activity.progressDialog.isShowing()) {
                    listener.activity.progressDialog.dismiss();
                }
                Toast.makeText(listener.activity, "Response not coming",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (listener.activity.progressDialog.isShowing()) {
                listener.activity.progressDialog.dismiss();
            }
            Log.e("JSON Parser", "Error parsing data " + e.toString());

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.activity.progressDialog = new ProgressDialog(listener.activity, R.style.MyAlertDialogStyle);
        listener.activity.progressDialog.setTitle("Processing");
        listener.activity.progressDialog.setMessage("Please wait...");
        listener.activity.progressDialog.setCancelable(false);
        listener.activity.progressDialog.show();
    }
}
