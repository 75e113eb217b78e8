/* Stand-in for Google Play services' CredentialsClient: getHintPickerIntent gives a PendingIntent
 * for the hint picker. Its intent has the plain action ACTION_PICK_HINT and says what to offer in
 * the boolean extras EXTRA_PHONE_NUMBER / EXTRA_EMAIL_ADDRESS; the picked Credential comes back in
 * the result intent under Credential.EXTRA_KEY, put there by the run (constants are test hooks). */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CredentialsClient {
    public static final String ACTION_PICK_HINT = "com.google.android.gms.auth.api.credentials.PICK_HINT";
    public static final String EXTRA_PHONE_NUMBER = "phone_number_identifier_supported";
    public static final String EXTRA_EMAIL_ADDRESS = "email_address_identifier_supported";

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(ACTION_PICK_HINT)
                .putExtra(EXTRA_PHONE_NUMBER, request.isPhoneNumberIdentifierSupported())
                .putExtra(EXTRA_EMAIL_ADDRESS, request.isEmailAddressIdentifierSupported());
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
