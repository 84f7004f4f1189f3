/*
 * Stand-in for Realm's io.realm.RealmList: the list type of a model's to-many field. Storing a
 * model stores the models its lists hold as well.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList, unlike Realm's managed lists, which are live.
 */
public class RealmList<E> extends ArrayList<E> {
}
