/*
 * Stores one note as a Realm object keyed by localId, with speaker and session ids in RealmLists
 * and the flags isDeleted and synced.
 */
package com.brilatec.android.adbookfair.notetaking.model

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class NoteModel : RealmModel {

    /**
     * Realm primary key: no two stored notes may share a localId, while id may stay null.
     */
    @PrimaryKey
    var localId: String = ""
    var id: String? = null
    var content: String = ""
    var speakers_profiles_ids: RealmList<String> = RealmList()
    var agenda_sessions_ids: RealmList<String> = RealmList()
    var event_id: String = ""
    var title: String = ""
    var isDeleted: Boolean = false
    var created_at: String = ""
    var offline_created_at: String = ""
    var synced: Boolean = false
    var agenda_track_id: String = ""
}
