/*
 * Stand-in for Realm's io.realm.RealmModel: the marker interface of classes the store keeps
 * (Kotlin models implement it instead of extending RealmObject).
 */
package io.realm;

public interface RealmModel {
}
