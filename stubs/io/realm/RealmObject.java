/*
 * Stand-in for Realm's RealmObject (io.realm; the real library runs only on Android's native
 * libraries). Base of the app's models: an object knows the store that keeps it once it is copied
 * into a Realm, and can be deleted from it.
 */
package io.realm;

public abstract class RealmObject {

    transient RealmStore store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        store.remove(this);
    }
}
