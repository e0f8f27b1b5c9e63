package io.realm;

/*
 * Stand-in for Realm's RealmObject (the served Realm library cannot load on the JVM): the base
 * class of the models that the in-memory store in Realm keeps.
 */
public abstract class RealmObject {
}
