package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Stand-in for Realm's RealmResults (the served Realm library cannot load on the JVM): a read-only
 * list that runs its query again on each read, so it shows the store as it is now. Iterating walks
 * the matches as they were when the iteration began.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.run()).iterator();
    }

    public boolean deleteAllFromRealm() {
        return query.deleteAll();
    }
}
