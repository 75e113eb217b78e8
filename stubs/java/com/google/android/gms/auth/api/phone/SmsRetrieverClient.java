/* Stand-in for Google Play services' SmsRetrieverClient: startSmsRetriever() succeeds; a
 * verification SMS then reaches the app as an SMS_RETRIEVED_ACTION broadcast, which a run sends
 * itself. */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
