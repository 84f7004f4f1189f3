/*
 * Sends one analytics event per user action on a note (adding or removing a session, speaker or
 * image, opening, creating, deleting, or changing its track) by filling a JSONObject with note
 * fields and passing it to MixpanelUtil.trackEvent, then writing the payload to the log. Each
 * method builds its own MixpanelUtil from the application context, and no state is kept between
 * calls, so callers may invoke them in any order and from any action handler. Building and sending
 * sit inside a try block whose exceptions are printed or dropped, so a failed send does not reach
 * the caller. Removal and update times come either from UtilFunctions.getUTCFromLocal or from a
 * SimpleDateFormat pattern.
 */
package com.brilatec.android.adbookfair.notetaking

import android.util.Log

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.notetaking.model.NoteSession
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.brilatec.android.adbookfair.util.MixpanelUtil
import com.brilatec.android.adbookfair.util.UtilFunctions

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

object NoteTakingTracking {
    /**
     * Taken from the object's own class, so log lines from the session and speaker methods are
     * tagged with its simple name.
     */
    private val TAG = javaClass.simpleName

    /**
     * Fires "Note Add Session" with the note's identifiers plus the session's id, name, add time
     * and the list it was picked from.
     */
    fun trackSelectedSessions(note: NoteModel, session: NoteSession) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            // org.json drops a key when its value is null, so null and empty ids are both sent as
            // "" to keep "Note ID" present for notes without a server id.
            properties.put("Note ID", if (note.id.isNullOrEmpty()) "" else note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Session ID", session.id)
            properties.put("Session Name", session.name)
            properties.put("Added Timestamp", session.addedTimestamp)
            // Only the exact value "live" maps to the live list label; any other source, including
            // null, is reported as "All Sessions List".
            properties.put("Session Add Source", if (session.source == "live") "Live Sessions List" else "All Sessions List")
            mixpanel.trackEvent("Note Add Session", properties)
            Log.e(TAG, properties.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Speaker counterpart of trackSelectedSessions, fired as "Note Add Speaker" with the same note
     * fields.
     */
    fun trackSelectedSpeakers(note: NoteModel, speaker: NoteSpeaker) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            properties.put("Note ID", if (note.id.isNullOrEmpty()) "" else note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Speaker ID", speaker.id)
            properties.put("Speaker Name", speaker.name)
            properties.put("Added Timestamp", speaker.addedTimestamp)
            // As with sessions, only "live" maps to "Speaking Now List"; every other source falls
            // back to "All Speakers List".
            properties.put("Speaker Add Source", if (speaker.source == "live") "Speaking Now List" else "All Speakers List")
            mixpanel.trackEvent("Note Add Speaker", properties)
            Log.e(TAG, properties.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fires "Note Remove Session", sending the session's original add time alongside the removal
     * time so both ends of its attachment are in one event.
     */
    fun trackDeleteSession(note: NoteModel, session: NoteSession) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            properties.put("Note ID", if (note.id.isNullOrEmpty()) "" else note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Session ID", session.id)
            properties.put("Session Name", session.name)
            properties.put("Added Timestamp", session.addedTimestamp)
            val calendar = Calendar.getInstance()
            // The removal time is the current moment, passed through UtilFunctions.getUTCFromLocal
            // before being stored.
            properties.put("Removed Timestamp", UtilFunctions.getUTCFromLocal(calendar.time))
            mixpanel.trackEvent("Note Remove Session", properties)
            Log.e(TAG, properties.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Speaker counterpart of trackDeleteSession, fired as "Note Remove Speaker".
     */
    fun trackDeleteSpeaker(note: NoteModel, speaker: NoteSpeaker) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            properties.put("Note ID", if (note.id.isNullOrEmpty()) "" else note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Speaker ID", speaker.id)
            properties.put("Speaker Name", speaker.name)
            properties.put("Added Timestamp", speaker.addedTimestamp)
            val calendar = Calendar.getInstance()
            properties.put("Removed Timestamp", UtilFunctions.getUTCFromLocal(calendar.time))
            mixpanel.trackEvent("Note Remove Speaker", properties)
            Log.e(TAG, properties.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Takes the note's fields directly rather than a NoteModel and fires "Note Open".
     */
    fun trackNoteSessionTime(localId: String, id: String?, createdAt: String, eventId: String) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", eventId)
            // Only null is replaced here; an empty id is sent unchanged, which gives the same ""
            // value.
            if (id != null) {
                properties.put("Note ID", id)
            } else {
                properties.put("Note ID", "")
            }
            properties.put("Note Created Date", createdAt)
            properties.put("Note Local ID", localId)
            mixpanel.trackEvent("Note Open", properties)
            Log.e("mixpanel-open", properties.toString())
        } catch (e: Exception) {

        }
    }

    /**
     * Fires "Note Delete"; mode is recorded under "Note Creation Mode", and the note's synced flag
     * is included.
     */
    fun trackNoteDeletion(mode: String, note: NoteModel) {
        // The 'Z' is a quoted literal, so no zone conversion happens; the digits are in the
        // device's default time zone, for example 2020-01-05T14:03:07.120Z.
        val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(System.currentTimeMillis())
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            // The id is put as is here, so a null id leaves the "Note ID" key out of this payload.
            properties.put("Note ID", note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Note Deleted Date", currentDate)
            properties.put("Note Sync Status", note.synced)
            properties.put("Note Creation Mode", mode)
            mixpanel.trackEvent("Note Delete", properties)
            Log.e("mixpanel-delete", properties.toString())
        } catch (e: Exception) {

        }

    }
    /**
     * Fires "Note Create" with only local fields (event, local id, created date and mode), since
     * no server id is read.
     */
    fun trackNoteCreation(mode: String, note: NoteModel) {
        val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(System.currentTimeMillis())
        try {

            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Note Local ID", note.localId)
            properties.put("Note Creation Mode", mode)
            mixpanel.trackEvent("Note Create", properties)
            Log.e("mixpanel-create", properties.toString())
        } catch (e: Exception) {
        }

    }

    /**
     * Fires "Note Add Image", recording src as the image's add source.
     */
    fun trackAddImage(src:String,note:NoteModel) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            if (note.id != null) {
                properties.put("Note ID", note.id)
            } else {
                properties.put("Note ID", "")
            }
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Note Local ID", note.localId)
            properties.put("Note Image Add Source", src)
            mixpanel.trackEvent("Note Add Image", properties)
            Log.e("mixpanel-Add -Image", properties.toString())
        } catch (e: Exception) {
        }

    }

    /**
     * Fires "Note Delete Image" with the formatted current time as the deletion time.
     */
    fun trackDeleteImage(note:NoteModel){
        val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(System.currentTimeMillis())
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            if (note.id != null) {
                properties.put("Note ID", note.id)
            } else {
                properties.put("Note ID", "")
            }
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Note Local ID", note.localId)
            properties.put("Note Delete Image Time", currentDate)
            mixpanel.trackEvent("Note Delete Image", properties)
            Log.e("mixpanel-Delete-Image", properties.toString())
        } catch (e: Exception) {
        }

    }

    /**
     * Fires "Note Update Track", resolving the note's agenda_track_id to a track name through
     * Realm.
     */
    fun trackNoteTracks(mode: String, note: NoteModel) {
        // The Realm instance from getDefaultInstance is closed once tracking finishes, and the
        // lookup runs on the calling thread.
        val realm = Realm.getDefaultInstance()
        // Both event id and track id must match; findFirst gives null when none does.
        val track = realm.where(AgendaTrack::class.java).equalTo("eventId", note.event_id).equalTo("id", note.agenda_track_id).findFirst()
        val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(System.currentTimeMillis())
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            if (note.id != null) {
                properties.put("Note ID", note.id)
            } else {
                properties.put("Note ID", "")
            }
            properties.put("Note Local ID", note.localId)
            // The track name is read while the Realm is still open, because managed objects cannot
            // be read after close; with no match, "Track Name" is omitted.
            if (track != null) {
                properties.put("Track Name", track.name)
            }
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Track Update Date", currentDate)
            properties.put("Track Update Mode", mode)
            mixpanel.trackEvent("Note Update Track", properties)
            Log.e("mixpanel-update", properties.toString())
        } catch (e: Exception) {

        } finally {
            // Runs whether or not sending throws, so the Realm opened above is released.
            realm.close()
        }
    }
}
