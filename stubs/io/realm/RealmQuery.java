/*
 * Stand-in for Realm's RealmQuery: filters a class's objects by field values (read by
 * reflection) and returns them as RealmResults.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private List<E> matches;

    RealmQuery(RealmStore store, Class<E> clazz, List<E> candidates) {
        this.store = store;
        this.clazz = clazz;
        // The candidates are fixed when the query is made, while Realm evaluates a query against
        // the store when findAll or findFirst runs.
        this.matches = new ArrayList<>(candidates);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = RealmFields.field(clazz, fieldName);
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            Object v = RealmFields.value(object, field);
            if (same(value, v)) {
                kept.add(object);
            }
        }
        matches = kept;
        return this;
    }

    private static boolean same(Object value, Object v) {
        if (value instanceof Number && v instanceof Number) {
            return ((Number) value).longValue() == ((Number) v).longValue();
        }
        // A value of another type than the field's just fails to match here, while Realm's equalTo
        // throws IllegalArgumentException on such a type mismatch.
        return value == null ? v == null : value.equals(v);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, matches);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
