package io.realm;

/**
 * Stand-in for Realm's io.realm.Case: whether string conditions compare letters' case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
