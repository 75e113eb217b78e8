package com.peltabex.office_attendance.model_classes;

import java.util.ArrayList;

public class CategoryGroup {

    private String name;
    private ArrayList<CartItem> items;

    /**
     * The items list is stored and returned as given, so changes by either side are shared.
     */
    public CategoryGroup(String name, ArrayList<CartItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    /** The group's name is the id of its company, which its items carry as CartItem.getGroupId(). */
    public String getGroupId() {
        return name;
    }
}
