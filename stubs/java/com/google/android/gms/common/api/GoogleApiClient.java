// Stand-in for Google Play services' GoogleApiClient (a Google service, not rebuilt): a client for
// the APIs added to it. It never connects here, so it keeps none of them.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Lacks connect and disconnect, which the real client offers.
 */
public class GoogleApiClient {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
