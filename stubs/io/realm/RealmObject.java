// Stand-in for Realm's Java API (io.realm.RealmObject): base class of stored objects.
package io.realm;

public abstract class RealmObject {
    public final void deleteFromRealm() {
        Realm.table(getClass()).remove(this);
    }
}
