/*
 * Realm-stored holder of one tmap string, read by Exhibitor.getTMap through package-private
 * access.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;

public class ExhibitorData extends RealmObject {
    String tmap;
}
