package com.brilatec.android.adbookfair.leadscanning.data

import android.content.Context
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel
import io.reactivex.Flowable

/**
 * Keeps the exhibitor membership per event in the app's SharedPreferences.
 */
object LeadsLocalSource {

    private const val PREFS = "leads_exhibitor_roles"

    private fun prefs() = BrilatecApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveExhibitorRole(membership: MembershipModel) {
        // Stored as two keys per event, <eventId>_id and <eventId>_role. apply() writes to disk in
        // the background.
        prefs().edit()
            .putString(membership.eventId + "_id", membership.id)
            .putString(membership.eventId + "_role", membership.role)
            .apply()
    }

    /**
     * Emits the stored role, or completes empty when none was stored for this event.
     */
    fun getExhibitorRole(eventId: String): Flowable<MembershipModel> = Flowable.defer {
        // Inside defer, so the keys are read at subscription and a role saved later is still seen.
        val id = prefs().getString(eventId + "_id", null)
        val role = prefs().getString(eventId + "_role", null)
        // Both keys must be present. One alone counts as nothing stored.
        if (id == null || role == null) Flowable.empty<MembershipModel>()
        else Flowable.just(MembershipModel(id, eventId, role))
    }
}
