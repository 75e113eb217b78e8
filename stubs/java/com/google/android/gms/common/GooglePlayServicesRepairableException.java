/* Stand-in for Google Play services' GooglePlayServicesRepairableException. */
package com.google.android.gms.common;

import android.content.Intent;

/**
 * Extends Exception, not UserRecoverableException as in Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
