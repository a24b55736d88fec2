/*
 * Stand-in for Realm's Realm (io.realm; the real library runs only on Android's native
 * libraries). A small working store: each configuration file name has one in-memory store for the
 * life of the process, which keeps the app's objects, answers queries and runs the configured
 * migration when the store is opened with a higher schema version than it holds.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Nothing to set up: the stores live in memory. */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
            configuration = defaultConfiguration;
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        RealmStore store;
        synchronized (Realm.class) {
            store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new RealmStore(configuration.getRealmFileName(), configuration.getSchemaVersion());
                STORES.put(configuration.getRealmFileName(), store);
            }
        }
        synchronized (store) {
            long newVersion = configuration.getSchemaVersion();
            if (newVersion < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + newVersion
                        + " is less than last set version " + store.schemaVersion);
            }
            if (newVersion > store.schemaVersion) {
                if (configuration.getMigration() == null) {
                    throw new IllegalStateException("Migration is required for " + store.name);
                }
                configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, newVersion);
                store.schemaVersion = newVersion;
            }
        }
        return new Realm(store);
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    /** Closes this instance; other instances of the same store stay open. */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        store.schema.ensure(clazz);
        return new RealmQuery<>(store, clazz, store.all(clazz));
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
    }

    /**
     * Runs the transaction later, on the main looper, instead of on the caller's stack, and on an
     * instance of its own, as Realm does: closing the caller's instance does not stop it.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Realm(store).executeTransaction(transaction);
            }
        });
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.add(object);
        return object;
    }
}
