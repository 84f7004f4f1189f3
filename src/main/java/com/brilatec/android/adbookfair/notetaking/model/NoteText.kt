/*
 * Plain text note content with a cursor position, starting empty at 0.
 */
package com.brilatec.android.adbookfair.notetaking.model

open class NoteText : NoteContent {
    var text: String = ""
    var cursor: Int = 0

    constructor()

    constructor(text: String) : this() {
        this.text = text
    }
}
