/*
 * Callback contract that delivers a NoteText when a selection changes.
 */
package com.brilatec.android.adbookfair.widget

import com.brilatec.android.adbookfair.notetaking.model.NoteText

interface OnSelectionChangedListener {
    fun onSelectionChanged(noteText: NoteText)

}
