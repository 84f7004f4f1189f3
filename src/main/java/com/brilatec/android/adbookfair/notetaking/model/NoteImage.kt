/*
 * Image content row. The secondary constructor sets only the local path, so id and imageUrl stay
 * empty strings.
 */
package com.brilatec.android.adbookfair.notetaking.model

open class NoteImage() : NoteContent() {

    constructor(imageLocalPath: String) : this() {
        this.imageLocalPath = imageLocalPath
    }

    var id: String = ""
    var imageUrl: String = ""
    var imageLocalPath: String? = ""
}
