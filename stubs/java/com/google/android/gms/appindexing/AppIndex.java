// Stand-in for Google Play services App Indexing: start/end do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    public static final Object API = new Object();

    public static class AppIndexApi {

        /**
         * Gives no PendingResult, unlike Play services.
         */
        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
