// Stand-in for Realm's io.realm.RealmConfiguration (the real Realm loads native code only on Android devices).
package io.realm;

/** Names the database file, in the files dir of the context given to Realm.init. */
public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // The store is kept in memory and has no schema: there is nothing to migrate, so the
        // version and the migration policy change nothing, and writes are allowed on any thread.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
