/* Stand-in for Google Play services' CredentialsApi (the GoogleApiClient form of the credentials
 * API, as Auth.CredentialsApi). */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface CredentialsApi {
    PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request);
}
