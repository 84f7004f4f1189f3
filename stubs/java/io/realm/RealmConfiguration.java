/*
 * Stand-in for Realm's io.realm.RealmConfiguration. The stand-in store lives in memory for the
 * process, so there is no file to name or migrate; the builder accepts the option the app sets.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        /**
         * Does nothing here; Realm deletes the file when a migration is needed.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
