/*
 * Shows agenda tracks in a RecyclerView list, each row with a name, a color swatch and a checkbox,
 * and keeps at most one track selected. Selection lives in isTrackSelected, keyed by track id and
 * filled in init so that only the track matching agendaTrackId starts checked. onBindViewHolder
 * copies that state onto each reused checkbox and remembers the last checked box and its position.
 * Checkbox clicks, and row clicks passed on to them, update the map, uncheck the previous box and
 * report the chosen id, or an empty string, through onItemClicked.
 */
package com.brilatec.android.adbookfair.notetaking.notetracks

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.util.buildNoteTrackView

class NoteTracksAdapter(private val context: Context, private val items: List<AgendaTrack>,
                        private val agendaTrackId: String?,
                        private val onItemClicked: (String) -> Unit) : RecyclerView.Adapter<NoteTracksAdapter.TrackViewHolder>() {

    /**
     * Checkbox view and adapter position of the most recently checked track, kept so it can be
     * unchecked when another track is checked.
     */
    private var lastChecked: CheckBox? = null
    private var lastCheckedPos = 0
    private val isTrackSelected = LinkedHashMap<String, Boolean>()

    /**
     * Example: with tracks a, b and c and agendaTrackId b, the map becomes a=false, b=true,
     * c=false. A null agendaTrackId matches no track, so all start false.
     */
    init {
        for (track in items) {
            if (track.id == agendaTrackId) {
                isTrackSelected[track.id] = true
            } else {
                isTrackSelected[track.id] = false
            }
        }
    }

    class TrackViewHolder(view: View, private val onItemClicked: (String) -> Unit) : RecyclerView.ViewHolder(view) {
        private val trackName = view.findViewById<TextView>(R.id.noteTrackName)
        private val trackColor = view.findViewById<View>(R.id.noteTrackColor)
        var trackCheckBox : CheckBox

        init {
            trackCheckBox = view.findViewById(R.id.checkBox)

        }

        fun onBind(agendaTrack: AgendaTrack) {
            trackName.text = agendaTrack.name

            buildNoteTrackView(trackColor, agendaTrack.colorCode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.note_track_item, parent, false)
        return TrackViewHolder(view, onItemClicked)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val agendaTrack = items[position]

        holder.onBind(agendaTrack)

        // Every item id got an entry in init, so the map lookup is non-null. Tracks sharing an id
        // share one flag.
        holder.trackCheckBox.isChecked = isTrackSelected[items[position].id]!!
        // Stores the position in the tag so the click listener can find which item this reused box
        // currently shows.
        holder.trackCheckBox.tag = position

        if (isTrackSelected[items[position].id]!! && holder.trackCheckBox.isChecked) {
            lastCheckedPos = position
            lastChecked = holder.trackCheckBox
        }

        // Keeps at most one track checked at a time
        holder.trackCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val checkBox = view as CheckBox
                val currentCheckedPos = checkBox.tag as Int
                if (checkBox.isChecked) {
                    // Unchecks the previous box and clears its flag so only the new track stays
                    // selected.
                    if (lastChecked != null) {
                        lastChecked!!.isChecked = false
                        isTrackSelected[items[lastCheckedPos].id] = false
                    }
                    lastChecked = checkBox
                    lastCheckedPos = currentCheckedPos
                } else
                    lastChecked = null
                isTrackSelected[items[currentCheckedPos].id] = checkBox.isChecked

                // Reports the bound track's id if it ends up selected, and an empty string
                // otherwise.
                if (isTrackSelected[items[currentCheckedPos].id]!!)
                    onItemClicked.invoke(agendaTrack.id)
                else
                    onItemClicked.invoke("")
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the row click to the checkbox, which toggles it and runs the listener
                // above.
                holder.trackCheckBox.performClick()
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
