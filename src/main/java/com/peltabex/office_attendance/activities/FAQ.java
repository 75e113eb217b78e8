/*
 * Loads the FAQ once, when the screen is created, through a Volley POST queued on the shared
 * VolleySingleton queue, and turns the reply into question/answer maps that a SimpleAdapter shows
 * in two-line rows. faqItems is the state shared between parsing and display. A modal progress
 * dialog covers the wait and is dismissed on both the success and the error path.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Frequently asked questions. Opened from AboutUs and Subscription_Term_Condition; it loads the
 * questions and answers from ApiUrls.getFaqUrl and lists them.
 */
public class FAQ extends AppCompatActivity {

    ListView faqList;
    TextView emptyText;
    /**
     * Each map has the keys "question" and "answer", which the SimpleAdapter's from array maps to
     * text1 and text2 of the two-line row.
     */
    ArrayList<HashMap<String, String>> faqItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        faqList = (ListView) findViewById(R.id.listViewForFaq);
        emptyText = (TextView) findViewById(R.id.txtNoFaq);
        // Runs only after the views are found, because both reply callbacks write to faqList and
        // emptyText.
        loadFaq();
    }

    /**
     * Reply: status "true" and response[] of {question, answer}. Anything else shows the empty
     * text.
     */
    public void loadFaq() {
        // Not cancelable, so the user cannot close it; only the two callbacks below dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(FAQ.this, "", "Please Wait", false, false);
        // There is no getParams override, so this POST sends no form fields.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getFaqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Clearing first means a repeated load replaces the rows instead of adding to
                // them.
                faqItems.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject faq = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("question", faq.getString("question"));
                            item.put("answer", faq.getString("answer"));
                            // A missing key makes getString throw and ends the loop; the items
                            // added before it stay and are shown.
                            faqItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is set even when parsing failed, so a bad reply shows an empty list
                // together with the empty text.
                faqList.setAdapter(new SimpleAdapter(FAQ.this, faqItems, android.R.layout.simple_list_item_2,
                        new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2}));
                emptyText.setVisibility(faqItems.isEmpty() ? TextView.VISIBLE : TextView.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // This path leaves faqItems and the list adapter unchanged.
                emptyText.setVisibility(TextView.VISIBLE);
                Toast.makeText(FAQ.this, "Unable to load FAQ", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(FAQ.this).addToRequestQueue(request);
    }
}
