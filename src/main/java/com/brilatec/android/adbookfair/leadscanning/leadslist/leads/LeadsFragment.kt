/*
 * Shows a paged list of leads for one event. The list is filtered by keyword, rating, list type
 * and optional grouping, all read from the fragment arguments. Each search resets the paging state
 * and rebuilds an Rx chain on a PublishProcessor. Page numbers pushed into it, first by loadData
 * and later by the scroll listener, are fetched one after another through the view model and added
 * to the adapter on the main thread. The scroll listener and the chain share the loading and
 * stopLoadingMore flags, which hold back new page requests while one is pending and after a short
 * page. Tapping a large group header opens the whole group, and tapping a lead opens its profile.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.leadscanning.leadprofile.LeadProfileActivity
import com.brilatec.android.adbookfair.leadscanning.leadscanner.LeadScannerActivity
import com.brilatec.android.adbookfair.leadscanning.leadslist.LeadsFragmentContainer
import com.brilatec.android.adbookfair.leadscanning.models.LeadGroupHeaderModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.viewallleads.ViewAllLeadsActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor

import kotlinx.android.synthetic.main.fragment_leads_list.view.*

class LeadsFragment : TrackedFragment() {

    private lateinit var eventId: String
    private var leadsAdapter: LeadsAdapter? = null
    private lateinit var leadsListViewModel: LeadsListViewModel
    // Set to true when a further page is requested and back to false when that page or an error
    // arrives; the scroll listener asks for more only while it is false.
    private var loading: Boolean = false
    // Becomes true once a page returns fewer than PER_PAGE items or the fetch fails; searchLeads
    // sets it back to false.
    private var stopLoadingMore: Boolean = false
    private var listType: String = ""
    private var searchKeyword: String = "*"
    private var groupBy: String = ""
    private var groupKey: String = ""
    private var rate: Array<Int> = arrayOf()
    private var membershipId: String = ""
    // Goes back to 1 on every search and is raised by one for each page the scroll listener asks
    // for.
    private var pageNumber = 1
    private val PER_PAGE = 50

    private val compositeDisposable = CompositeDisposable()

    // Page numbers pushed here drive the fetch chain built in loadData. A PublishProcessor does
    // not buffer, so a number pushed while nothing is subscribed is lost.
    private val paginator = PublishProcessor.create<Int>()

    // Holds only the most recently received page, because each result replaces it;
    // displayScanFabButton decides from this value.
    var leadsData: MutableList<LeadModelBase> = mutableListOf()

    // The support library's Fragment has no requireView().
    private fun requireView() = view!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_leads_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) ties the view model to this fragment, so it survives
        // configuration changes.
        leadsListViewModel = ViewModelProviders.of(this).get(LeadsListViewModel::class.java)

        // The keys match those written by newInstance.
        arguments?.let {
            eventId = it.getString("KEY_EVENT_ID")
            listType = it.getString("KEY_LEAD_LIST_TYPE")
            searchKeyword = it.getString("KEY_SEARCH_KEYWORD")
            groupBy = it.getString("KEY_LEAD_GROUP_BY")
            groupKey = it.getString("KEY_LEAD_GROUP_KEY")
            // Stored as Array<Int> here and turned back into an IntArray with toIntArray when
            // passed on.
            rate = it.getIntArray("KEY_LEAD_RATE_FILTER").toTypedArray()
            membershipId = it.getString("KEY_MEMBERSHIP_ID")
        }

        // initUI must run first: it creates the adapter and the scroll listener, and searchLeads
        // reaches the adapter only through safe calls, so a null adapter would silently drop the
        // first page.
        initUI()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs the search again with the stored filters, so coming back from the scanner or a
        // profile reloads the list from page 1.
        searchLeads(searchKeyword, rate, groupBy, groupKey)
    }

    private fun initUI() {
        requireView().leadsSwipeRefresh.isEnabled = true
        requireView().leadsSwipeRefresh.isRefreshing = true
        requireView().progressBar.visibility = View.GONE
        requireView().leadsSwipeRefresh.setColorSchemeResources(
            R.color.loader_green,
            R.color.loader_blue,
            R.color.loader_red,
            R.color.loader_orange
        )

        // With no network the spinner stops and the empty view shows at once, but initData still
        // starts a search.
        if (!isNetworkAvailable()) {
            requireView().leadsSwipeRefresh.isRefreshing = false
            requireView().progressBar.visibility = View.GONE
            requireView().leadsEmptyViewContainer.visibility = View.VISIBLE
        }

        leadsAdapter = LeadsAdapter(eventId)

        requireView().leadsRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = leadsAdapter
            setHasFixedSize(true)
        }

        handleActions()
        handleLoadMoreListener()
    }

    private fun initData() {
        searchLeads(searchKeyword, rate, groupBy, groupKey)
    }

    private fun handleActions() {

        requireView().leadsSwipeRefresh.setOnRefreshListener {
            // The reload is handed to the parent container; offline, only the spinner is stopped.
            if (isNetworkAvailable()) {
                (parentFragment as? LeadsFragmentContainer)?.reload()
            } else
                requireView().leadsSwipeRefresh.isRefreshing = false
        }

        requireView().scanLead.setOnClickListener {
            LeadScannerActivity.open(context!!, eventId, membershipId)
        }

        requireView().scanBtn.setOnClickListener {
            LeadScannerActivity.open(context!!, eventId, membershipId)
        }

        leadsAdapter?.setItemClick { lead ->

            when (lead.listItemType) {
                LeadModelBase.TYPE_HEADER -> {
                    val groupLead = lead as LeadGroupHeaderModel
                    // Only groups with more than three leads open the full list. A header with
                    // groupSize 3 does nothing when tapped.
                    if (groupLead.groupSize > 3) {
                        val intent = Intent(context, ViewAllLeadsActivity::class.java).apply {
                            putExtra("KEY_EVENT_ID", eventId)
                            putExtra("KEY_LEAD_LIST_TYPE", listType)
                            putExtra("KEY_SEARCH_KEYWORD", searchKeyword)
                            putExtra("KEY_LEAD_GROUP_BY", groupBy)
                            putExtra(
                                "KEY_LEAD_GROUP_KEY",
                                if (groupBy == "Company") groupLead.groupTitle else groupLead.groupKey
                            )
                            putExtra("KEY_LEAD_RATE_FILTER", rate.toIntArray())
                            putExtra("KEY_MEMBERSHIP_ID", membershipId)
                            putExtra("groupTitle", groupLead.groupTitle)
                        }

                        startActivity(intent)
                    }
                }

                LeadModelBase.TYPE_LEAD -> {
                    val leadModel = lead as LeadModel
                    val intent = Intent(context, LeadProfileActivity::class.java).apply {
                        putExtra("KEY_EVENT_ID", eventId)
                        putExtra("KEY_LEAD_ID", leadModel.leadId)
                    }
                    startActivity(intent)
                }
            }

        }
    }

    private fun handleLoadMoreListener() {
        requireView().leadsRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var totalItemCount = 0
                var lastVisibleItemPosition = 0
                val layoutManager = recyclerView?.layoutManager
                if (recyclerView != null && layoutManager != null) {
                    totalItemCount = layoutManager.itemCount
                    lastVisibleItemPosition = (layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
                }

                // Fires when the last visible row is the last item. For example, with 50 items and
                // row 49 visible, 50 <= 50, so page 2 is requested. When stopLoadingMore is set,
                // loading is still switched on, so the listener stays quiet until a later result
                // clears it.
                if (!loading && totalItemCount <= (lastVisibleItemPosition + 1)) {
                    pageNumber++
                    if (!stopLoadingMore) {
                        paginator.onNext(pageNumber)
                    }
                    loading = true
                }
            }
        })
    }

    fun searchLeads(
        searchKeyword: String,
        rate: Array<Int>,
        groupBy: String,
        groupKey: String
    ) {
        // Every new search starts from page 1 with paging enabled and the old rows removed from
        // the list and the adapter.
        requireView().leadsSwipeRefresh.isRefreshing = true
        pageNumber = 1
        stopLoadingMore = false
        this.searchKeyword = searchKeyword
        this.groupBy = groupBy
        this.groupKey = groupKey
        this.rate = rate

        leadsData.clear()
        leadsAdapter?.clearItems()
        leadsAdapter?.notifyDataSetChanged()

        loadData()
    }

    private fun loadData() {
        // Disposes the previous chain, so a page from an older search cannot land in the new list.
        compositeDisposable.clear()
        compositeDisposable.add(
            paginator
                .onBackpressureDrop()
                .concatMap {
                    loading = true
                    // Only page 3 and later show the bottom progress bar.
                    if (it > 2) {
                        requireView().progressBar.visibility = View.VISIBLE
                    }
                    // The current groupBy and groupKey fields are used, as just set by
                    // searchLeads.
                    dataFromNetwork(it, groupBy, groupKey)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The empty view stays hidden if this page or the adapter already has rows.
                    // For example, an empty page 3 after 100 rows keeps the list visible.
                    if (!it.isEmpty() || (leadsAdapter?.itemCount ?: 0) > 0) {
                        requireView().leadsEmptyViewContainer.visibility = View.GONE
                        requireView().scanBtn.visibility = View.VISIBLE
                    } else {
                        requireView().leadsEmptyViewContainer.visibility = View.VISIBLE
                        requireView().scanBtn.visibility = View.GONE
                    }
                    // A full page of 50 keeps paging on; a page of 37 stops it.
                    stopLoadingMore = it.size < PER_PAGE

                    leadsData = it.toMutableList()
                    // Only the new page is added to the rows the adapter already holds, so the
                    // list grows page by page.
                    leadsAdapter?.addItems(leadsData)
                    leadsAdapter?.notifyDataSetChanged()


                    loading = false

                    requireView().progressBar.visibility = View.GONE
                    requireView().leadsSwipeRefresh.isRefreshing = false
                }
                .doOnError {
                    it.printStackTrace()

                    requireView().leadsEmptyViewContainer.visibility = View.VISIBLE
                    requireView().leadsEmptyViewContainer.findViewById<TextView>(R.id.errorMessage).text =
                        "Something went wrong! try again."
                    requireView().scanBtn.visibility = View.GONE
                    requireView().progressBar.visibility = View.GONE
                    stopLoadingMore = true
                    loading = false

                    requireView().leadsSwipeRefresh.isRefreshing = false
                }
                .subscribe({ }, { })
        )
        // The subscription above is already in place, so this first page number reaches it.
        // stopLoadingMore was just reset by searchLeads, so the first branch is the usual one.
        if (!stopLoadingMore) {
            paginator.onNext(pageNumber)
        } else {
            requireView().leadsSwipeRefresh.isRefreshing = false
        }
    }

    // Picks the query: groupBy and groupKey together give getLeads for that one group; groupBy
    // alone gives getLeadsByGroup; otherwise getLeads runs with the empty grouping values.
    private fun dataFromNetwork(page: Int, groupBy: String, groupKey: String)
            : Flowable<List<LeadModelBase>> {

        return when {
            groupBy.isNotEmpty() && groupKey.isNotEmpty() ->
                leadsListViewModel.getLeads(
                    searchKeyword, eventId, rate,
                    listType, groupBy, groupKey, page, PER_PAGE
                )

            groupBy.isNotEmpty() -> leadsListViewModel.getLeadsByGroup(
                eventId, listType,
                searchKeyword, rate, groupBy, page, PER_PAGE
            )
            else -> leadsListViewModel.getLeads(
                searchKeyword, eventId, rate,
                listType, groupBy, groupKey, page, PER_PAGE
            )
        }
    }

    // Decides from leadsData, which holds only the last page received.
    private fun displayScanFabButton() {
        if (leadsData.isNotEmpty()) {
            requireView().scanBtn.visibility = View.VISIBLE
        } else {
            requireView().scanBtn.visibility = View.GONE
        }
    }

    // Parents that page through fragments call this on visibility changes; the isAdded check skips
    // calls made before the fragment is attached.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isAdded) {
            displayScanFabButton()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing in `onDestroyView` stops network results from touching views after the view is
        // gone.
        compositeDisposable.clear()
    }

    companion object {
        /**
         * The defaults match the fields' own starting values, such as "*" for the keyword and
         * empty strings for the grouping.
         */
        fun newInstance(
            eventId: String, type: String = "", searchKeyword: String = "*",
            groupBy: String = "", groupKey: String = "", rates: IntArray = intArrayOf(),
            membershipId: String = ""
        ) =
            LeadsFragment().apply {
                arguments = Bundle().
                    apply {
                        putString("KEY_EVENT_ID", eventId)
                        putString("KEY_LEAD_LIST_TYPE", type)
                        putString("KEY_SEARCH_KEYWORD", searchKeyword)
                        putString("KEY_LEAD_GROUP_BY", groupBy)
                        putString("KEY_LEAD_GROUP_KEY", groupKey)
                        putIntArray("KEY_LEAD_RATE_FILTER", rates)
                        putString("KEY_MEMBERSHIP_ID", membershipId)
                    }
            }
    }
}
