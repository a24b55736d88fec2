/*
 * Stand-in for Realm's DynamicRealm: the view of a store that a migration gets, with its editable
 * schema.
 */
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
