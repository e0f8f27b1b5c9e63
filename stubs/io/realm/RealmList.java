package io.realm;

import java.util.ArrayList;

/*
 * Stand-in for Realm's RealmList (the served Realm library cannot load on the JVM): a plain list
 * held by a model field.
 */
public class RealmList<E> extends ArrayList<E> {
}
