/*
 * Stand-in for Realm's io.realm.RealmObject: the base class of the Java models. A stored object
 * stays valid until it is deleted from the store.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient boolean realm$deleted;

    public boolean isValid() {
        return !realm$deleted;
    }

    /**
     * No write-transaction check here; Realm throws IllegalStateException outside one.
     */
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
