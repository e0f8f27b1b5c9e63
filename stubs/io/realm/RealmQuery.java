/*
 * Each equalTo or contains call adds a Condition, and sort keeps only the last field and order
 * given; run checks every object of the class against all conditions, then sorts the matches, and
 * findFirst, deleteAll and RealmResults all read through run.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for Realm's RealmQuery (the served Realm library cannot load on the JVM): filters and
 * sorts the objects of one class in the in-memory store of Realm, reading the model's declared
 * fields by name.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        conditions.add(new Condition(fieldName) {
            @Override
            boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        conditions.add(new Condition(fieldName) {
            @Override
            boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
        return this;
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        conditions.add(new Condition(fieldName) {
            @Override
            boolean matches(Object fieldValue) {
                if (fieldValue == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return fieldValue.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return fieldValue.toString().contains(value);
            }
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /** The results run this query again each time they are read, so they follow later writes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.objectsOf(clazz)) {
            boolean all = true;
            for (Condition condition : conditions) {
                all = all && condition.matches(fieldValue(object, condition.fieldName));
            }
            if (all) {
                found.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = new Comparator<E>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public int compare(E a, E b) {
                    Comparable x = (Comparable) fieldValue(a, sortField);
                    Comparable y = (Comparable) fieldValue(b, sortField);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return found;
    }

    boolean deleteAll() {
        List<E> found = run();
        realm.objectsOf(clazz).removeAll(found);
        return !found.isEmpty();
    }

    /**
     * An unknown field name fails only here, when the query runs, whereas Realm rejects it as soon
     * as the condition or sort is added.
     */
    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field '" + fieldName + "' in " + object.getClass().getSimpleName(), e);
        }
    }

    private abstract static class Condition {
        final String fieldName;

        Condition(String fieldName) {
            this.fieldName = fieldName;
        }

        abstract boolean matches(Object fieldValue);
    }
}
