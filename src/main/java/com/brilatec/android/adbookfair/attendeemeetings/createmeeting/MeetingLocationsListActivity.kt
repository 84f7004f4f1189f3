/*
 * Shows the configured meeting locations in a RecyclerView, passes the caller's current choice to
 * the adapter, and returns the tapped location as the activity result.
 */
package com.brilatec.android.adbookfair.attendeemeetings.createmeeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.adapter.MeetingLocationsAdapter
import com.brilatec.android.adbookfair.configurations.AppConfiguration

/**
 * Lists the meeting locations of the active configuration; a tap returns the chosen name under
 * KEY_SELECTED_MEETING_LOCATION.
 */
class MeetingLocationsListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_locations_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no active configuration or no locations, the list is simply empty.
        val locations = AppConfiguration.getInstance().activeConfiguration?.meetingLocations ?: arrayOf()
        // The caller puts the current location as a CharSequence (TextView.text).
        val selected = intent.getCharSequenceExtra(KEY_SELECTED_MEETING_LOCATION)?.toString()

        val recyclerView = findViewById<RecyclerView>(R.id.meetingLocationsRV)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The result goes back under the same key the current choice came in under, and finishing
        // at once hands it to the caller.
        recyclerView.adapter = MeetingLocationsAdapter(locations, selected) { location ->
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_SELECTED_MEETING_LOCATION, location))
            finish()
        }
    }

    /**
     * Up acts like back, so no result is set and the caller receives RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val KEY_SELECTED_MEETING_LOCATION = "KEY_SELECTED_MEETING_LOCATION"
    }
}
