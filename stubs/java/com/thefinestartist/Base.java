// Stand-in for com.thefinestartist.Base (utils library that FinestWebView uses, not served by Maven
// Central): keeps the application context for the static helpers in com.thefinestartist.utils.
package com.thefinestartist;

import android.content.Context;

public class Base {

    private static Context context;

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext();
    }

    /** The application context given to initialize(), or null before the first call. */
    public static Context getContext() {
        return context;
    }
}
