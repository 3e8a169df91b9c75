// Stand-in for Realm's Java API (io.realm.Sort).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
