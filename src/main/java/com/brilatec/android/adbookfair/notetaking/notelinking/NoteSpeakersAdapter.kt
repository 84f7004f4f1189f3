/*
 * Turns the inherited speaker list adapter into a picker for linking speakers to a note. Each row
 * shows a filled or empty multi-select mark in place of a bookmark control. Tapping the row or its
 * action flips the speaker's selected flag and passes the speaker to the onItemClicked callback.
 * When the last row is bound, the next page is requested: from search results if a keyword is set,
 * otherwise from the full list, with isRunning allowing one request at a time. Returned speakers
 * are appended to items, and an empty page clears more or searchMore so later binds only hide the
 * spinner.
 */
package com.brilatec.android.adbookfair.notetaking.notelinking

import android.content.Context
import android.view.View
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.adapter.SpeakersAdapter
import com.brilatec.android.adbookfair.data.SpeakerV2
import com.brilatec.android.adbookfair.retrofitservices.GetEventSpeakersServiceV2
import com.brilatec.android.adbookfair.util.UtilFunctions

/**
 * onItemClicked receives the speaker after its selected flag has already been flipped, so the
 * caller sees the new state.
 */
class NoteSpeakersAdapter(context: Context?, items: ArrayList<SpeakerV2>?, eventId: String?, var onItemClicked: (speaker: SpeakerV2) -> Unit)
    : SpeakersAdapter(context, items, eventId) {

    override fun initView(convertView: View?, holder: ViewHolder?) {
        super.initView(convertView, holder)
        holder?.run {
            // The bookmark progress indicator stays hidden because the bookmark view here only
            // shows selection state.
            bookmark_progressBar.visibility = View.GONE
        }
    }

    override fun initViewData(holder: ViewHolder, speaker: SpeakerV2) {
        super.initViewData(holder, speaker)
        // The mark is redrawn from speaker.selected on every bind, so a reused convertView never
        // keeps the previous row's mark; it matches what selectSpeaker draws.
        if (speaker.selected) {
            holder.bookmark.setTextColor(context.resources.getColor(R.color.multi_select_filled))
            holder.bookmark.text = context.getString(R.string.ic_multi_select_filled)
        } else {
            holder.bookmark.setTextColor(context.resources.getColor(R.color.dark_gray))
            holder.bookmark.text = context.getString(R.string.ic_multi_select_empty)
        }
    }

    override fun getMoreSpeaker(holder: ViewHolder, isLastItem: Boolean) {
        if (isLastItem) {
            // Picks the flag for the list being paged: more for the full list, searchMore while
            // searching. For example, with an empty keyword and more false, the else branch only
            // hides the spinner.
            if (if (UtilFunctions.stringIsEmpty(keyword)) more else searchMore) {
                holder.progressBar.visibility = View.VISIBLE
                // Repeated binds of the last row while a request is pending start no second
                // request and do not bump the page counter again.
                if (!isRunning) {
                    isRunning = true
                    // Load the next page of either the search results or the full list
                    val service: GetEventSpeakersServiceV2
                    // A non-empty keyword pages through search results with searchPage; otherwise
                    // page advances the full list. The counter is bumped before the request and
                    // stepped back if the call fails, so the next bind retries that page.
                    val searchRequest = UtilFunctions.stringIsNotEmpty(keyword)
                    if (UtilFunctions.stringIsNotEmpty(keyword)) {
                        service = GetEventSpeakersServiceV2(context, eventId, ++searchPage, keyword)
                    } else {
                        service = GetEventSpeakersServiceV2(context, eventId, ++page)
                    }
                    // Every extra page is requested sorted by name, whatever sort the first page
                    // used.
                    service.setSpeakersSortBy("name")
                    service.setTaskCallbackListener({ result ->
                        holder.progressBar.visibility = View.GONE
                        isRunning = false
                        if (result) {
                            val speakers = service.getSpeakersResult()
                            // A null or empty page marks the end of the list being paged.
                            // Otherwise the new page is appended to items and the whole list is
                            // redrawn.
                            if (null != speakers && speakers.size > 0) {
                                items.addAll(speakers)
                                notifyDataSetChanged()
                            } else {
                                if (UtilFunctions.stringIsEmpty(keyword)) {
                                    more = false
                                } else {
                                    searchMore = false
                                }
                            }
                        } else if (searchRequest) {
                            // For example, a failed request for search page 3 sets searchPage back
                            // to 2, so the next bind asks for page 3 again; maxOf keeps the
                            // counter from dropping below 1.
                            searchPage = maxOf(1, searchPage - 1)
                        } else {
                            page = maxOf(1, page - 1)
                        }
                    })
                    service.execute()
                }
            } else {
                holder.progressBar.visibility = View.GONE
            }
        } else {
            holder.progressBar.visibility = View.GONE
        }
    }

    /**
     * The action button and the row click go to the same toggle, so both behave alike.
     */
    override fun onActionClicked(holder: ViewHolder, speaker: SpeakerV2): View.OnClickListener {
        return View.OnClickListener {
            selectSpeaker(holder, speaker)
        }
    }

    override fun onItemClicked(holder: ViewHolder, speaker: SpeakerV2): View.OnClickListener {
        return View.OnClickListener {
            selectSpeaker(holder, speaker)
        }
    }

    /**
     * Updates the mark in place without notifyDataSetChanged, then reports the speaker so the
     * owner can update its own selection list.
     */
    private fun selectSpeaker(holder: ViewHolder, speaker: SpeakerV2) {
        if (speaker.selected.not()) {
            speaker.selected = true
            holder.bookmark.setTextColor(context.resources.getColor(R.color.multi_select_filled))
            holder.bookmark.text = context.getString(R.string.ic_multi_select_filled)
        } else {
            speaker.selected = false
            holder.bookmark.setTextColor(context.resources.getColor(R.color.dark_gray))
            holder.bookmark.text = context.getString(R.string.ic_multi_select_empty)
        }
        onItemClicked(speaker)
    }

}
