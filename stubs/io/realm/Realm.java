package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the Realm database (the served Realm library needs an Android native library that
 * cannot load on the JVM, where the app runs under Robolectric). It is an in-memory object store:
 * one store per configuration name, living from Realm.init until the process ends, holding the
 * model instances themselves, so a setter on a found object changes the stored state.
 * Transactions run on the calling thread; if one throws, the objects it created or deleted are
 * put back as they were (changed fields are not).
 */
public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> store;
    private boolean closed;

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        stores.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** An in-memory store takes no room on disk, so there is nothing to compact. */
    public static void compactRealm(RealmConfiguration configuration) {
    }

    public static synchronized Realm getDefaultInstance() {
        Map<Class<?>, List<RealmObject>> store = stores.get(defaultConfiguration.getName());
        if (store == null) {
            store = new HashMap<>();
            stores.put(defaultConfiguration.getName(), store);
        }
        return new Realm(store);
    }

    /** The store stays; only this instance can't be used any more, as with a closed Realm. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    List<RealmObject> objectsOf(Class<?> clazz) {
        checkOpen();
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        List<RealmObject> objects = objectsOf(clazz);
        for (RealmObject object : objects) {
            Object value = RealmQuery.fieldValue(object, key.getName());
            if (value == null ? primaryKeyValue == null : value.equals(primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            key.setAccessible(true);
            key.set(object, primaryKeyValue);
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getSimpleName(), e);
        }
    }

    public void deleteAll() {
        checkOpen();
        store.clear();
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        Map<Class<?>, List<RealmObject>> before = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
            before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.clear();
            store.putAll(before);
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction at once on the calling thread; the outcome is delivered later on the
     * main looper. A failure with no OnError is thrown there.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            executeTransaction(transaction);
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onError == null) {
                        throw new RuntimeException("Async transaction failed", e);
                    }
                    onError.onError(e);
                }
            });
            return;
        }
        if (onSuccess != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onSuccess();
                }
            });
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
