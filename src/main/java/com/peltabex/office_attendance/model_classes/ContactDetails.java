package com.peltabex.office_attendance.model_classes;

import java.util.ArrayList;

public class ContactDetails {
    String title;
    String subtitle;
    String address;
    String phone;
    String email;
    ArrayList<String> tags;
    String notes;
    /**
     * Keeps the caller's tags list itself, so later edits through either reference are shared.
     */
    public ContactDetails(String title_, String subtitle_, String address_, String phone_, String email_, ArrayList<String> tags_, String notes_){
       title=title_;
        subtitle=subtitle_;
        address=address_;
        phone=phone_;
        email=email_;
        tags=tags_;
        notes=notes_;
    }

    public String getTitle() {
        return title;
    }
    public void setNotes(String notes_){
        notes=notes_;
    }
    public void setTags(ArrayList<String> tags_){
        tags=tags_;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored list, so edits change this object.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getNotes() {
        return notes;
    }

    /*
     * The beat-assignment screen keeps one employee per object: title is the employee id,
     * subtitle the name, address the mobile number, email the designation name, tags the beat
     * ids and notes the selected flag ("1" for the employee being edited).
     */
    public String getEmpId() {
        return title;
    }

    public String getName() {
        return subtitle;
    }

    public String getMobile() {
        return address;
    }

    public String getDesignation() {
        return email;
    }

    public ArrayList<String> getBeatIds() {
        return tags;
    }

    public void setBeatIds(ArrayList<String> beatIds) {
        tags = beatIds;
    }

    public String getSelectedFlag() {
        return notes;
    }

    public void setSelectedFlag(String selectedFlag) {
        notes = selectedFlag;
    }
}
