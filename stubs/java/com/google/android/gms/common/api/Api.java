/* Stand-in for Google Play services' Api: names a service that a GoogleApiClient is built for. */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    /** Options marker; the APIs used here take none. */
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
