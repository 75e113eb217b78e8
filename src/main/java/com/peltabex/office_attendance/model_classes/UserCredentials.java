/*
 * Bundles a device id with a username and password, and exposes none of them through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class UserCredentials {

  String deviceId;
  String username;
  String password;

  public UserCredentials(String deviceId, String username, String password) {
    this.username = username;
    this.password = password;
    this.deviceId = deviceId;
  }
}
