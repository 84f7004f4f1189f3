/*
 * Sets up the title and the up button, then adds ScheduleMeetingFragment into its container, but
 * only on a fresh start.
 */
package com.brilatec.android.adbookfair.attendeemeetings.createmeeting

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.brilatec.android.adbookfair.R

/**
 * Hosts ScheduleMeetingFragment, which reads the event id and the invited attendee id from this
 * activity's intent.
 */
class ScheduleMeetingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_meeting)
        setTitle(R.string.schedule_meeting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the FragmentManager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.scheduleMeetingContainer, ScheduleMeetingFragment.newInstance())
                    .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
