/*
 * Lets the user view, rate and annotate one lead. onCreate reads the extras and picks one source
 * for the lead, and the ViewModel's lead, savedSuccess and editSuccess LiveData drive the screen
 * through observe(). save() chooses between editing, uploading a new lead and storing it as
 * pending. Each path that succeeds or stores a pending lead finishes the activity. The lead and
 * code fields carry state from showLead to the save paths.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.mixpanel.LeadScanningTracking
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.util.UtilFunctions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A lead's profile with its rating and notes. Opened with KEY_LEAD_ID (a saved lead: edit it),
 * SCANNED_LEAD + KEY_IS_PENDING_LEAD (a lead not uploaded yet), or KEY_SCANNED_CODE (just scanned:
 * look it up and save it; offline, or when saving fails, it is kept as a pending lead).
 */
class LeadProfileActivity : AppCompatActivity() {

    private lateinit var viewModel: LeadProfileViewModel
    private lateinit var eventId: String
    private var leadId: String? = null
    /**
     * Starts as the scanned code extra and is replaced by the loaded lead's code in showLead.
     */
    private var code: String? = null
    private var membershipId: String = ""
    private var isPending = false
    /**
     * Last lead shown; savePending copies its profile fields and falls back to the code when it is
     * null.
     */
    private var lead: LeadModel? = null

    private lateinit var loader: ProgressBar
    private lateinit var ratingView: LeadsRattingView
    private lateinit var notes: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loader = findViewById(R.id.leadProfileLoader)
        ratingView = findViewById(R.id.leadProfileRating)
        notes = findViewById(R.id.leadProfileNotes)

        eventId = intent.getStringExtra(KEY_EVENT_ID) ?: ""
        leadId = intent.getStringExtra(KEY_LEAD_ID)
        code = intent.getStringExtra(KEY_SCANNED_CODE)
        membershipId = intent.getStringExtra(KEY_MEMBERSHIP_ID) ?: ""
        isPending = intent.getBooleanExtra(KEY_IS_PENDING_LEAD, false)

        viewModel = ViewModelProviders.of(this).get(LeadProfileViewModel::class.java)
        observe()

        findViewById<Button>(R.id.leadProfileSave).setOnClickListener { save() }

        val scannedLead = intent.getSerializableExtra(SCANNED_LEAD) as? LeadModel
        // Order matters: a passed lead wins over a lead id, which wins over a code. A code with no
        // network only shows the code as the name, so save() can still store it as pending.
        when {
            scannedLead != null -> showLead(scannedLead)
            leadId != null -> {
                loader.visibility = View.VISIBLE
                viewModel.getLead(leadId!!)
            }
            code != null && UtilFunctions.isNetworkAvailable(this) -> {
                loader.visibility = View.VISIBLE
                viewModel.scanLead(eventId, code!!)
            }
            else -> findViewById<TextView>(R.id.leadProfileName).text = code
        }
    }

    private fun observe() {
        viewModel.lead.observe(this, Observer { resource ->
            loader.visibility = View.GONE
            when (resource?.status) {
                DataState.LOADED -> resource.data?.let {
                    // Checked before showLead overwrites code, so only a lead opened from a
                    // scanned code is tracked as a capture.
                    if (code != null) {
                        LeadScanningTracking.trackCaptureLead(eventId, it.code, it.leadId ?: "", it.title, it.company,
                                it.country, membershipId, it.scannedByMembershipCompany, false)
                    }
                    showLead(it)
                }
                DataState.CANT_FIND_LEAD -> {
                    Toast.makeText(this, "No lead has this code", Toast.LENGTH_LONG).show()
                    finish()
                }
                else -> Toast.makeText(this, getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.savedSuccess.observe(this, Observer { success ->
            if (success == true) {
                finish()
            } else {
                // Not saved now: kept as a pending lead, uploaded once the network allows.
                savePending(false)
            }
        })
        viewModel.editSuccess.observe(this, Observer { success ->
            loader.visibility = View.GONE
            if (success == true) finish()
            else Toast.makeText(this, getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show()
        })
    }

    private fun showLead(lead: LeadModel) {
        this.lead = lead
        code = lead.code
        findViewById<TextView>(R.id.leadProfileName).text = lead.firstName + " " + lead.lastName
        findViewById<TextView>(R.id.leadProfileTitle).text = lead.title
        findViewById<TextView>(R.id.leadProfileCompany).text = lead.company
        // Empty parts are dropped so no blank line or stray comma shows: city "" and country
        // "France" give just "France".
        findViewById<TextView>(R.id.leadProfileContact).text = listOf(lead.email, lead.phone).filter { it.isNotEmpty() }.joinToString("\n")
        findViewById<TextView>(R.id.leadProfileLocation).text = listOf(lead.city, lead.country).filter { it.isNotEmpty() }.joinToString(", ")
        notes.setText(lead.notes ?: "")
        ratingView.setSelectedItem(lead.rate)
    }

    private fun save() {
        // With no rating selected, the lead is saved with rate 0.
        val rate = ratingView.selectedItem?.id ?: 0
        val text = notes.text.toString()
        loader.visibility = View.VISIBLE
        // A lead id means an edit. Otherwise a pending lead, or no network, is stored locally, and
        // anything else is uploaded. The network is checked again for the offline flag, so a
        // pending lead opened online is stored with isOffline false.
        when {
            leadId != null -> viewModel.editLead(leadId!!, rate, text)
            isPending || !UtilFunctions.isNetworkAvailable(this) -> savePending(!UtilFunctions.isNetworkAvailable(this))
            else -> viewModel.saveLead(eventId, code ?: "", rate, text)
        }
    }

    private fun savePending(isOffline: Boolean) {
        val lead = this.lead
        // Each missing profile field falls back to "", and the name falls back to the code. The
        // scan date keeps the lead's own, or else formats the current time as day, short month,
        // year, hours:minutes.
        viewModel.savePendingLead(eventId, code ?: "", ratingView.selectedItem?.id ?: 0, notes.text.toString(),
                lead?.scannedById ?: membershipId,
                if (lead != null && lead.scannedDate.isNotEmpty()) lead.scannedDate
                else SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date()),
                lead?.firstName ?: code ?: "", lead?.lastName ?: "", lead?.title ?: "", lead?.company ?: "",
                lead?.email ?: "", lead?.phone ?: "", lead?.city ?: "", lead?.country ?: "", lead?.imageUrl ?: "",
                isOffline)
        // Closes right after handing the lead to the ViewModel, without waiting for any result.
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val KEY_EVENT_ID = "KEY_EVENT_ID"
        const val KEY_LEAD_ID = "KEY_LEAD_ID"
        const val SCANNED_LEAD = "SCANNED_LEAD"
        const val KEY_IS_PENDING_LEAD = "KEY_IS_PENDING_LEAD"
        const val KEY_SCANNED_CODE = "KEY_SCANNED_CODE"
        const val KEY_MEMBERSHIP_ID = "KEY_MEMBERSHIP_ID"
    }
}
