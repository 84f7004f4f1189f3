/*
 * Stand-in for Realm's io.realm.Case: whether string conditions compare letters' case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
