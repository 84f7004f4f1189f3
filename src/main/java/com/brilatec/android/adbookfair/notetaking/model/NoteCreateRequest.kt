/*
 * Note-creation payload whose fields default to empty strings or empty lists, so none is ever
 * null.
 */
package com.brilatec.android.adbookfair.notetaking.model

class NoteCreateRequest {
    var event_id: String = ""
    var title: String = ""
    var content: String = ""
    var agenda_track_id = ""
    var agenda_sessions_ids: List<String> = emptyList()
    var speakers_profiles_ids: List<String> = emptyList()
    var offline_created_at = ""
}
