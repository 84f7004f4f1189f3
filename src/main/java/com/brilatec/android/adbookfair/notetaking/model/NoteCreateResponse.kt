/*
 * Note-creation result with the request's fields plus id and created_at, all defaulting to empty
 * values rather than null.
 */
package com.brilatec.android.adbookfair.notetaking.model

class NoteCreateResponse {
    var event_id: String = ""
    var id: String = ""
    var title: String = ""
    var content: String = ""
    var agenda_track_id: String = ""
    var agenda_sessions_ids: List<String> = emptyList()
    var speakers_profiles_ids: List<String> = emptyList()
    var offline_created_at: String = ""
    var created_at = ""
}
