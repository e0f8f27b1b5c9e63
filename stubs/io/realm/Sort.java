package io.realm;

/*
 * Stand-in for Realm's Sort (the served Realm library cannot load on the JVM): the order of
 * RealmQuery.sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
