/*
 * Shows an event's pending leads in a pull-to-refresh list that switches between loading, failure,
 * empty and data states. onViewCreated reads the event and membership ids from the arguments set
 * by newInstance, then wires the views in initUI and subscribes to the view model's pendingLeads
 * in initData. Every resume and every pull-to-refresh calls loadPendingLeads, which shows the
 * loading state and asks the view model for the event's leads. The observer then picks a state
 * from the result, and each state reports a count to the parent LeadsFragmentContainer. The
 * fragment must therefore be nested inside that container.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.leadscanning.leadprofile.LeadProfileActivity
import com.brilatec.android.adbookfair.leadscanning.leadscanner.LeadScannerActivity
import com.brilatec.android.adbookfair.leadscanning.leadslist.LeadsFragmentContainer
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import kotlinx.android.synthetic.main.fragment_pending_leads_list.*

class PendingLeadsFragment : TrackedFragment() {
    private lateinit var eventId: String
    private lateinit var membershipId: String
    private var adapter: PendingLeadsAdapter? = null
    // Copy of the last non-empty result, used for the tab count and for whether the scan button is
    // shown.
    private val pendingLeadsList = ArrayList<LeadModel>()
    private lateinit var viewModel: PendingLeadsViewModel

    companion object {
        fun newInstance(eventId: String, membershipId: String): PendingLeadsFragment {
            val fragment = PendingLeadsFragment()
            val args = Bundle()
            args.putString("KEY_EVENT_ID", eventId)
            args.putString("KEY_MEMBERSHIP_ID", membershipId)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pending_leads_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model and its LiveData outlive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(PendingLeadsViewModel::class.java)

        // The ids must be read before initUI and loadPendingLeads use them. If no arguments were
        // set, the later reads of the lateinit fields throw.
        arguments?.run {
            eventId = getString("KEY_EVENT_ID")
            membershipId = getString("KEY_MEMBERSHIP_ID")
        }

        initUI()
        // Must run after viewModel is assigned. It observes with the fragment as lifecycle owner.
        initData()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so the list is fetched again after returning from the scanner
        // or profile screens.
        loadPendingLeads()
    }

    private fun initUI() {
        swipeRefresh.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange)
        swipeRefresh.setOnRefreshListener {
            loadPendingLeads()
        }

        adapter = PendingLeadsAdapter(ArrayList())

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // Tapping a row opens the lead's profile and flags it as a pending lead.
        adapter?.itemClick = { lead ->
            startActivity(Intent(context, LeadProfileActivity::class.java).apply {
                putExtra("KEY_EVENT_ID", eventId)
                putExtra("SCANNED_LEAD", lead)
                putExtra("KEY_IS_PENDING_LEAD", true)
            })
        }

        scanLead.setOnClickListener {
            LeadScannerActivity.open(context!!, eventId, membershipId)
        }

        scanBtn.setOnClickListener {
            LeadScannerActivity.open(context!!, eventId, membershipId)
        }
    }

    private fun initData() {
        viewModel.pendingLeads.observe(this, Observer {
            // A null result means the fetch failed. An empty list is shown as the empty message
            // instead.
            if (it == null) showFailureState()
            else {
                if (it.isEmpty()) showEmptyState()
                else showDataState(it)
            }

        })
    }


    private fun loadPendingLeads() {
        showLoadingState()
        viewModel.getPendingLeadsList(eventId)
    }

    private fun showLoadingState() {
        swipeRefresh.isRefreshing = true
        emptyViewState.visibility = View.GONE
        recyclerView.visibility = View.GONE
        // The tab count stays zero until a result arrives.
        setPendingTabCount(0)

    }

    private fun showFailureState() {
        swipeRefresh.isRefreshing = false
        recyclerView.visibility = View.GONE
        emptyViewState.visibility = View.VISIBLE
        emptyViewState.findViewById<TextView>(R.id.errorMessage).text = getString(R.string.server_error_msg)
        setPendingTabCount(0)
    }

    private fun showEmptyState() {
        swipeRefresh.isRefreshing = false
        recyclerView.visibility = View.GONE
        emptyViewState.visibility = View.VISIBLE
        emptyViewState.findViewById<TextView>(R.id.errorMessage).text = getString(R.string.emptyPendingLeadsList)
        setPendingTabCount(0)
    }

    private fun showDataState(pendingLeads: List<LeadModel>) {
        swipeRefresh.isRefreshing = false
        emptyViewState.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        // The adapter gets the same items as the local copy, so the tab count matches the rows
        // shown.
        pendingLeadsList.clear()
        pendingLeadsList.addAll(pendingLeads)
        adapter?.clearItems()
        adapter?.addItems(pendingLeads)
        adapter?.notifyDataSetChanged()
        // For example, three pending leads set the tab count to 3.
        setPendingTabCount(pendingLeadsList.size)
    }

    private fun setPendingTabCount(count: Int) {
        (parentFragment as LeadsFragmentContainer).setPendingTabCount(count)
    }

    private fun displayScanFabButton() {
        // Only reads the stored list, so visibility reflects the last data state and not a later
        // empty or failed load.
        scanBtn.visibility = if (pendingLeadsList.isNotEmpty()) View.VISIBLE else View.GONE
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Skips calls made while the fragment is not attached, when the scan button cannot be
        // looked up yet.
        if (isVisibleToUser && isAdded) {
            displayScanFabButton()
        }
    }
}
