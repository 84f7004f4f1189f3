/*
 * Shows one status's events as a paged list, with pull-to-refresh and automatic loading of the
 * next page near the bottom. Requests go through the view model, and every result comes back
 * through the observed eventsState, which setEventsData or cancelLoadMore applies to the adapter.
 * The scroll listener, the refresh handler, onActivityResult and the state handlers share
 * currentPage, loading, stopLoadingMore and isFirstTime. While a page loads, a null item sits at
 * the end of the adapter as a footer, and it is removed when data or an error arrives.
 */
package com.brilatec.android.adbookfair.eventslist.events

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.activities.HomeActivity
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.arch.data.ApiClient
import com.brilatec.android.adbookfair.arch.presentation.ViewState
import com.brilatec.android.adbookfair.arch.presentation.ViewStateResource
import com.brilatec.android.adbookfair.configurations.AppConfiguration
import com.brilatec.android.adbookfair.configurations.ConfigurationObject
import com.brilatec.android.adbookfair.eventslist.TabInteraction
import com.brilatec.android.adbookfair.eventslist.data.EventModel
import com.brilatec.android.adbookfair.eventslist.data.EventStatus
import com.brilatec.android.adbookfair.eventslist.data.EventsRepository
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import kotlinx.android.synthetic.main.fragment_events_list.*

class EventsFragment : TrackedFragment() {

    companion object {
        /**
         * The status is stored under "KEY_STATUS", and onViewCreated reads it back from the same
         * key.
         */
        fun newInstance(eventStatus: String): EventsFragment {
            val args = Bundle()
            args.putString("KEY_STATUS", eventStatus)
            val fragment = EventsFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * onActivityResult acts only on this code together with RESULT_OK.
         */
        const val REQUEST_CODE_PASSKEY = 9098
    }

    private lateinit var viewModel: EventsListViewModel
    private lateinit var eventsAdapter: EventsAdapter
    private lateinit var configurationObject: ConfigurationObject
    private lateinit var organizationId: String
    // This must be set before getEvents runs, or reading it throws because it is a lateinit
    // property.
    private lateinit var status: String
    // Set from a passkey result and consumed once, after the next data arrives, to scroll to that
    // event.
    private var retrievedEventId: String? = null
    private var listener: TabInteraction? = null
    private var isFirstTime = true
    // True while a next-page request is pending, which stops the scroll listener from asking for
    // more pages.
    private var loading = false
    // Set when a page comes back empty, and reset only by refresh or a passkey result.
    private var stopLoadingMore = false
    // Pages are 1-based, and page 1 replaces the adapter contents instead of appending to them.
    private var currentPage = 1
    private val PER_PAGE = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = BrilatecApplication.getContext()
        val eventsRepository = EventsRepository.EventsDataSource.getInstance(
            EventsRepository.Remote.getInstance(ApiClient.getInstance(context)), EventsRepository.Local
        )
        val eventsUseCase = EventsUseCase(eventsRepository)
        // If the argument is missing, status stays uninitialized and the first getEvents call
        // fails.
        arguments?.getString("KEY_STATUS")?.let {
            status = it
        }
        configurationObject = AppConfiguration.getInstance().activeConfiguration
        // Falls back to the organization id in the string resources when the active configuration
        // has none.
        organizationId = configurationObject.organizationId ?: resources.getString(R.string.organization_id)
        viewModel = ViewModelProviders.of(this, EventsListViewModel.Factory(eventsUseCase)).get(EventsListViewModel::class.java)
        // initUI must run first because it creates eventsAdapter, which any state delivered to the
        // observer in initData uses.
        initUI()
        initData()
    }

    private fun initUI() {
        val onEventClicked: (EventModel) -> Unit = { event ->
            val intent = Intent(activity, HomeActivity::class.java)
            intent.putExtra(getString(R.string.event_id), event.id)
            activity?.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.open_next, R.anim.close_main)
        }

        eventsListSwipeRefresh.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange)
        // Refresh starts over from page 1 and allows paging again after an empty page.
        eventsListSwipeRefresh.setOnRefreshListener {
            currentPage = 1
            stopLoadingMore = false
            getEvents(
                    organizationId = organizationId,
                    status = status
            )
        }

        // The list starts empty; null entries stand for the loading footer.
        eventsAdapter = EventsAdapter(ArrayList(), onEventClicked)
        eventsListRecyclerView.layoutManager = LinearLayoutManager(activity)
        eventsListRecyclerView.adapter = eventsAdapter
        eventsListRecyclerView.setHasFixedSize(true)
        handleLoadMoreListener(eventsListRecyclerView)
    }

    private fun initData() {
        viewModel.eventsState.observe(this, Observer { state ->
            setEventsState(state)
        })
        getEvents(organizationId, status)
    }

    private fun setEventsState(state: ViewStateResource<ViewState, List<EventModel>>?) {
        // A null state has no viewStatus, so it falls to the else branch and changes nothing.
        when (state?.viewStatus) {
            ViewState.LOADING -> {
                hideDataView()
                showLoadingView()
            }
            ViewState.DATA -> {
                hideLoadingView()
                showDataView()
                state.data?.let { setEventsData(it) }
            }
            ViewState.NETWORK_ERROR -> {
                // Undoes the pending page before the error toast appears, so the same page can be
                // requested again.
                cancelLoadMore()
                hideLoadingView()
                hideDataView()
                val msg = resources.getString(R.string.msg_network_error)
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
            ViewState.SERVER_ERROR -> {
                cancelLoadMore()
                hideLoadingView()
                hideDataView()
                val msg = resources.getString(R.string.server_error_msg)
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    private fun cancelLoadMore() {
        // Only a scroll-triggered page has a footer to remove. Example: page 3 fails, so the
        // footer is dropped and currentPage goes back to 2; the next time the end is reached, page
        // 3 is requested again.
        if (loading && currentPage > 1) {
            eventsAdapter.removeLastItem()
            currentPage--
        }
        loading = false
    }

    private fun hideLoadingView() {
        eventsListSwipeRefresh.isRefreshing = false
    }

    private fun showLoadingView() {
        eventsListSwipeRefresh.isRefreshing = true
    }

    private fun hideDataView() {
    }

    private fun showDataView() {
        eventsListRecyclerView.visibility = View.VISIBLE
    }

    private fun showEmptyView(status: String) {
        emptyContainer.visibility = View.VISIBLE
        emptyText.text = getString(R.string.events_empty_text, status)
    }

    private fun hideEmptyView() {
        emptyContainer.visibility = View.GONE
    }

    private fun setEventsData(events: List<EventModel>) {

        if (events.isNotEmpty()) {
            // A non-empty result in the live tab asks the host to bring that tab into view.
            if (status == EventStatus.LIVE.value) {
                listener?.scrollToTabLive()
            }
        }

        // Page 1 replaces the list. Any later page first drops the trailing null footer that the
        // scroll listener added.
        if (currentPage == 1) {
            eventsAdapter.clearItems()
        } else {
            eventsAdapter.removeLastItem()
        }
        eventsAdapter.addItems(events)

        // Uses the adapter's total count, so an empty later page still leaves the earlier items
        // showing.
        if (eventsAdapter.itemCount == 0) {
            showEmptyView(status)
            hideDataView()
        } else {
            hideEmptyView()
            showDataView()
        }

        // Example: page 4 returns nothing, so currentPage goes back to 3 and paging stops until a
        // refresh.
        if (events.isEmpty()) {
            if (currentPage > 1) {
                currentPage--
            }
            stopLoadingMore = true
        }

        // Cleared when data arrives; a network or server error clears it too, so scrolling can
        // request the page again.
        loading = false
        // Scrolls only once, after the list holds the new data, then clears the id so later pages
        // don't scroll again.
        retrievedEventId?.let {
            scrollToEvent(it)
            this.retrievedEventId = null
        }
    }

    private fun scrollToEvent(retrievedEventId: String) {
        // Items may be null footers, hence the safe call. Each matching item triggers a scroll.
        eventsAdapter.events.forEachIndexed { index, event ->
            if (event?.id == retrievedEventId) {
                eventsListRecyclerView.smoothScrollToPosition(index)
            }
        }
    }

    // Always requests currentPage; a refresh or passkey result resets it to page 1 first.
    private fun getEvents(organizationId: String, status: String) {
        viewModel.getEvents(
                organizationId = organizationId,
                firstLevel = true,
                page = currentPage,
                per = PER_PAGE,
                sort = null,
                statueses = status
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A passkey success reloads from page 1 and remembers the returned event id so the list
        // can scroll to it.
        if (requestCode == REQUEST_CODE_PASSKEY && resultCode == Activity.RESULT_OK) {
            retrievedEventId = data?.extras?.getString("KEY_EVENT_ID")
            currentPage = 1
            stopLoadingMore = false
            getEvents(
                    organizationId = organizationId,
                    status = status
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement TabInteraction, otherwise attaching throws.
        if (context is TabInteraction) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement TabInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach, so setEventsData's safe call skips the tab scroll while detached.
        listener = null
    }

    private fun handleLoadMoreListener(eventsListRecyclerView: RecyclerView) {
        eventsListRecyclerView
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager = recyclerView?.layoutManager
                        var totalItemCount = 0
                        var firstVisibleItem = 0
                        if (recyclerView != null && layoutManager != null) {
                            totalItemCount = layoutManager.itemCount
                            // Despite the variable's name, this holds the last visible position.
                            // Example: with 20 items, position 19 gives 20 <= 20, so the end has
                            // been reached.
                            firstVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        }
                        // The first time the end is reached only arms paging; later ones load the next page
                        if (!loading && totalItemCount <= firstVisibleItem + 1) {
                            // Checks isFirstTime so that reaching the end of the first list only
                            // arms paging, as the comment above describes.
                            if (!stopLoadingMore && !isFirstTime) {
                                currentPage += 1
                                // The footer is added before the request, and setEventsData or
                                // cancelLoadMore removes it.
                                eventsAdapter.addItem(null)
                                getEvents(
                                        organizationId = organizationId,
                                        status = status
                                )
                                // Blocks further page requests until setEventsData or
                                // cancelLoadMore clears the flag.
                                loading = true
                            }
                            // Set whenever the end is reached while idle, even when
                            // stopLoadingMore blocked the request.
                            isFirstTime = false
                        }
                    }
                })
    }

}
