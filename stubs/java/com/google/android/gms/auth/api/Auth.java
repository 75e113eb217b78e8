/* Stand-in for Google Play services' Auth: the credentials API handle for a GoogleApiClient and
 * Auth.CredentialsApi, which works as CredentialsClient does. */
package com.google.android.gms.auth.api;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /**
     * This stub types the constant with NoOptions, whereas Play services types
     * Auth.CREDENTIALS_API with AuthCredentialsOptions.
     */
    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            if (!client.hasApi(CREDENTIALS_API)) {
                throw new IllegalStateException("GoogleApiClient is not configured to use Auth.CREDENTIALS_API");
            }
            return Credentials.getClient(client.getContext()).getHintPickerIntent(request);
        }
    };

    private Auth() {
    }
}
