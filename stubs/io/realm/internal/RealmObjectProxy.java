package io.realm.internal;

/*
 * Stand-in for Realm's proxy marker (the served Realm library cannot load on the JVM). The
 * in-memory store keeps the model instances themselves, so no class implements it; the models
 * only test for it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
