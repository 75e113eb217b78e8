/*
 * Value object for an office with an id, name, code and coordinates; latitude and longitude are
 * kept as strings, so callers parse them before using them as numbers.
 */
package com.peltabex.office_attendance.model_classes;

public class OfficeLocation {
  String id;
  String name;
  String code;
  String latitude;
  String longitude;

  public OfficeLocation(String id, String name, String code, String latitude, String longitude) {
    this.id = id;
    this.name = name;
    this.code = code;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }
}
