/*
 * Shows agenda sessions as selectable rows and loads the next page of results when the last row is
 * drawn. getView binds each row and attaches a click listener that flips the session's selected
 * flag and reports the session through onItemClicked. When the bound position is the last one,
 * getMoreSessions starts a SearchSessionByName request for the next page. isRunning keeps that to
 * one request at a time, and more turns false once a page comes back empty. Results are appended
 * to the same sessions list the caller passed in, so the caller's list grows too.
 */
package com.brilatec.android.adbookfair.notetaking.notelinking

import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.asynctask.TaskCallBack
import com.brilatec.android.adbookfair.data.AgendaSession
import com.brilatec.android.adbookfair.retrofitservices.SearchSessionByName

class NoteSessionsAdapter(
        context: Context?,
        private var eventId: String,
        private var sessions: ArrayList<AgendaSession>,
        private var isLive: Boolean,
        private var page: Int,
        private var perPage: Int,
        private var onItemClicked: (AgendaSession) -> Unit)
    : ArrayAdapter<AgendaSession>(context, 0, sessions) {

    /**
     * The inflater is fetched once from the context and reused for every new row.
     */
    private val mInflater: LayoutInflater = context?.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var iconFont: Typeface
    /**
     * True while a next-page request is in flight, so binding the last row again does not start a
     * second request.
     */
    private var isRunning = false
    /**
     * Stays true until a successful page request returns no sessions; after that the last row
     * shows no spinner and requests nothing.
     */
    private var more = true
    /**
     * Search term sent with each next-page request; the fragment sets it to match its own search.
     */
    var keyword = "*"

    init {
        iconFont = Typeface.createFromAsset(context?.assets, "Brilatec-Icons.ttf")
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {

        var convertView = v
        lateinit var holder: ViewHolder

        // A new row is inflated only when there is no recycled view; otherwise the ViewHolder
        // stored in its tag is reused.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.item_note_session, null)
            holder.container = convertView.findViewById(R.id.container)
            holder.sessionIcon = convertView.findViewById(R.id.sessionIcon)
            holder.sessionName = convertView.findViewById(R.id.session)
            holder.selectIcon = convertView.findViewById(R.id.selectIcon)
            holder.separator = convertView.findViewById(R.id.separator)
            holder.progressBar = convertView.findViewById(R.id.progressBar)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.selectIcon.typeface = iconFont

        // The last row hides its separator; with 10 sessions, only position 9 has none.
        if (position == sessions.size - 1) {
            holder.separator.visibility = View.GONE
        } else {
            holder.separator.visibility = View.VISIBLE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            holder.progressBar.indeterminateDrawable.colorFilter = LightingColorFilter(Color.BLACK,
                    context.resources.getColor(R.color.theme1))
        } else {
            holder.progressBar.indeterminateDrawable.setColorFilter(
                context.resources.getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY)
        }
        // The spinner starts hidden on every bind; getMoreSessions shows it again for the last row
        // when more pages may exist.
        holder.progressBar.visibility = View.GONE

        val session = sessions[position]

        // The icon is set from session.selected on every bind, so a recycled row never keeps the
        // previous item's check mark.
        if (session.selected) {
            holder.selectIcon.setTextColor(context.resources.getColor(R.color.multi_select_filled))
            holder.selectIcon.text = context.getString(R.string.ic_multi_select_filled)
        } else {
            holder.selectIcon.setTextColor(context.resources.getColor(R.color.dark_gray))
            holder.selectIcon.text = context.getString(R.string.ic_multi_select_empty)
        }

        holder.sessionName.text = session.name
        // The listener is rebuilt on each bind so it refers to this row's holder and session.
        holder.container.setOnClickListener(onActionClicked(holder, session))

        getMoreSessions(holder, position == count - 1)

        return convertView!!
    }

    /**
     * Toggles selection on the session object itself and redraws only this row's icon, without
     * notifyDataSetChanged, then passes the same object to onItemClicked so the caller can track
     * it.
     */
    private fun onActionClicked(holder: ViewHolder, session: AgendaSession): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!session.selected) {
                    session.selected = true
                    holder.selectIcon.setTextColor(context.resources.getColor(R.color.multi_select_filled))
                    holder.selectIcon.text = context.getString(R.string.ic_multi_select_filled)
                } else {
                    session.selected = false
                    holder.selectIcon.setTextColor(context.resources.getColor(R.color.dark_gray))
                    holder.selectIcon.text = context.getString(R.string.ic_multi_select_empty)
                }
                onItemClicked(session)
            }

        }
    }

    /**
     * Shows the spinner and fetches a page only for the last row while more is true; every other
     * case hides the spinner.
     */
    private fun getMoreSessions(holder: ViewHolder, isLastItem: Boolean) {
        // more data
        if (isLastItem) {
            if (more) {
                holder.progressBar.visibility = View.VISIBLE

                if (!isRunning) {
                    isRunning = true

                    // ++page advances the stored page before sending, so an adapter built with
                    // page 1 asks for page 2, then page 3.
                    val getSessions = SearchSessionByName(context, eventId, keyword, if (isLive)
                        "live" else "all", ++page, perPage)
                    getSessions.setTaskCallbackListener(object : TaskCallBack {
                        // isRunning is cleared whether or not the request succeeded, so after a
                        // failure the next bind of the last row tries again.
                        override fun TaskCallBack(isSuccess: Boolean) {
                            holder.progressBar.visibility = View.GONE
                            isRunning = false

                            if (isSuccess) {
                                // callback on Get sessions request succeeded
                                if (getSessions.agendaSessions.size > 0) {
                                    // The new rows are added to the shared list, and the redraw
                                    // binds a new last row, which can fetch the following page.
                                    sessions.addAll(getSessions.agendaSessions)
                                    notifyDataSetChanged()
                                } else {
                                    more = false
                                }
                            }
                        }
                    })
                    getSessions.execute()
                }
            } else {
                holder.progressBar.visibility = View.GONE
            }
        } else {
            holder.progressBar.visibility = View.GONE
        }
    }

    /**
     * Caches one row's views in its tag so getView skips findViewById on recycled rows.
     */
    inner class ViewHolder {

        lateinit var container: View
        lateinit var sessionIcon: ImageView
        lateinit var sessionName: TextView
        lateinit var selectIcon: TextView
        lateinit  var separator: View
        lateinit var progressBar: ProgressBar
    }

    /**
     * Reads the live list size, so appended pages are counted right away.
     */
    override fun getCount(): Int {
        return sessions.size
    }

    override fun getItem(position: Int): AgendaSession? {
        return sessions[position]
    }
}
