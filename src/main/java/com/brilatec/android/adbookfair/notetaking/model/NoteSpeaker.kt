/*
 * Speaker reference attached to a note, written to parcels by NoteSpeaker$$Parcelable together
 * with NoteContent's localId.
 */
package com.brilatec.android.adbookfair.notetaking.model

import org.parceler.Parcel

@Parcel
open class NoteSpeaker : NoteContent() {
    var addedTimestamp: String? = null
    lateinit var image_url: String
    lateinit var name: String
    lateinit var company: String
    lateinit var id: String
    lateinit var source: String
}
