// Stand-in for the click listener of a FancyGifDialog-style alert-dialog library (the obfuscated
// com.b.a.c_2 in camera/FaceTrackerActivity). The library's real package could not be named with
// certainty and no such artifact is served by Maven Central, so this plain package is used.
package com.fancygifdialog;

public interface FancyGifDialogListener {
    void OnClick();
}
