/*
 * Pairs a state name with its id. Both are set by the constructor and returned unchanged by
 * getters.
 */
package com.peltabex.office_attendance.model_classes;

public class StateItem {
    String state;
    String stateId;

    public StateItem(String state, String stateId) {
        this.state = state;
        this.stateId = stateId;
    }

    public String getState() {
        return state;
    }

    public String getStateId() {
        return stateId;
    }
}
