// Stand-in for Realm's Java API (io.realm.Realm): an in-memory object store, one per process.
package io.realm;

import io.realm.annotations.PrimaryKey;
import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> store = new ConcurrentHashMap<>();
    private static final Object writeLock = new Object();

    public interface Transaction {
        void execute(Realm realm);

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    static List<RealmObject> table(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
    }

    /** Write transactions run one at a time across all threads. */
    public void executeTransaction(Transaction transaction) {
        synchronized (writeLock) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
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
                table.set(i, object);
                return object;
            }
        }
        table.add(object);
        return object;
    }

    /** Nothing to release: every instance shares the process-wide store. */
    @Override
    public void close() {
    }
}
