/*
 * Reads the event, list type, keyword, group-by, group key, rate filter and membership id extras
 * and passes them to a LeadsFragment. The group title extra becomes the screen title. Missing
 * extras default to empty strings, the "*" keyword and an empty rate array.
 */
package com.brilatec.android.adbookfair.leadscanning.viewallleads

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.leadslist.leads.LeadsFragment

/**
 * All the leads of one group (a company or a scanner), in a LeadsFragment given the same filters.
 */
class ViewAllLeadsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_leads)
        title = intent.getStringExtra("groupTitle")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation, the fragment manager restores the existing fragment with its state, so a
        // fresh one is built only the first time.
        if (savedInstanceState == null) {
            val fragment = LeadsFragment.newInstance(
                    intent.getStringExtra("KEY_EVENT_ID") ?: "",
                    intent.getStringExtra("KEY_LEAD_LIST_TYPE") ?: "",
                    intent.getStringExtra("KEY_SEARCH_KEYWORD") ?: "*",
                    intent.getStringExtra("KEY_LEAD_GROUP_BY") ?: "",
                    intent.getStringExtra("KEY_LEAD_GROUP_KEY") ?: "",
                    intent.getIntArrayExtra("KEY_LEAD_RATE_FILTER") ?: intArrayOf(),
                    intent.getStringExtra("KEY_MEMBERSHIP_ID") ?: "")
            supportFragmentManager.beginTransaction().replace(R.id.viewAllLeadsContainer, fragment).commit()
        }
    }

    /**
     * Up behaves like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
