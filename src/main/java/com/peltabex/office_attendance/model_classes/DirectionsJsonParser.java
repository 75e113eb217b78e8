/*
 * Turns a directions JSON response into lists of string maps. Each leg contributes a distance map,
 * a duration map and one lat/lng map per decoded polyline point. parseDirections walks routes,
 * legs and steps, and hands each step's polyline points string to decodePolyline, which expands it
 * into coordinates.
 */
package com.peltabex.office_attendance.model_classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parses directions from json
 */

public class DirectionsJsonParser
{

    /**
     * Each coordinate delta is a run of 5-bit chunks. For each chunk the code subtracts 63 from
     * the char, takes the low five bits and shifts them into place, and keeps reading while bit
     * 0x20 is set.
     */
    private List<LatLng> decodePolyline(String encoded_) {

        List<LatLng> poly = new ArrayList<LatLng>();
        // Input that ends in the middle of a chunk throws StringIndexOutOfBoundsException, which
        // the generic catch in parseDirections absorbs.
        int index = 0, len = encoded_.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded_.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding turns odd results into negatives: result 3 gives ~1 = -2, and result
            // 2 gives 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Deltas accumulate, so every point is stored relative to the one before it.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded_.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Totals are in units of 1e-5 degrees; an accumulated lat of 3850000 becomes 38.5.
            LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
            poly.add(p);
        }

        return poly;
    }

    /**
     * A JSON error prints a stack trace and any other exception is dropped silently. In both cases
     * the maps gathered so far are returned, possibly none.
     */
    public List<List<HashMap<String, String>>> parseDirections(JSONObject jObject_) {

        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes_ = null;
        JSONArray jLegs_ = null;
        JSONArray jSteps_ = null;

        try {

            jRoutes_ = jObject_.getJSONArray("routes");

            /** Traversing all routes */
            for (int i = 0; i < jRoutes_.length(); i++) {
                jLegs_ = ((JSONObject)jRoutes_.get(i)).getJSONArray("legs");
                List path = new ArrayList<HashMap<String, String>>();

                /** Traversing all legs */
                for (int j = 0; j < jLegs_.length(); j++) {

                    /** Adding distance to the list **/
                    JSONObject jsonDistance_ = ((JSONObject)jLegs_.get(j)).getJSONObject("distance");
                    HashMap<String, String> hmDistance = new HashMap<String, String>();
                    // Only the human-readable text of distance and duration is kept.
                    hmDistance.put("distance", jsonDistance_.getString("text").toString());

                    /** Adding duration to the list **/
                    JSONObject jsonDuration_ = ((JSONObject)jLegs_.get(j)).getJSONObject("duration");
                    HashMap<String, String> hmDuration = new HashMap<String, String>();
                    hmDuration.put("duration", jsonDuration_.getString("text"));

                    path.add(hmDistance);
                    path.add(hmDuration);

                    jSteps_ = ((JSONObject)jLegs_.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for (int k = 0; k < jSteps_.length(); k++) {

                        String polyline_ = "";
                        // The casts assume polyline is an object and points a string. Any other
                        // shape throws ClassCastException, which the generic handler catches.
                        polyline_ = (String)((JSONObject) ((JSONObject)jSteps_.get(k)).get("polyline")).get("points");
                        List<LatLng> list_ = decodePolyline(polyline_);

                        /** Traversing all points */
                        for (int l = 0; l < list_.size(); l++)
                        {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            // Coordinates are stored as strings, so readers must parse them back
                            // to doubles.
                            hm.put("lat", Double.toString(((LatLng)list_.get(l)).latitude));
                            hm.put("lng", Double.toString(((LatLng)list_.get(l)).longitude));
                            path.add(hm);
                        }
                    }

                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
        }


        return routes;
    }
}
