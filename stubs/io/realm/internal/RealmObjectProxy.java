// Stand-in for Realm's Java API (io.realm.internal.RealmObjectProxy); no stand-in class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
