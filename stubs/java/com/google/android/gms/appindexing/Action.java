// Stand-in for Google Play services App Indexing: a user action; nothing is indexed here.
package com.google.android.gms.appindexing;

public class Action {

    public static class Builder {

        public Builder(String actionType) {
        }

        /**
         * object dropped; Play services' builder keeps it.
         */
        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
