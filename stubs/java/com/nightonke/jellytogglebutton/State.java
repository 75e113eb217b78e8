// Stand-in for com.nightonke.jellytogglebutton.State of the JellyToggleButton library (not served by
// Maven Central): the side the toggle's thumb rests on.
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    RIGHT
}
