package io.realm;

/*
 * Stand-in for Realm's RealmConfiguration (the served Realm library cannot load on the JVM). The
 * name picks the in-memory store in Realm; an in-memory store starts empty with each process, so
 * it never has an older schema to migrate.
 */
public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
