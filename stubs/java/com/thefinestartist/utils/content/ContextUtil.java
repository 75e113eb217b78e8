// Stand-in for com.thefinestartist.utils.content.ContextUtil (utils library that FinestWebView uses, not
// served by Maven Central): Context calls made on the application context kept by Base.initialize().
package com.thefinestartist.utils.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.thefinestartist.Base;

import java.io.File;

public class ContextUtil {

    public static Context getContext() {
        return Base.getContext();
    }

    public static File getExternalFilesDir(String type) {
        return Base.getContext().getExternalFilesDir(type);
    }

    public static ComponentName startService(Intent service) {
        return Base.getContext().startService(service);
    }

    public static Resources getResources() {
        return Base.getContext().getResources();
    }
}
