package io.realm;

/*
 * Stand-in for Realm's Case (the served Realm library cannot load on the JVM): whether
 * RealmQuery.contains tells upper from lower case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
