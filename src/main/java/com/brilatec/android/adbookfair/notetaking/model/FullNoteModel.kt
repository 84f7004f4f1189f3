/*
 * Holds a note's fields and converts its content rows to and from a JSON array of objects, each
 * with a "type" tag and a "content" object. mapToJson writes NoteText, NoteImage, NoteSession and
 * NoteSpeaker under the tags "text", "image", "session" and "speaker", and mapFromJson reads the
 * same tags and keys back, so any key change must be made in both. Parsed rows are newly
 * constructed, so each gets a fresh random localId rather than the one it had before
 * serialization.
 */
package com.brilatec.android.adbookfair.notetaking.model

import com.brilatec.android.adbookfair.data.AgendaTrack
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

open class FullNoteModel {
    var id: String? = null
    var localId: String? = null
    var title: String? = null
    var content: ArrayList<NoteContent>? = null
    var track: AgendaTrack? = null
    var event_id: String? = null
    var offline_created_at: String? = null
    var created_at: String? = null
    var synced: Boolean? = null

    /**
     * Convert between JSON strings and [NoteContent] objects
     */
    companion object {
        /**
         * Gson returns null for null input, so the loop is skipped and an empty list is returned.
         * Each element must be an object with a string "type". An unrecognized type leaves
         * tmpNoteContent null, so that element is dropped. Example:
         * [{"type":"text","content":{"text":"hi"}},{"type":"video"}] yields one NoteText with text
         * "hi".
         */
        @JvmStatic
        fun mapFromJson(contentString: String?): ArrayList<NoteContent> {
            println(contentString)
            val arrayContent = ArrayList<NoteContent>()
            val contentArray = Gson().fromJson(contentString, JsonArray::class.java)
            contentArray?.forEach {
                val type = it.asJsonObject.get("type").asString
                var tmpNoteContent: NoteContent? = null
                // Inside a matched branch, each key read with asString must be present and hold a
                // non-null string; only localPath and addedTimestamp may be missing.
                if (type == "text") {
                    tmpNoteContent = NoteText()
                    tmpNoteContent.text =
                        it.asJsonObject.getAsJsonObject("content").get("text").asString
                } else if (type == "image") {
                    tmpNoteContent = NoteImage()
                    tmpNoteContent.id = it.asJsonObject.getAsJsonObject("content").get("id").asString
                    tmpNoteContent.imageUrl =
                        it.asJsonObject.getAsJsonObject("content").get("url").asString
                    // Both a missing key and JSON null become a null path through takeUnless,
                    // instead of failing in asString.
                    tmpNoteContent.imageLocalPath =
                        it.asJsonObject.getAsJsonObject("content").get("localPath")?.takeUnless { it.isJsonNull }?.asString
                } else if (type == "session") {
                    tmpNoteContent = NoteSession()
                    tmpNoteContent.id =
                        it.asJsonObject.getAsJsonObject("content").get("id").asString
                    tmpNoteContent.name =
                        it.asJsonObject.getAsJsonObject("content").get("name").asString
                    tmpNoteContent.addedTimestamp = it.asJsonObject.getAsJsonObject("content").get("addedTimestamp")?.takeUnless { it.isJsonNull }?.asString
                } else if (type == "speaker") {
                    tmpNoteContent = NoteSpeaker()
                    tmpNoteContent.id = it.asJsonObject.getAsJsonObject("content").get("id").asString
                    tmpNoteContent.name =
                        it.asJsonObject.getAsJsonObject("content").get("name").asString
                    tmpNoteContent.company =
                        it.asJsonObject.getAsJsonObject("content").get("company").asString
                    tmpNoteContent.image_url =
                        it.asJsonObject.getAsJsonObject("content").get("image_url").asString
                    tmpNoteContent.addedTimestamp = it.asJsonObject.getAsJsonObject("content").get("addedTimestamp")?.takeUnless { it.isJsonNull }?.asString
                }
                // Only rows of a known type are added, and they keep their input order.
                tmpNoteContent?.let {
                    arrayContent.add(tmpNoteContent)
                }
            }
            return arrayContent
        }

        /**
         * A null list gives an empty string, not "[]", and an empty list gives "[]". Rows keep
         * their order. A row of any other NoteContent subclass still appends conObj, which stays
         * an empty object with no type.
         */
        @JvmStatic
        fun mapToJson(noteContents: List<NoteContent>?): String {
            return noteContents?.let {
                val arrayResult = JsonArray()
                noteContents.forEach {
                    var conObj = JsonObject()
                    val cont = JsonObject()
                    if (it is NoteText) {
                        conObj.addProperty("type", "text")
                        cont.addProperty("text", it.text)
                        conObj.add("content", cont)
                    } else if (it is NoteImage) {
                        conObj.addProperty("type", "image")
                        cont.addProperty("id", it.id)
                        cont.addProperty("url", it.imageUrl)
                        // A null localPath is written as JSON null, so the reader treats null and
                        // a missing key alike.
                        cont.addProperty("localPath", it.imageLocalPath)
                        conObj.add("content", cont)
                    } else if (it is NoteSession) {
                        conObj.addProperty("type", "session")
                        cont.addProperty("id", it.id)
                        cont.addProperty("name", it.name)
                        // A null timestamp is written as JSON null, and mapFromJson reads it back
                        // as null.
                        cont.addProperty("addedTimestamp", it.addedTimestamp)
                        conObj.add("content", cont)
                    } else if (it is NoteSpeaker) {
                        conObj.addProperty("type", "speaker")
                        cont.addProperty("id", it.id)
                        cont.addProperty("name", it.name)
                        cont.addProperty("company", it.company)
                        cont.addProperty("image_url", it.image_url)
                        cont.addProperty("addedTimestamp", it.addedTimestamp)
                        conObj.add("content", cont)
                    }
                    arrayResult.add(conObj)
                }
                arrayResult.toString()
            } ?: ""
        }
    }
}
