/*
 * Holds one attendance entry as plain strings and a presence flag. It is built either as a full
 * record with check-in, check-out and status, or as a short record carrying only an id, date and
 * address.
 */
package com.peltabex.office_attendance.model_classes;

public class AttendanceRecord {
  String id;
  String name;
  boolean present;
  String checkIn;
  String checkOut;
  String date,status,address;

  public AttendanceRecord(String id, String name, boolean present, String checkIn, String checkOut, String date,String status) {
    this.id = id;
    this.name = name;
    this.present = present;
    this.checkIn = checkIn;
    this.checkOut = checkOut;
    this.date = date;
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

  /**
   * Leaves name, check-in, check-out and status null and present false, and address has no getter
   * here.
   */
  public AttendanceRecord(String number, String date, String address) {
    this.id = number;
    this.date = date;
    this.address = address;
  }

  public String getDate() {
    return date;
  }

  public String getCheckIn() {
    return checkIn;
  }

  public String getCheckOut() {
    return checkOut;
  }

  public boolean isPresent() {
    return present;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
