package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmModel: the marker interface of classes the store keeps
 * (Kotlin models implement it instead of extending RealmObject).
 */
public interface RealmModel {
}
