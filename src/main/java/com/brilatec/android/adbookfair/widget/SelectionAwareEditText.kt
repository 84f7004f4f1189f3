package com.brilatec.android.adbookfair.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * An EditText that reports where its cursor is: the listener gets the selection start each time
 * the selection changes.
 */
class SelectionAwareEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = android.support.v7.appcompat.R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Null until a listener is set, so nothing is reported until then.
     */
    private var onSelectionChangedListener: ((Int) -> Unit)? = null

    /**
     * Null stops the reports. Only the selection start is passed, so for a range the listener sees
     * where it begins.
     */
    fun setOnSelectionChangedListener(listener: ((Int) -> Unit)?) {
        onSelectionChangedListener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Called from the super constructor too, before the field is set.
        onSelectionChangedListener?.invoke(selStart)
    }
}
