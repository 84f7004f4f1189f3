/*
 * Helpers for small view tweaks: one gives a view an oval background in a parsed colour, or grey
 * when parsing fails; the other makes an EditText's end drawable work as a clear button. For the
 * clear button, a text watcher shows the icon whenever the field holds text. A touch listener
 * empties the field on a tap over the icon, and the watcher then hides it.
 */
package com.brilatec.android.adbookfair.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

private const val TAG = "ViewExtensions"

/**
 * Paints a note track's colour mark as a filled circle in the track's colour code (#RRGGBB);
 * an unreadable code paints it grey.
 */
fun buildNoteTrackView(view: View?, colorCode: String?) {
    if (view == null) return
    // A malformed code makes parseColor throw; the exception is logged and grey is used instead of
    // passing it on to the caller.
    val color = try {
        Color.parseColor(colorCode)
    } catch (e: Exception) {
        Log.w(TAG, "bad track colour $colorCode")
        Color.GRAY
    }
    val circle = GradientDrawable()
    circle.shape = GradientDrawable.OVAL
    circle.setColor(color)
    view.background = circle
}

/**
 * Shows a clear icon at the end of the field while it holds text; tapping the icon empties the
 * field.
 */
fun EditText.setupClearButtonWithAction() {
    val clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    // Swaps only the end slot (index 2) and keeps the start, top and bottom drawables as they are.
    fun showIcon(show: Boolean) {
        val drawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                if (show) clearIcon else null, drawables[3])
    }

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            showIcon(!editable.isNullOrEmpty())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    // The watcher reacts only to later edits, so text already in the field needs this first call.
    showIcon(!text.isNullOrEmpty())

    setOnTouchListener(View.OnTouchListener { _, event ->
        val icon = compoundDrawablesRelative[2]
        // Only a lift over the icon is consumed; other events return false so the field still
        // handles the touch itself. Example: width 400, paddingEnd 16 and an icon 48 wide mean
        // taps at x ≥ 336 clear the field.
        if (icon != null && event.action == MotionEvent.ACTION_UP) {
            val onIcon = if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                event.x <= (paddingStart + icon.bounds.width())
            else
                event.x >= (width - paddingEnd - icon.bounds.width())
            if (onIcon) {
                setText("")
                return@OnTouchListener true
            }
        }
        false
    })
}
