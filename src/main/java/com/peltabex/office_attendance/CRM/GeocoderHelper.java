/*
 * Turns a latitude and longitude into a place name on a background thread and broadcasts it to the
 * app. The platform Geocoder is tried first and fills the city, locality, state and full-address
 * fields; if it gives no address line, the Google geocoding web service is asked for a locality or
 * sublocality name instead. The result and the fields go out as a "city_name" broadcast. While a
 * lookup runs, the inProgress flag makes further calls return without doing anything.
 */
package com.peltabex.office_attendance.CRM;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import org.apache.http.impl.client.DefaultHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.MyApplication;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeocoderHelper {
  /**
   * One HTTP client is shared by all instances as a static field.
   */
  private final static DefaultHttpClient httpClient = new DefaultHttpClient();

  private boolean inProgress = false;
  /**
   * These keep values from the last geocoder hit; a lookup that falls back to the web service
   * leaves them as an earlier call set them, or empty.
   */
  private String city = "";
  private String locality = "";
  private String fullAddress = "";
  private String state = "";

  public void geocode(final Context context, final double latitude, final double longitude) {
    if (inProgress)
      return;

    new AsyncTask<Void, Void, String>() {
      @Override
      protected void onPreExecute() {
        // Set on the calling thread while execute runs, before the background work starts, so a
        // second call made right after is already refused.
        inProgress = true;
      }

      protected String lookupAddress(Void... params) {
        String address = null;
        if (Geocoder.isPresent()) {
          try {
            // Asks for at most one address; its feature name, sub-admin area and admin area fill
            // locality, city and state.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
              fullAddress = address = addresses.get(0).getAddressLine(0);
              addresses.get(0).getSubLocality();
              locality = addresses.get(0).getFeatureName();
              city = addresses.get(0).getSubAdminArea();
              state = addresses.get(0).getAdminArea();
            }
          } catch (Exception ignored) {
          }
        }
        // The web lookup runs when the geocoder is absent, fails, or returned no first address
        // line in this call.
        if (address != null)
          return address;
        else
          return fetchLocalityFromApi();
      }

      private String fetchLocalityFromApi() {
        // The base URL can be overridden with the google.api.base.url system property; the key
        // comes from the key_for_place string resource, and the language is fixed to French.
        String url = System.getProperty("google.api.base.url", "https://maps.googleapis.com/") + "maps/api/geocode/json?" +
                "latlng=" + latitude + "," + longitude + "&sensor=false&language=fr&key=" + MyApplication.getInstance().getResources().getString(R.string.key_for_place);
        try {
          JSONObject obj = new JSONObject(httpClient.execute(new HttpGet(url), new BasicResponseHandler()));
          JSONArray results = (JSONArray) obj.get("results");
          for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            if (result.has("address_components")) {
              JSONArray addressComponents = result.getJSONArray("address_components");
              for (int j = 0; j < addressComponents.length(); j++) {
                JSONObject addressComponent = addressComponents.getJSONObject(j);
                if (result.has("types")) {
                  JSONArray addressTypes = addressComponent.getJSONArray("types");
                  String foundType = null;
                  for (int k = 0; k < addressTypes.length(); k++) {
                    // Within one component, a locality name is taken only if nothing has been
                    // found yet, while a sublocality name always replaces it, so a component
                    // tagged with both types returns the sublocality. The first component that
                    // yields a name ends the whole search.
                    if ("locality".equals(addressTypes.getString(k)) && foundType == null) {
                      if (addressComponent.has("long_name"))
                        foundType = addressComponent.getString("long_name");
                      else if (addressComponent.has("short_name"))
                        foundType = addressComponent.getString("short_name");
                    }
                    if ("sublocality".equals(addressTypes.getString(k))) {
                      if (addressComponent.has("long_name"))
                        foundType = addressComponent.getString("long_name");
                      else if (addressComponent.has("short_name"))
                        foundType = addressComponent.getString("short_name");
                    }
                  }
                  if (foundType != null)
                    return foundType;
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Any network or JSON failure is printed, and the method returns null, so nothing is
        // broadcast.
        return null;
      }

      protected void showResult(String result) {
        // The flag is cleared even when result is null, so a failed lookup does not block later
        // calls.
        inProgress = false;
        if (result != null) {
          // cityName carries either the geocoder's first address line or the web service's
          // locality name; the other extras come from the fields.
          Intent intent = new Intent("city_name");
          intent.putExtra("cityName", result);
          intent.putExtra("city", city);
          intent.putExtra("locality", locality);
          intent.putExtra("state", state);
          intent.putExtra("fullAddress", fullAddress);
          MyApplication.getInstance().sendBroadcast(intent);
          Log.i("GeocoderHelper", result);
        }
      }

      @Override
      protected String doInBackground(Void[] params) {
        return this.lookupAddress(params);
      }

      @Override
      protected void onPostExecute(String result) {
        showResult(result);
      }
    }.execute();
  }
}
