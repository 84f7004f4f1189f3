/*
 * Realm-stored record that ties a note's local id to one image's local and cache paths, keyed by
 * noteImageLocalId, with a deletion flag.
 */
package com.brilatec.android.adbookfair.notetaking.sync

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class NoteMediaFile : RealmModel {
    var noteLocalId: String? = null
    @PrimaryKey
    var noteImageLocalId: String? = null
    var imageLocalPath: String? = null
    var imageCachePath: String? = null
    var id: String? = null
    var isDeleted: Boolean = false
}
