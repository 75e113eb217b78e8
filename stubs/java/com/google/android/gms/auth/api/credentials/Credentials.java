/* Stand-in for Google Play services' Credentials: gives a CredentialsClient. */
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.content.Context;

public class Credentials {
    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient(activity);
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }
}
