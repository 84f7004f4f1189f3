/*
 * Shows a bottom sheet where the user picks one grouping option and any number of lead rates, then
 * reports the choice through a callback. newInstance packs the sheet type, the current selection
 * and the exhibitor role into arguments. onViewCreated calls initUI, which reads these arguments
 * and builds rows for the group section, the rate section, or both. A tap on a row flips its
 * FilterItem's isSelected and redraws the row's select icon. The groups and rates lists hold that
 * state until Apply reads it, invokes the listener if one is set, and dismisses the sheet.
 */
package com.brilatec.android.adbookfair.leadscanning.leadsfilter

import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.leadsfilter.model.FilterItem
import com.brilatec.android.adbookfair.leadscanning.leadsfilter.model.GroupItem
import com.brilatec.android.adbookfair.leadscanning.leadsfilter.model.RateItem

import kotlinx.android.synthetic.main.fragment_item_list_dialog.*
import kotlinx.android.synthetic.main.lead_rate_layout.view.*

class LeadFilterDialogFragment : BottomSheetDialogFragment() {


    // Rebuilt by initFilterByView with one RateItem per rate value, in the same order as the rows
    // in filterByLayout.
    private val rates = ArrayList<FilterItem>()
    // rateValues, rateTitles and rateIcons are parallel arrays: index i gives the value, title
    // string and drawable of one rate row, so all three must keep the same length and order.
    private val rateValues = arrayOf(0, 1, 2, 3)
    private val rateTitles = arrayOf(R.string.irrelevant, R.string.cold, R.string.warm, R.string.hot)
    private val rateIcons = arrayOf(R.drawable.ic_irrelevant, R.drawable.ic_cold, R.drawable.ic_warm, R.drawable.ic_hot)

    //Group
    private val groups = ArrayList<FilterItem>()
    // Parallel to groupTitles and groupIcons, and used the same way; non-admin roles see only
    // index 0, so the option every role may use has to stay first.
    private val groupValues = arrayOf("Company", "Scanner")
    private val groupTitles = arrayOf(R.string.group_by_company, R.string.group_by_scanned_by)
    private val groupIcons = arrayOf(R.drawable.ic_company, R.drawable.ic_scannedby)

    // Set from the arguments in initUI; only the exact string "admin" shows every group option.
    private var exhibitorRole: String? = null
    // Assigned in initUI before any row is built; reading it earlier throws, because it is
    // lateinit.
    private lateinit var fontTypeface: Typeface
    // Receives the selected group value and the selected rate values when Apply is pressed.
    private var listener: ((String, Array<Int>) -> Unit)? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_item_list_dialog, container, false)
        return view
    }


    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()

        // The measured height is known only after layout. The listener removes itself on its first
        // call, so the peek height is set once, to the content's full height, and the collapsed
        // sheet then shows all rows.
        view.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // design_bottom_sheet is the FrameLayout that the support library wraps the
                // content in; its BottomSheetBehavior controls the peek height.
                val dialog = dialog as BottomSheetDialog
                val sheet = dialog.findViewById<View>(android.support.design.R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(sheet as FrameLayout)
                behavior.peekHeight = view.measuredHeight
            }
        })
    }

    fun setListener(listener: (String, Array<Int>) -> Unit) {
        this.listener = listener
    }

    // Dropping the callback here means the fragment no longer holds the caller's listener once it
    // leaves its host.
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        private const val ARG_SELECTED_GROUP = "ARG_SELECTED_GROUP"
        private const val ARG_SELECTED_RATES = "ARG_SELECTED_RATES"
        private const val ARG_EXHIBITOR_ROLE = "ARG_EXHIBITOR_ROLE"

        /**
         * initUI's when has no else branch, so a type other than these three builds neither
         * section and leaves only the close and apply buttons.
         */
        private const val TYPE_GROUP_AND_FILTER_BY = 1000
        private const val TYPE_GROUP_BY = 1001
        private const val TYPE_FILTER_BY = 1002

        fun newInstance(type: Int, selectedGroupBy: String, selectedRates: IntArray, exhibitorRole: String?): LeadFilterDialogFragment {
            val fragment = LeadFilterDialogFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putString(ARG_SELECTED_GROUP, selectedGroupBy)
            args.putIntArray(ARG_SELECTED_RATES, selectedRates)
            args.putString(ARG_EXHIBITOR_ROLE, exhibitorRole)
            fragment.arguments = args
            return fragment
        }
    }

    private fun initUI() {
        fontTypeface = Typeface.createFromAsset(context?.assets, "Brilatec-Icons.ttf")
        exhibitorRole = arguments?.getString(ARG_EXHIBITOR_ROLE)
        // Missing arguments fall back to showing both sections. Groups are single-select and rates
        // are multi-select; the flag changes only how the select icon is drawn.
        when (arguments?.getInt(ARG_TYPE) ?: TYPE_GROUP_AND_FILTER_BY) {
            TYPE_GROUP_BY -> {
                // An empty string matches no group value, so no group starts selected.
                initGroupByView(arguments?.getString(ARG_SELECTED_GROUP) ?: "", true)
            }
            TYPE_FILTER_BY -> {
                initFilterByView(arguments?.getIntArray(ARG_SELECTED_RATES) ?: IntArray(0), false)
            }
            TYPE_GROUP_AND_FILTER_BY -> {
                initGroupByView(arguments?.getString(ARG_SELECTED_GROUP) ?: "", true)
                initFilterByView(arguments?.getIntArray(ARG_SELECTED_RATES) ?: IntArray(0), false)
            }
        }

        closeBtn.setOnClickListener {
            dismiss()
        }
        applyBtn.setOnClickListener {
            // Only GroupItems contribute a value; any other item type would map to "".
            val selectedGroupBy: List<String> = groups.filter { item -> item.isSelected }.map { it -> ((it as? GroupItem)?.value ?: "") }
            val selectedRate: Array<Int> = rates.filter { item -> item.isSelected }.map { it -> (it as? RateItem)?.value }.filterNotNull().toTypedArray()
            // Only the first selected group is reported, and "" means none. For example, no group
            // selected with Warm and Hot ticked sends "" and [2, 3].
            listener?.invoke(selectedGroupBy.let {
                if (it.isEmpty()) "" else it.first()
            }, selectedRate)
            dismiss()
        }
    }

    private fun initGroupByView(selectedGroup: String, isSingleSelect: Boolean) {
        groupByTitle.visibility = View.VISIBLE
        groupByLayout.visibility = View.VISIBLE
        groupByLayout.removeAllViews()
        groups.clear()
        // Admins get both Company and Scanner; every other role gets only Company.
        if (exhibitorRole == "admin") {
            groupValues.forEachIndexed { index, _ ->
                groups.add(GroupItem(groupValues[index], getString(groupTitles[index]), groupIcons[index], groupValues[index] == selectedGroup))
            }
        } else {
            groups.add(GroupItem(groupValues[0], getString(groupTitles[0]), groupIcons[0], groupValues[0] == selectedGroup))
        }
        groups.forEachIndexed { index, filterItem ->
            val itemRow = LayoutInflater.from(context?.applicationContext).inflate(R.layout.lead_rate_layout, null)
            itemRow.selectIcon.typeface = fontTypeface
            itemRow.rateName.text = filterItem.title
            itemRow.leadRateImage.setImageResource(filterItem.icon)
            markFilterItemView(itemRow, filterItem.isSelected, isSingleSelect)

            // Clear the other groups but keep this item's own state so the click toggles it
            itemRow.setOnClickListener {
                // The saved state is restored after the reset so that the toggle acts on it. For
                // example, tapping Company while it is selected ends deselected, and tapping
                // Scanner while Company is selected clears Company and selects Scanner.
                val selected = filterItem.isSelected
                resetFilter(groups, groupByLayout, isSingleSelect)
                filterItem.isSelected = selected
                onFilterItemClicked(filterItem, it, isSingleSelect)
            }
            // The icon needs its own listener because a clickable child takes the tap instead of
            // the row. Here the icon itself is passed on, and findViewById(R.id.selectIcon) on it
            // returns the icon, because a view matches its own id.
            itemRow.selectIcon.setOnClickListener {
                val selected = filterItem.isSelected
                resetFilter(groups, groupByLayout, isSingleSelect)
                filterItem.isSelected = selected
                onFilterItemClicked(filterItem, it, isSingleSelect)
            }
            // Only the last row hides its separator.
            if (index == groups.lastIndex)
                itemRow.separator.visibility = View.GONE
            else
                itemRow.separator.visibility = View.VISIBLE
            groupByLayout.addView(itemRow)
        }
    }

    private fun initFilterByView(selectedRates: IntArray, isSingleSelect: Boolean) {
        filterByTitle.visibility = View.VISIBLE
        filterByLayout.visibility = View.VISIBLE
        filterByLayout.removeAllViews()
        rates.clear()
        rateValues.forEachIndexed { index, _ ->
            rates.add(RateItem(rateValues[index], getString(rateTitles[index]), rateIcons[index], selectedRates.contains(rateValues[index])))
        }
        rates.forEachIndexed { index, filterItem ->
            val itemRow = LayoutInflater.from(context?.applicationContext).inflate(R.layout.lead_rate_layout, null)
            itemRow.selectIcon.typeface = fontTypeface
            itemRow.rateName.text = filterItem.title
            itemRow.leadRateImage.setImageResource(filterItem.icon)
            markFilterItemView(itemRow, filterItem.isSelected, isSingleSelect)

            // Rates skip resetFilter, so each tap toggles only its own row and the others keep
            // their state.
            itemRow.setOnClickListener {
                onFilterItemClicked(filterItem, it, isSingleSelect)
            }
            itemRow.selectIcon.setOnClickListener {
                onFilterItemClicked(filterItem, it, isSingleSelect)
            }
            if (index == rates.lastIndex)
                itemRow.separator.visibility = View.GONE
            else
                itemRow.separator.visibility = View.VISIBLE
            filterByLayout.addView(itemRow)
        }
    }

    // Flips the stored state first and then redraws from it, so the view always follows the model;
    // rateView may be the whole row or just its icon.
    private fun onFilterItemClicked(filterItem: FilterItem, rateView: View, isSingleSelect: Boolean) {
        filterItem.isSelected = !filterItem.isSelected
        markFilterItemView(rateView, filterItem.isSelected, isSingleSelect)
    }

    // Multi-select draws a filled or empty icon-font glyph in the select TextView, with a matching
    // colour. Single-select clears the text and shows either a green check drawable on the left or
    // nothing.
    private fun markFilterItemView(view: View, select: Boolean, isSingleSelect: Boolean) {
        val selectIcon = view.findViewById<TextView>(R.id.selectIcon)
        if (!isSingleSelect) {
            if (select) {
                selectIcon.setTextColor(resources.getColor(R.color.multi_select_filled))
                selectIcon.text = getString(R.string.ic_multi_select_filled)
            } else {
                selectIcon.setTextColor(resources.getColor(R.color.dark_gray))
                selectIcon.text = getString(R.string.ic_multi_select_empty)
            }
        } else {
            if (select) {
                selectIcon.text = ""
                selectIcon.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_check_green), null, null, null)
            } else {
                selectIcon.text = ""
                selectIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }


    // Assumes items and filterLayout's children have the same count and order, because both are
    // built in the same loop; child i is the row for items[i].
    private fun resetFilter(items: ArrayList<FilterItem>, filterLayout: ViewGroup, isSingleSelect: Boolean) {
        for (index in 0 until filterLayout.childCount) {
            val view = filterLayout.getChildAt(index)
            markFilterItemView(view, false, isSingleSelect)
            items[index].isSelected = false
        }
    }
}
