/*
 * Runs the leads screen: a tabbed pager of lead lists whose pages depend on the exhibitor's
 * membership role, with a search bar, rate filter tags and an export button above it.
 * onViewCreated reads the event id from the host activity's intent, wires the toolbar, search and
 * filter controls, then observes the view model for the role and for lead counts before asking for
 * the role. When the role arrives, the pager and its custom tabs are built and a first count
 * request goes out. After that, every search edit, filter choice or tag removal goes through
 * reload, which asks the view model for fresh counts and the list fragments for new results. The
 * shared fields searchKeyword, rates and groupBy hold the current query, and the selected page
 * decides which controls are shown.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.leadscanning.leadsfilter.LeadFilterDialogFragment
import com.brilatec.android.adbookfair.leadscanning.leadslist.leads.LeadsFragment
import com.brilatec.android.adbookfair.leadscanning.leadslist.leads.LeadsListViewModel
import com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads.PendingLeadsFragment
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel
import com.brilatec.android.adbookfair.leadscanning.models.MembershipRole
import com.brilatec.android.adbookfair.leadscanning.sendingleads.SendingLeadsActivity
import com.brilatec.android.adbookfair.util.UtilFunctions
import com.brilatec.android.adbookfair.util.ViewPagerAdapter
import com.brilatec.android.adbookfair.util.setupClearButtonWithAction
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.custom_tab.view.*
import kotlinx.android.synthetic.main.fragment_leads_container.*
import kotlinx.android.synthetic.main.fragment_leads_container.view.*
import java.util.concurrent.TimeUnit

class LeadsFragmentContainer : TrackedFragment() {

    /**
     * Set only in setupViewPager; allLeads stays null for a team member, so the safe calls in
     * reload skip it.
     */
    private var myLeads : LeadsFragment?= null
    private var allLeads : LeadsFragment?= null

    private lateinit var leadsListViewModel:LeadsListViewModel
    internal var exhibitorRole: MembershipModel?= null

    private var textChangeDisposable: Disposable?= null

    /**
     * Each total stays 0 until a count update carries a nonzero value and then keeps that first
     * nonzero value. setActionBarVisibility uses them to tell whether the event has any leads at
     * all, apart from the current search.
     */
    private var myLeadsTotalCount = 0
    private var allLeadsTotalCount = 0

    /**
     * Latest counts for the current search and rates, shown on the tabs and sent with an export.
     */
    private var myLeadsCount = 0
    private var allLeadsCount = 0
    /**
     * Index of the page the pager shows; index 0 is My Leads in both layouts.
     */
    private var currentSelectedPage = 0

    /**
     * "*" means no search text: the search subscriber writes it back when the bar is blank, and
     * setActionBarVisibility treats it as no active search.
     */
    private var searchKeyword = "*"
    internal var groupBy = ""
    /**
     * Filled by the filter dialog or trimmed by tapping tags; holds rate values 0 to 3, mapped to
     * labels in setupRatesFilterTagsView.
     */
    internal var rates = arrayOf<Int>()

    private lateinit var eventId: String

    companion object {
        const val MY_LEADS = "my"
        const val ALL_LEADS = "all"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leads_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.apply {
            // eventId must be set here, before initData, because the role request and every count
            // request use it.
            eventId = intent.getStringExtra(getString(R.string.event_id))
            // Scoped to this fragment, so the view model lives and ends with the fragment rather
            // than the activity.
            leadsListViewModel = ViewModelProviders.of(this@LeadsFragmentContainer).get(LeadsListViewModel::class.java)
        }

        // initUI runs first so the search and filter listeners exist before any role or count
        // arrives.
        initUI()
        initData()
    }

    private fun initUI(){
        if(activity is LeadsListActivity) {
            (activity as LeadsListActivity).apply {
                // Only when the host is LeadsListActivity does the layout's toolbar become the
                // action bar.
                setSupportActionBar(view!!.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        // At this point both totals are 0, the keyword is "*" and rates is empty, so search,
        // filter and export start hidden until counts arrive.
        setActionBarVisibility()
        view!!.searchBar.setupClearButtonWithAction()

        handleToolBarActions()
    }

    private fun initData() {
        leadsListViewModel.getLeadsCountLiveData().observe(this,Observer<LeadsCount>{ leadsCount ->

            leadsCount?.let {
                // Only the first nonzero value is kept as the total; later searches that shrink
                // the counts leave it unchanged.
                if(myLeadsTotalCount == 0 ) myLeadsTotalCount = it.myLeadsCount
                if(allLeadsTotalCount == 0) allLeadsTotalCount = it.allLeadsCount

                myLeadsCount = it.myLeadsCount
                allLeadsCount = it.allLeadsCount

                // Tab 0 is My Leads in both layouts. Tab 1 shows the all-leads count only when
                // Pending sits at index 2, the admin layout; for a team member tab 1 is Pending
                // and keeps its own count.
                view!!.tabLayout.getTabAt(0)?.customView?.tabCount?.text=myLeadsCount.toString()
                if(pendingPage() == 2) view!!.tabLayout.getTabAt(1)?.customView?.tabCount?.text=allLeadsCount.toString()
            }

            // Re-evaluated after each count so the controls appear once a total becomes nonzero.
            setActionBarVisibility()
        })


        // Each role emission rebuilds the pager and then the tabs; setupViewPager must come first
        // because the tabs are created from its adapter.
        leadsListViewModel.getLiveExhibitorRole().observe(this , Observer<MembershipModel>{

            exhibitorRole = it
            setupViewPager()
            setupTabLayout()
        })

        // Only starts the request; the result comes back through the role observer above.
        leadsListViewModel.getExhibitorRole(eventId)

    }

    private fun setActionBarVisibility(){
        // The Pending page hides every search, filter and export control.
        if(currentSelectedPage == pendingPage()){
            view!!.filtersContainer.visibility = View.GONE
            view!!.filterIcon.visibility = View.GONE
            view!!.exportBtn.visibility = View.GONE
            view!!.searchBar.visibility = View.GONE
            return
        }

        setupRatesFilterTagsView()
        // With no search and no rate filter, controls hide only while both totals are still 0.
        // Once a search or filter is active they stay visible even if it matches nothing, so the
        // user can still clear it.
        if(searchKeyword == "*" && rates.isEmpty()){
            if(myLeadsTotalCount == 0 && allLeadsTotalCount == 0  ) {
                view!!.filterIcon.visibility = View.GONE
                view!!.exportBtn.visibility = View.GONE
                view!!.searchBar.visibility = View.GONE
            }
            else{
                view!!.filterIcon.visibility = View.VISIBLE
                view!!.exportBtn.visibility = View.VISIBLE
                view!!.searchBar.visibility = View.VISIBLE
            }
        }else{
            view!!.filterIcon.visibility = View.VISIBLE
            view!!.exportBtn.visibility = View.VISIBLE
            view!!.searchBar.visibility = View.VISIBLE
        }

    }

    /**
     * Writes into whichever tab index pendingPage gives for the current role; does nothing if that
     * tab or its custom view doesn't exist yet.
     */
    fun setPendingTabCount(count: Int){
        view!!.tabLayout.getTabAt(pendingPage())?.customView?.tabCount?.text=count.toString()
    }

    // A team member has no All Leads page, so Pending is the second page.
    private fun pendingPage() = if(exhibitorRole?.role == MembershipRole.TEAM_MEMBER.role) 1 else 2

    private fun handleToolBarActions() {
        // debounce groups fast typing into one reload 200 ms after the last change; skip(1) drops
        // the current text that textChanges emits on subscribing, so setup doesn't trigger a
        // reload.
        textChangeDisposable = RxTextView.textChanges(view!!.searchBar)
                .debounce(200, TimeUnit.MILLISECONDS)
                .skip(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    searchKeyword = if(t.trim().isNotEmpty()) t.toString() else "*"
                    // Whitespace-only input becomes "*", but any other text is kept untrimmed.
                    reload()
                }

        view!!.filterIcon.setOnClickListener {
            // The dialog receives the current groupBy and rates so it opens with the active
            // selection; the role may still be null if the user taps before it arrives.
            LeadFilterDialogFragment.newInstance(1000 , groupBy , rates.toIntArray() , exhibitorRole?.role).apply {
                setListener{ group, filteredRates ->
                    this@LeadsFragmentContainer.groupBy = group
                    this@LeadsFragmentContainer.rates = filteredRates
                    // Tags are rebuilt before reload so the tag strip matches the rates being
                    // searched.
                    setupRatesFilterTagsView()
                    reload() }
                show(this@LeadsFragmentContainer.childFragmentManager, "LeadFilterDialogFragment")
            }
        }

        view!!.exportBtn.setOnClickListener {

            // A null type sends the all-leads counts below, since only MY_LEADS selects the
            // my-leads values.
            val type = when(currentSelectedPage){
                0 -> MY_LEADS
                1 -> ALL_LEADS
                else -> null
            }

            val intent = Intent(activity, SendingLeadsActivity::class.java)
            intent.putExtra("KEY_EVENT_ID" , eventId)
            intent.putExtra("KEY_LEAD_LIST_TYPE" , type)
            intent.putExtra("KEY_SEARCH_KEYWORD", searchKeyword)
            intent.putExtra("KEY_LEAD_RATE_FILTER" , rates.toIntArray())
            intent.putExtra("KEY_LEADS_COUNT" , if(type == MY_LEADS) myLeadsCount else allLeadsCount)
            intent.putExtra("KEY_LEADS_TOTAL_COUNT" , if(type == MY_LEADS) myLeadsTotalCount else allLeadsTotalCount)
            intent.putExtra("KEY_MEMBERSHIP_ID" , exhibitorRole?.id)
            startActivity(intent)
        }
    }

    private fun setupViewPager(){

        val adapterViewPager = ViewPagerAdapter(childFragmentManager)

        // Admins get three pages and team members two; any other role leaves the adapter empty.
        if(exhibitorRole?.role.equals(MembershipRole.ADMIN.role)){

            // Admin counts use ALL_LEADS and team member counts use MY_LEADS, the same types
            // reload uses.
            leadsListViewModel.getLeadsCount(eventId,searchKeyword,rates,ALL_LEADS)

            myLeads = LeadsFragment.newInstance(eventId , MY_LEADS, membershipId = exhibitorRole!!.id)
            allLeads = LeadsFragment.newInstance(eventId , ALL_LEADS, membershipId = exhibitorRole!!.id)
            val pendingLeads = PendingLeadsFragment.newInstance(eventId, exhibitorRole!!.id)

            adapterViewPager.addFragment(myLeads!!, "My Leads")
            adapterViewPager.addFragment(allLeads!!, "All Leads")
            adapterViewPager.addFragment(pendingLeads, "Pending")

            view!!.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            view!!.tabLayout.tabGravity = TabLayout.GRAVITY_CENTER

        }else if(exhibitorRole?.role.equals(MembershipRole.TEAM_MEMBER.role)){

            leadsListViewModel.getLeadsCount(eventId,searchKeyword,rates,MY_LEADS)

            myLeads = LeadsFragment.newInstance(eventId , MY_LEADS, membershipId = exhibitorRole!!.id)
            val pendingLeads = PendingLeadsFragment.newInstance(eventId, exhibitorRole!!.id)

            adapterViewPager.addFragment(myLeads!! , "My Leads")
            adapterViewPager.addFragment(pendingLeads, "Pending")

            view!!.tabLayout.tabMode = TabLayout.MODE_FIXED
        }

        view!!.viewPager.adapter = adapterViewPager
        // A limit of 2 keeps both neighbours of the shown page alive, so in either layout no page
        // is destroyed while off screen.
        view!!.viewPager.offscreenPageLimit = 2
        view!!.viewPager.addOnPageChangeListener( object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Changing page recomputes which controls show, because Pending hides them all.
            override fun onPageSelected(position: Int) {
                currentSelectedPage = position
                setActionBarVisibility()
            }

        } )
    }

    private fun setupTabLayout(){


        view!!.tabLayout.visibility = View.VISIBLE
        // setupWithViewPager creates the tabs from the adapter titles, so the custom views must be
        // set after it.
        view!!.tabLayout.setupWithViewPager(view!!.viewPager)

        view!!.tabLayout.getTabAt(0)?.let {
            val tabOne = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null)
            tabOne.tabName.text = "My Leads"
            tabOne.tabCount.text = "0"
            it.customView = tabOne
        }

        view!!.tabLayout.getTabAt(1)?.let {
            val tabTwo = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null)
            // Tab 1's title comes from the adapter because it reads All Leads for admins and
            // Pending for team members.
            tabTwo.tabName.text = it.text
            tabTwo.tabCount.text = "0"
            it.customView = tabTwo
        }

        // Only the admin layout has a third tab; otherwise getTabAt returns null and this block is
        // skipped.
        view!!.tabLayout.getTabAt(2)?.let {
            val tabThree = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null)
            tabThree.tabName.text = "Pending"
            tabThree.tabCount.text = "0"
            it.customView = tabThree
        }
    }

    /**
     * Each rate value becomes a label tag: 0 irrelevant, 1 cold, 2 warm, 3 hot; any other value
     * adds no tag. For example, rates [3, 1] gives the tags hot then cold.
     */
    internal fun setupRatesFilterTagsView(){
        val ratesStringsTags = arrayListOf<String>()
        if(rates.isNotEmpty()){
            for(i in rates)
                when(i){
                    0 -> ratesStringsTags.add(getString(R.string.irrelevant))
                    1 -> ratesStringsTags.add(getString(R.string.cold))
                    2 -> ratesStringsTags.add(getString(R.string.warm))
                    3 -> ratesStringsTags.add(getString(R.string.hot))
                }
        }

        // Handling Filters Views UI
        if(ratesStringsTags.size == 0){
            view!!.filtersContainer.visibility = View.GONE
        }else{
            view!!.filtersContainer.visibility = View.VISIBLE
            // Clearing first keeps repeated calls from stacking duplicate tags.
            filtersContainer.removeAllViews()
            for(str in ratesStringsTags){
                val tagView = layoutInflater.inflate(R.layout.view_tag_filter  , null) as TextView
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(UtilFunctions.dpToPx(context, 10F) , 0 ,
                        UtilFunctions.dpToPx(context, 5F) , 0)
                tagView.layoutParams = params
                tagView.text = str
                tagView.tag = str
                // The tag's label is mapped back to its rate value, that value is removed from
                // rates, and the lists reload with the shorter filter.
                tagView.setOnClickListener {
                    val txt = tagView.tag as String

                    // ratesStringsTags is shared by the listeners of this build only, so it tracks
                    // which tags remain until the next rebuild.
                    ratesStringsTags.remove(txt)
                    view!!.filtersContainer.removeView(tagView)

                    when(txt){
                        getString(R.string.irrelevant) ->
                            rates = rates.filter { it != 0 }.toTypedArray()
                        getString(R.string.cold) ->
                            rates = rates.filter { it != 1 }.toTypedArray()
                        getString(R.string.warm) ->
                            rates = rates.filter { it != 2 }.toTypedArray()
                        getString(R.string.hot) ->
                            rates = rates.filter { it != 3 }.toTypedArray()
                    }
                    // Hides the strip once the last tag is removed.
                    if(ratesStringsTags.size == 0){
                        view!!.filtersContainer.visibility = View.GONE
                    }
                    reload()
                }
                view!!.filtersContainer.addView(tagView)
            }
        }
    }

    /**
     * Admins refresh the all-leads count and both lists; team members refresh the my-leads count
     * and their own list. Before the role is known, neither branch matches and nothing reloads.
     */
    fun reload(){
        when{
            exhibitorRole?.role == MembershipRole.ADMIN.role -> {
                leadsListViewModel.getLeadsCount(eventId,searchKeyword,rates,ALL_LEADS)
                myLeads?.apply {
                    searchLeads(searchKeyword, rates, groupBy ,"")
                }
                allLeads?.apply {
                    searchLeads(searchKeyword, rates , groupBy,"")
                }
            }
            exhibitorRole?.role == MembershipRole.TEAM_MEMBER.role -> {
                leadsListViewModel.getLeadsCount(eventId,searchKeyword,rates,MY_LEADS)
                myLeads?.apply {
                    searchLeads(searchKeyword, rates  , groupBy ,"")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the debounced search stream, so it can't call reload after the fragment
        // is destroyed.
        if(textChangeDisposable != null && !textChangeDisposable!!.isDisposed) textChangeDisposable!!.dispose()
    }
}
