// Stand-in for Realm's Java API (io.realm.RealmResults): the objects a RealmQuery found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults() {
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : this) object.deleteFromRealm();
        clear();
        return deleted;
    }
}
