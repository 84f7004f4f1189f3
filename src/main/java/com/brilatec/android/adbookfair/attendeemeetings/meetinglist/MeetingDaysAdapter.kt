/*
 * Shows a list of day labels as selectable tabs, highlighting at most one selected position and
 * optionally showing an indicator view on it. onBindViewHolder sets each row's margins by
 * position, styles it as active or inactive by comparing it with selectedItem, and forwards clicks
 * to eventDaysClickDelegate with the bound position. Selection changes only through
 * setSelectedItem, which rebinds every row; setShowIndicator only stores the flag, so it takes
 * effect on the next bind.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.util.AlphaTextView

class MeetingDaysAdapter(private val context: Context,
                         private var days: ArrayList<String>, val eventDaysClickDelegate: (Int) -> Unit):
        RecyclerView.Adapter<MeetingDaysAdapter.ViewHolder>()  {

    /**
     * This is read only during binding, so changing it without a later notify call leaves rows
     * that are already bound as they were.
     */
    private var showIndicator: Boolean = false

    private val padding1 = context.resources.getDimensionPixelSize(R.dimen.padding_1)

    private val padding10 = context.resources.getDimensionPixelSize(R.dimen.padding_10)

    private val padding12 = context.resources.getDimensionPixelSize(R.dimen.padding_12)

    private val padding20 = context.resources.getDimensionPixelSize(R.dimen.padding_20)


    private val layoutInflater = LayoutInflater.from(context)

    /**
     * -1 matches no position, so no tab is highlighted until setSelectedItem is called.
     */
    private var selectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = layoutInflater.inflate(R.layout.agenda_days_item_list, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val day = days[position]

        // First and last items get a wider outer margin
        if (position == 0){
            // In a three-day list, position 0 gets padding10 on the left, position 2 gets
            // padding20 on the right, and position 1 gets padding1 on both sides. A single-day
            // list takes only this first branch, so its item never gets padding20.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(padding10, padding12, padding1, 0)
            holder.parent.setLayoutParams(params)
            holder.parent.requestLayout();

        }else if(position == days.size -1){
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(padding1, padding12,padding20, 0)
            holder.parent.setLayoutParams(params)
            holder.parent.requestLayout();

        }else {
            // Each branch assigns new params, so a recycled view never keeps the margins from its
            // previous position.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(padding1, padding12, padding1, 0)
            holder.parent.setLayoutParams(params)
            holder.parent.requestLayout();

        }

        if (position == selectedItem) {
            holder.dayTextView.onSetAlpha(255)
            holder.dayTextView.setTextColor(context.resources.getColor(R.color.white))
            holder.dayTextView.setBackgroundResource(R.drawable.rounded_agenda_days_active_bk)

        } else {
            // Inactive tabs are dimmed here; the selected branch restores full alpha when a
            // recycled view is bound as the selected tab.
            holder.dayTextView.onSetAlpha(128)
            holder.dayTextView.setBackgroundResource(R.drawable.rounded_agenda_days_inactive_bk)

        }



        // Both conditions are needed: with showIndicator false, even the selected day shows no
        // indicator.
        if (position == selectedItem && showIndicator) {
            holder.indicator.visibility = View.VISIBLE
        } else {
            holder.indicator.visibility = View.GONE
        }

        holder.parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clicking does not change the selection here, so the delegate's owner must call
                // setSelectedItem to move the highlight.
                eventDaysClickDelegate.invoke(position) }
        })

        holder.dayTextView.text = Html.fromHtml(day)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    infix fun setShowIndicator(showIndicator: Boolean) {
        this.showIndicator = showIndicator
    }

    fun setSelectedItem(selectedItem: Int) {
        this.selectedItem = selectedItem
        // A full rebind redraws both the old and the new selected row. For example, moving from 0
        // to 2 restyles both positions.
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * These fields are non-null, so each id must exist in agenda_days_item_list.
         */
        internal val dayTextView: AlphaTextView = v.findViewById(R.id.agenda_days_tv)
        internal val parent: LinearLayout = v.findViewById(R.id.parent)
        internal val indicator: View = v.findViewById(R.id.indic)
    }
}
