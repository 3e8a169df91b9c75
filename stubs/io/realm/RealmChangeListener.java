// Stand-in for Realm's Java API (io.realm.RealmChangeListener): told after each committed write.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
