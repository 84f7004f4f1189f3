/*
 * Sends lead-scanning analytics to Mixpanel. Each method fills a JSONObject with the given values
 * under fixed property names, passes it to MixpanelUtil.trackEvent and logs the JSON. A new
 * MixpanelUtil is built from the application context on every call. Any Exception thrown while
 * building or sending is caught and printed, so it never reaches the caller.
 */
package com.brilatec.android.adbookfair.leadscanning.mixpanel

import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.util.MixpanelUtil
import com.brilatec.android.adbookfair.util.UtilFunctions
import org.json.JSONObject
import java.util.Calendar

object LeadScanningTracking {

    private val TAG = LeadScanningTracking::class.java.simpleName

    /**
     * Sent as "Lead Saved". "Lead State" is always the literal "Save", and the current time,
     * passed through UtilFunctions.getUTCFromLocal, is stored under "Lead Scan Date".
     */
    fun trackLeadSaved(eventId: String, code: String, leadId: String,
                       leadTitle: String, leadCompany: String, leadCountry: String,
                       leadRate: Int, leadNote: String, leadMode: String,
                       membershipId: String, membershipCompany: String, offline: Boolean) {
        try {

            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val eventObj = JSONObject()
            eventObj.put("Event ID", eventId)
            eventObj.put("Code", code)
            eventObj.put("Lead ID", leadId)
            eventObj.put("Lead Job Title", leadTitle)
            eventObj.put("Lead Company Name", leadCompany)
            eventObj.put("Lead Country", leadCountry)
            eventObj.put("Lead Rate", leadRate)
            eventObj.put("Lead Note Field", leadNote)
            eventObj.put("Lead State", "Save")
            eventObj.put("Lead Mode", leadMode)
            eventObj.put("Exhibitor Scanner ID", membershipId)
            eventObj.put("Exhibitor Company Name", membershipCompany)
            eventObj.put("Offline", offline)

            val calendar = Calendar.getInstance()
            val date = calendar.time
            eventObj.put("Lead Scan Date", UtilFunctions.getUTCFromLocal(date))

            mixpanel.trackEvent("Lead Saved", eventObj)
            // Logged at error level, so the payload shows in logcat even when lower levels are
            // filtered out.
            Log.e(TAG, eventObj.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes the same lead and exhibitor values as trackLeadSaved but no rate, note, state or mode.
     * It is sent as "Lead Capture", with the timestamp under "Lead Capture Date" instead.
     */
    fun trackCaptureLead(eventId: String, code: String, leadId: String,
                         leadTitle: String, leadCompany: String, leadCountry: String,
                         membershipId: String, membershipCompany: String, offline: Boolean) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val eventObject = JSONObject()
            eventObject.put("Event ID", eventId)
            eventObject.put("Code", code)
            eventObject.put("Lead ID", leadId)
            eventObject.put("Lead Job Title", leadTitle)
            eventObject.put("Lead Company Name", leadCompany)
            eventObject.put("Lead Country", leadCountry)
            eventObject.put("Exhibitor Scanner ID", membershipId)
            eventObject.put("Exhibitor Company Name", membershipCompany)
            eventObject.put("Offline", offline)

            val calendar = Calendar.getInstance()
            val date = calendar.time
            eventObject.put("Lead Capture Date", UtilFunctions.getUTCFromLocal(date))
            mixpanel.trackEvent("Lead Capture", eventObject)
            Log.e(TAG, eventObject.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sent as "Leads Export" with no timestamp. The exhibitor values go under "Company" and
     * "Membership ID", not the "Exhibitor ..." keys used by the lead events.
     */
    fun trackExportLead(eventId: String, filterBy: List<String>, company: String, membershipId: String) {
        try {
            val mixpanel = MixpanelUtil(BrilatecApplication.getContext())
            val eventObject = JSONObject()
            eventObject.put("Event ID", eventId)
            // An empty filter list leaves the key out rather than sending an empty value. For
            // example, emptyList() produces only Event ID, Company and Membership ID.
            if (!filterBy.isEmpty()) {
                // JSONObject.put with a Collection stores the list as a JSONArray, so each filter
                // becomes one array element.
                eventObject.put("Filter By", filterBy)
            }
            eventObject.put("Company", company)
            eventObject.put("Membership ID", membershipId)

            mixpanel.trackEvent("Leads Export", eventObject)
            Log.e(TAG, eventObject.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
