package com.peltabex.office_attendance.java_classes;

/**
 * An adapter whose rows can be reordered by dragging (see ItemTouchCallback).
 */
public interface ItemTouchAdapter {

    /** Moves the row at fromPosition to toPosition; returns true when it moved. */
    boolean onItemMove(int fromPosition, int toPosition);
}
