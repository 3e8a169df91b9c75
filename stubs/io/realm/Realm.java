// Stand-in for Realm's Java API (io.realm.Realm): an in-memory object store, one per process.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.PrimaryKey;
import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> store = new ConcurrentHashMap<>();
    private static final Object writeLock = new Object();
    private static final List<Realm> watched = new CopyOnWriteArrayList<>();
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /**
     * Returns a new handle on the one process-wide in-memory store; nothing is written to a file,
     * unlike Realm.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    static List<RealmObject> table(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
    }

    /** Write transactions run one at a time across all threads. */
    public void executeTransaction(Transaction transaction) {
        synchronized (writeLock) {
            // An exception leaves earlier changes in place, unlike Realm, which rolls the
            // transaction back.
            transaction.execute(this);
        }
        for (Realm r : watched) r.handler.post(() -> { for (RealmChangeListener<Realm> l : r.listeners) l.onChange(r); });
    }

    /** Runs the write on a background thread; the outcome is told on the calling thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Handler caller = new Handler(Looper.myLooper());
        writer.execute(() -> {
            try {
                getDefaultInstance().executeTransaction(transaction);
                if (onSuccess != null) caller.post(onSuccess::onSuccess);
            } catch (RuntimeException e) {
                if (onError != null) caller.post(() -> onError.onError(e));
            }
        });
    }

    /** The listener runs on this thread's looper after each committed write, until close(). */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (handler == null) handler = new Handler(Looper.myLooper());
        listeners.add(listener);
        if (!watched.contains(this)) watched.add(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            // There is no primary-key check here; Realm throws when the class has a @PrimaryKey
            // and no key value is given.
            E object = clazz.getDeclaredConstructor().newInstance();
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** Stores the object in place of the stored one with the same @PrimaryKey value, or adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = null;
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        }
        key.setAccessible(true);
        Object id = RealmQuery.get(key, object);
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (Objects.equals(RealmQuery.get(key, table.get(i)), id)) {
                // Stores the given object itself, unlike Realm, which stores a copy and returns a
                // managed one.
                table.set(i, object);
                return object;
            }
        }
        table.add(object);
        return object;
    }

    /** Drops this instance's listeners; the process-wide store stays. */
    @Override
    public void close() {
        watched.remove(this);
        listeners.clear();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
