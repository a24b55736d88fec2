/*
 * Part of the Realm stand-in (io.realm): the objects and schema kept for one configuration file
 * name, in memory for the life of the process.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

final class RealmStore {

    final String name;
    long schemaVersion;
    final RealmSchema schema = new RealmSchema();
    private final List<RealmObject> objects = new ArrayList<>();
    private List<RealmObject> snapshot;

    RealmStore(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    synchronized void add(RealmObject object) {
        if (object.store == this && objects.contains(object)) {
            return;
        }
        if (object.store != null && object.store != this) {
            object.store.remove(object);
        }
        schema.ensure(object.getClass());
        object.store = this;
        objects.add(object);
    }

    synchronized void remove(RealmObject object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                objects.remove(i);
                break;
            }
        }
        object.store = null;
    }

    synchronized boolean contains(RealmObject object) {
        for (RealmObject o : objects) {
            if (o == object) {
                return true;
            }
        }
        return false;
    }

    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        for (RealmObject o : objects) {
            if (clazz.isInstance(o)) {
                result.add(clazz.cast(o));
            }
        }
        return result;
    }

    synchronized void begin() {
        // A second begin just replaces the snapshot; Realm throws IllegalStateException when a
        // write transaction is already open on the thread.
        snapshot = new ArrayList<>(objects);
    }

    synchronized void commit() {
        snapshot = null;
    }

    /** Puts back the objects that were kept when the transaction began (field edits stay). */
    synchronized void cancel() {
        // Cancelling with no transaction open does nothing here; Realm throws
        // IllegalStateException, and its cancel also undoes field changes.
        if (snapshot == null) {
            return;
        }
        for (RealmObject o : objects) {
            o.store = null;
        }
        objects.clear();
        objects.addAll(snapshot);
        for (RealmObject o : objects) {
            o.store = this;
        }
        snapshot = null;
    }
}
