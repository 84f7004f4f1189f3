/*
 * Nullable uid, title and content returned when a note is deleted.
 */
package com.brilatec.android.adbookfair.notetaking.model

class NoteDeleteResponse {
    var uid: String? = null
    var title: String? = null
    var content: String? = null
}
