/*
 * Two actions a note can take: DELETE and SHARE.
 */
package com.brilatec.android.adbookfair.notetaking.model

enum class NoteActions {
    DELETE
    , SHARE
}
