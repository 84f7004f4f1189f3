/*
 * Reads the list filters and counts from intent extras, shows the count over the total, and on
 * Send checks the subject and the address list before calling LeadProfileUseCase.exportLeads.
 * While the request runs, the loader is shown and the button is disabled. On success the export is
 * tracked with readable rate names, the returned strings are toasted and the screen closes. On
 * failure the button comes back and a server error is shown. The one subscription is disposed in
 * onDestroy.
 */
package com.brilatec.android.adbookfair.leadscanning.sendingleads

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.mixpanel.LeadScanningTracking
import com.brilatec.android.adbookfair.leadscanning.usecase.LeadProfileUseCase
import io.reactivex.disposables.Disposable

/**
 * Sends the current (filtered) lead list by e-mail: a subject and one or more addresses, separated
 * by commas. The server writes and sends the mail.
 */
class SendingLeadsActivity : AppCompatActivity() {

    private val TAG = SendingLeadsActivity::class.java.simpleName
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sending_leads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing extras fall back to empty ids and type, the "*" keyword, an empty rate array and
        // zero counts.
        val eventId = intent.getStringExtra("KEY_EVENT_ID") ?: ""
        val type = intent.getStringExtra("KEY_LEAD_LIST_TYPE") ?: ""
        val keyword = intent.getStringExtra("KEY_SEARCH_KEYWORD") ?: "*"
        val rates = intent.getIntArrayExtra("KEY_LEAD_RATE_FILTER") ?: intArrayOf()
        val count = intent.getIntExtra("KEY_LEADS_COUNT", 0)
        val totalCount = intent.getIntExtra("KEY_LEADS_TOTAL_COUNT", 0)
        val membershipId = intent.getStringExtra("KEY_MEMBERSHIP_ID") ?: ""

        // For example, 12 filtered leads out of 40 reads "12 / 40".
        findViewById<TextView>(R.id.sendingLeadsCount).text = "$count / $totalCount"
        val subject = findViewById<EditText>(R.id.sendingLeadsSubject)
        val emails = findViewById<EditText>(R.id.sendingLeadsEmails)
        val loader = findViewById<ProgressBar>(R.id.sendingLeadsLoader)
        val send = findViewById<Button>(R.id.sendingLeadsSend)

        send.setOnClickListener {
            val emailList = emails.text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            // The subject is checked first; when it is blank, the addresses are not checked on
            // this tap.
            if (subject.text.isBlank()) {
                subject.error = getString(R.string.field_required_msg)
                return@setOnClickListener
            }
            // An empty list, or a single malformed address, rejects the whole input with the same
            // required-field message.
            if (emailList.isEmpty() || emailList.any { !Patterns.EMAIL_ADDRESS.matcher(it).matches() }) {
                emails.error = getString(R.string.field_required_msg)
                return@setOnClickListener
            }
            loader.visibility = View.VISIBLE
            // Disabling the button keeps a second tap from starting another request while this one
            // runs.
            send.isEnabled = false
            disposable = LeadProfileUseCase.getInstance(this)
                    .exportLeads(eventId, keyword, rates.toList(), type, subject.text.toString(), emailList)
                    .subscribe({
                        // Each rate number is turned into its name by rateName before tracking.
                        LeadScanningTracking.trackExportLead(eventId, rates.map { rateName(it) }, "", membershipId)
                        Toast.makeText(this, it.joinToString(", "), Toast.LENGTH_LONG).show()
                        // The screen closes only on success; on failure it stays open so the user
                        // can send again.
                        finish()
                    }, {
                        Log.e(TAG, it.message ?: "")
                        loader.visibility = View.GONE
                        send.isEnabled = true
                        Toast.makeText(this, getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show()
                    })
        }
    }

    /**
     * 0, 1 and 2 map to irrelevant, cold and warm; every other value, such as 3 or -1, maps to
     * hot.
     */
    private fun rateName(rate: Int): String = when (rate) {
        0 -> getString(R.string.irrelevant)
        1 -> getString(R.string.cold)
        2 -> getString(R.string.warm)
        else -> getString(R.string.hot)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the success or error callback from touching views or finishing after the
        // activity is gone.
        disposable?.dispose()
    }

    /**
     * Up behaves like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
