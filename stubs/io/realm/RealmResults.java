/*
 * Stand-in for Realm's RealmResults: the objects a query found, which can be queried further,
 * sorted by a field, and deleted from their store.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(RealmStore store, Class<E> clazz, List<E> items) {
        this.store = store;
        this.clazz = clazz;
        // A copy: unlike Realm's auto-updating results, these do not follow later changes to the
        // store.
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, clazz, items);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, final Sort sortOrder) {
        final Field field = RealmFields.field(clazz, fieldName);
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable x = (Comparable) RealmFields.value(a, field);
                Comparable y = (Comparable) RealmFields.value(b, field);
                int c;
                if (x == null || y == null) {
                    c = x == null ? (y == null ? 0 : -1) : 1;
                } else {
                    c = x.compareTo(y);
                }
                return sortOrder == Sort.DESCENDING ? -c : c;
            }
        });
        return new RealmResults<>(store, clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        // Deletes with no write transaction open, unlike Realm, which throws IllegalStateException
        // when deleting outside one.
        for (E object : items) {
            store.remove(object);
        }
        items.clear();
        return true;
    }
}
