/*
 * Binds one editable NoteText row and writes edits back into that NoteText. Selection changes copy
 * the current text and cursor into it and notify the listener, while typing is debounced and then
 * pushed to the Consumer. Each bind opens a text-change subscription that dispose closes, and
 * disposing it also clears the selection listener.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.notetaking.model.NoteText
import com.brilatec.android.adbookfair.util.UtilFunctions
import com.brilatec.android.adbookfair.widget.OnSelectionChangedListener
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.note_details_text_item_list.*

class NoteDetailsTextViewHolder(override val containerView: View?,
                                private val onTextChange: Consumer<CharSequence>,
                                private val onSelectionChanged: OnSelectionChangedListener?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    private var disposable: Disposable? = null

    fun bindNoteDetailsText(noteText: NoteText, isLastItem: Boolean, position: Int) {

        // Only the last row gets a fixed 100dp height, leaving room to type below the notes, and
        // other rows wrap their content. The hint is cleared when that last row is not also the
        // first.
        if (isLastItem) {
            if (position != 0) noteDetailsContentET.hint = ""
            noteDetailsContentET.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UtilFunctions.dpToPx(BrilatecApplication.getContext(), 100F))
        } else noteDetailsContentET.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        noteDetailsContentET.setText(noteText.text)

        noteDetailsContentET.setOnSelectionChangedListener {
            noteText.text = noteDetailsContentET.text.toString()
            noteText.cursor = it
            onSelectionChanged?.onSelectionChanged(noteText)
        }

        // skip(1) drops the initial value textChanges emits for the text set above. Only user
        // edits reach onTextChange, and only after 500 ms without another change.
        disposable = RxTextView.textChanges(noteDetailsContentET)
                .skip(1)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()) .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { noteText.text = it.toString() }
                .doOnDispose { noteDetailsContentET.setOnSelectionChangedListener(null) }
                .subscribe(onTextChange)

    }

    // Does nothing when no subscription is held; otherwise it disposes the subscription and drops
    // the reference.
    fun dispose(){
        disposable?.let{
            if(!it.isDisposed) it.dispose()
            disposable = null
        }
    }

}
