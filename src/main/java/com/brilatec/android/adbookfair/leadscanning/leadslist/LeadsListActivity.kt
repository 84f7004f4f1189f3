package com.brilatec.android.adbookfair.leadscanning.leadslist

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.brilatec.android.adbookfair.R

/**
 * Lead scanning as a screen of its own: hosts LeadsFragmentContainer, which reads the event id
 * from this intent and sets its toolbar as this activity's action bar.
 */
class LeadsListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads_list)
        // After recreation the fragment manager restores the fragment itself, and replacing it
        // again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.leadsListContainer, LeadsFragmentContainer())
                    .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
