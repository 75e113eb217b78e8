/*
 * Parses a places search reply. parse reads the results array, parsePlaces walks it, and
 * parsePlace turns each entry into a map keyed place_name, vicinity, lat, lng, reference and icon.
 * Malformed JSON or a missing results array gives an empty list rather than an exception.
 */
package com.peltabex.office_attendance.CRM_Map;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesParser {
  private HashMap<String, String> parsePlace(JSONObject place) {
    HashMap<String, String> googlePlacesMap = new HashMap<>();
    // A missing or null name or vicinity becomes "-NA-", and a missing icon becomes an empty
    // string.
    String NA = "-NA-";
    String Vicinity = "-NA-";
    String icon = "";
    Log.d("getPlace", "Entered");
    try {
      if (!place.isNull("name")) {
        NA = place.getString("name");
      }
      if (!place.isNull("vicinity")) {
        Vicinity = place.getString("vicinity");
      }
      if (!place.isNull("icon")) {
        icon = place.getString("icon");
      }

      // geometry.location.lat, geometry.location.lng and reference are required; if any is absent,
      // the exception skips every put, so the entry comes back as an empty map and is still added
      // to the list.
      String latitude = place.getJSONObject("geometry").getJSONObject("location").getString("lat");
      String longitude = place.getJSONObject("geometry").getJSONObject("location").getString("lng");
      String reference = place.getString("reference");
      googlePlacesMap.put("place_name", NA);
      googlePlacesMap.put("vicinity", Vicinity);
      googlePlacesMap.put("lat", latitude);
      googlePlacesMap.put("lng", longitude);
      googlePlacesMap.put("reference", reference);
      googlePlacesMap.put("icon", icon);

      Log.d("getPlace", "Putting Places");

    } catch (JSONException e) {
      Log.d("getPlace", "Error");
      e.printStackTrace();
    }
    return googlePlacesMap;
  }

  private List<HashMap<String, String>> parsePlaces(JSONArray jsonArray) {
    int count = jsonArray.length();
    List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> placeMap = null;
    Log.d("Places", "getPlaces");
    for (int i = 0; i < count; i++) {
      try {
        // Failures are caught per item, so one bad entry does not stop the rest from being parsed.
        placeMap = parsePlace((JSONObject) jsonArray.get(i));
        placesList.add(placeMap);
        Log.d("Places", "Adding places");

      } catch (JSONException e) {
        Log.d("Places", "Error in Adding places");
        e.printStackTrace();
      }
    }
    return placesList;
  }

  public List<HashMap<String, String>> parse(String jsonData) {
    JSONArray jsonArray = null;
    JSONObject jsonObject;

    try {
      Log.d("Places", "parse");
      jsonObject = new JSONObject(jsonData);
      /** Getting the array of places from the key results*/
      jsonArray = jsonObject.getJSONArray("results");
    } catch (JSONException e) {
      Log.d("Places", "parse error");
      e.printStackTrace();
      return new ArrayList<HashMap<String, String>>();
    }
    return parsePlaces(jsonArray);
  }
}
