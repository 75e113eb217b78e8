/*
 * Holds one attendance entry as six strings set by the constructor; time is the only field that
 * can be replaced afterwards.
 */
package com.peltabex.office_attendance.model_classes;

public class AttendanceEntry2  {
    String date;
    String time;
    String status;
    String note;
    String address;
    String id;

    /**
     * Arguments arrive as date, id, status, address, note, time, which is not the field order.
     * Because all six are strings, a call that swaps two of them still compiles and stores values
     * in the wrong fields.
     */
    public AttendanceEntry2(String _date,String _id,String _status,String _address,String _note,String _time){
        id=_id;
        note=_note;
        status=_status;
        address=_address;
        time=_time;
        date=_date;

    }

    public String getDate() {
        return date;
    }
    public void setTime(String _time){
        time=_time;
    }
    public String getTime(){
        return time;
    }
    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }
}
