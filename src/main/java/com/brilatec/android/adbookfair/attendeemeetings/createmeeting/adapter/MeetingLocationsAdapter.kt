/*
 * Shows meeting location names in a RecyclerView, highlights the one equal to the current
 * selection, and reports taps through a callback. onBindViewHolder decides for each row whether it
 * is selected and whether its separator shows. The view holder then sets the text and highlight,
 * and restores the inflated look on unselected rows because rows are recycled.
 */
package com.brilatec.android.adbookfair.attendeemeetings.createmeeting.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brilatec.android.adbookfair.R

import org.jetbrains.anko.setTextColorResource

class MeetingLocationsAdapter(
    private var meetingLocationsList: Array<String>,
    private var selectedLocation: String?,
    private var onLocationSelected: (locationName: String) -> Unit
) : RecyclerView.Adapter<MeetingLocationsAdapter.MeetingLocationsViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingLocationsAdapter.MeetingLocationsViewHolder {
    return MeetingLocationsAdapter.MeetingLocationsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.meeting_locations_list_item, parent, false))
  }

  /**
   * A row counts as selected by string equality with selectedLocation. For example, with names A,
   * B, C and selection B, only position 1 is highlighted; with a null selection, no row is.
   */
  override fun onBindViewHolder(holder: MeetingLocationsAdapter.MeetingLocationsViewHolder, position: Int) {
    holder.bindMeetingLocations(meetingLocationsList[position], meetingLocationsList[position] == selectedLocation)

    holder.itemView.findViewById<RelativeLayout>(R.id.meetingLocationNameContainer).setOnClickListener {
      // The tapped name becomes selectedLocation, which later binds compare against, before it is
      // passed to the callback.
      selectedLocation = meetingLocationsList[position]
      onLocationSelected(selectedLocation!!)
    }

    // Only the first row hides its separator; other binds show it again, as rows are recycled.
    if (position == 0) {
      holder.apply {
        itemView.findViewById<View>(R.id.separatorView).visibility = View.GONE
      }
    } else {
      holder.itemView.findViewById<View>(R.id.separatorView).visibility = View.VISIBLE
    }
  }

  override fun getItemCount() = meetingLocationsList.size

  class MeetingLocationsViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These are captured at construction, before any bind changes them, so they hold the inflated
     * layout's text colours and icon visibility that an unselected bind restores.
     */
    private val defaultTextColors = view.findViewById<TextView>(R.id.meetingLocationNameTV).textColors
    private val defaultIconVisibility = view.findViewById<ImageView>(R.id.selectedMeetingLocationIcon).visibility

    fun bindMeetingLocations(locationName: String, selected: Boolean) {
      itemView.findViewById<TextView>(R.id.meetingLocationNameTV).text = locationName

      // The selected state applies the highlight; an unselected bind restores the inflated colour
      // and icon visibility.
      if (selected) {
        itemView.findViewById<TextView>(R.id.meetingLocationNameTV).setTextColorResource(R.color.theme1)
        itemView.findViewById<ImageView>(R.id.selectedMeetingLocationIcon).visibility = View.VISIBLE
      } else {
        itemView.findViewById<TextView>(R.id.meetingLocationNameTV).setTextColor(defaultTextColors)
        itemView.findViewById<ImageView>(R.id.selectedMeetingLocationIcon).visibility = defaultIconVisibility
      }
    }
  }
}
