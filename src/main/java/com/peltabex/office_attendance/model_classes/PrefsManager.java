/*
 * Wraps the app's private "SharedPref" preferences, with one editor per instance, and exposes
 * named getters and setters for location, session, service and launch state. saveLastLocation and
 * resetTodaySession together manage a day's location keys: the day's first coordinates stay until
 * a reset, while live_lat and live_lng follow the latest save. Every setter commits synchronously,
 * so a value written through one instance is visible to a new instance straight after.
 */
package com.peltabex.office_attendance.model_classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
/**
 * Key used by putValueForKey and getValueForKey. Callers assign it before those calls; otherwise
 * "0" is used.
 */
public String prefKey="0";
SharedPreferences preferences;
SharedPreferences.Editor editor;

public PrefsManager(Context _context){
   preferences = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
   // All setters of this instance reuse this one editor.
   editor = preferences.edit();
   editor.commit();
}

    public String isOfflineLiveTrackAllowed() {

    // An absent key gives "0", the same as the fallback of getString.
    if(preferences.contains("is_offline_live_track_allowed")){
        return preferences.getString("is_offline_live_track_allowed","0");
    } else {
        return "0";
    }

    }

    public void saveLastLocation(double lat_, double lng_,String date_,String time_) {
        editor.putString("todays_date", date_);
        editor.putString("time", time_);

        // The first coordinates are written only when the key is missing or empty, which means on
        // the first save ever or the first save after resetTodaySession. Later saves change only
        // the live values.
        if (!getPreferences().contains("first_todays_lat")||getPreferences().getString("first_todays_lat","").equals("")) {
            editor.putString("first_todays_lat", String.valueOf(lat_));
            editor.putString("first_todays_lng", String.valueOf(lng_));
        }
        editor.putString("live_lat", String.valueOf(lat_));
        editor.putString("live_lng", String.valueOf(lng_));
        editor.commit();
    }

    public void saveInTime(String inTime) {
    editor.putString("InTime", inTime);
    editor.commit();
    }

    public void saveTripSummary(String distance_,String lat_,String lng_,String workingHour_) {
        editor.putString("distance", distance_);
        editor.putString("lat", lat_);
        editor.putString("lng", lng_);
        editor.putString("working_hour", workingHour_);
        editor.commit();
        editor.apply();
    }

    public void setUploadingServiceRunning(boolean isRunning){

        editor.putBoolean("isRunningUploadingService",isRunning);
        editor.commit();
        editor.apply();
    }

    public void setGpsAndNetworkState(boolean gpsState,boolean networkState) {
        editor.putBoolean("gps_on_off", gpsState);
        editor.putBoolean("net_on_off", networkState);

        editor.commit();
    }

    public String getInTime() {

        String time_ = "";

        // Returns "" both when InTime was never stored and when it is stored empty.
        if (!preferences.getString("InTime", "").equals("")) {
            time_ = preferences.getString("InTime", "");
        }

        return time_;
    }

    public void putValueForKey(String value_){
        editor.putString(prefKey,value_);
        editor.commit();
    }

    public String getValueForKey(){
        // A missing key gives "", whatever prefKey currently holds.
        if(preferences.contains(prefKey)){
            return preferences.getString(prefKey,"");
        }else{
            return "";
        }
    }

    public void setSenderId(String senderId_) {
    editor.putString("senderId",senderId_);
    editor.commit();
    }

    public void markNotFirstLaunch() {
    editor.putBoolean("isItFirstLaunch",false);
    editor.commit();
    }

    public void addToTodaysDistance(String todaysDistance_) {

        // Adds the argument to the stored running total: a stored "2.5" plus "1.25" saves "3.75".
        // A non-numeric argument throws NumberFormatException and nothing is written.
        double todaysTravelled_ = Double.valueOf(todaysDistance_);
        double todaysPrevious_ = Double.valueOf(getPreferences().getString("todaysDistance", "0.0"));

        todaysTravelled_ = todaysTravelled_ + todaysPrevious_;

        editor.putString("todaysDistance", String.valueOf(todaysTravelled_));
        editor.commit();

    }

    /**
     * Writes key "1", the same key that setPrimaryValueCopy writes and both getPrimaryValue and
     * getPrimaryValueCopy read.
     */
    public void setPrimaryValue(String value_) {
    editor.putString("1",value_);
    editor.commit();
}

    public boolean isUploadingServiceRunning() {
        return  preferences.getBoolean("isRunningUploadingService", false);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPrimaryValueCopy(String value_) {
        editor.putString("1",value_);
        editor.commit();
    }

    public void setMenuCatType(String menuCatType_) {
        editor.putString("MenuCatType",menuCatType_);
        editor.commit();
    }

    public boolean isSuperFirstLaunch() {
        // Stays true until markNotSuperFirst has run once.
        return preferences.getBoolean("isItSuperFirst", true);
    }

    public void markNotSuperFirst() {
        editor.putBoolean("isItSuperFirst", false);
        editor.commit();
    }

    /**
     * Empties the day's coordinates, so the next saveLastLocation records new first coordinates.
     * It also zeroes the distance, clears the time and sets in_out to 1.
     */
    public void resetTodaySession() {

        editor.putString("todays_date", "");
        editor.putString("first_todays_lat", "");
        editor.putString("first_todays_lng", "");

        editor.putString("live_lat", "");
        editor.putString("live_lng", "");


        editor.putInt("in_out", 1);
        editor.putString("todaysDistance", "0.0");
        editor.putString("time", "");

        editor.commit();

    }

    public boolean isGpsOn() {

    return getPreferences().getBoolean("gps_on_off",false);

}

    public boolean isNetworkOn() {

    return getPreferences().getBoolean("net_on_off",false);

}

    public String getPrimaryValue() {

    // Falls back to "1" when key "1" has never been written.
    return getPreferences().getString("1","1");

}

    public String getPrimaryValueCopy() {

    return getPreferences().getString("1","1");

}

    public String getMenuCategoryType() {

    return  preferences.getString("MenuCatType","");

}
}
