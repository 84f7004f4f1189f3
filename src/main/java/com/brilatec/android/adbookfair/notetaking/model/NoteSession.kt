/*
 * Session reference attached to a note, written to parcels by NoteSession$$Parcelable together
 * with NoteContent's localId.
 */
package com.brilatec.android.adbookfair.notetaking.model

import org.parceler.Parcel

@Parcel
open class NoteSession : NoteContent() {
    lateinit var name: String
    lateinit var id: String
    lateinit var source: String
    var addedTimestamp: String? = null
}
