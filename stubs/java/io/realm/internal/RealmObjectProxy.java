/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of Realm's generated
 * managed subclasses. The stand-in store keeps the model objects themselves, so no class
 * implements it; models only test for it in their constructors.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
