/*
 * Shows four rating choices in a horizontal row, with at most one highlighted at a time. The init
 * block builds the fixed items with ids 0 to 3. It then inflates one equally weighted child per
 * item and stores the item in that child's tag. A click or setSelectedItem resets every child to
 * the unselected look, records the chosen item and restyles it as selected. selectedItem stays
 * null until the first selection.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.util.UtilFunctions

class LeadsRattingView(context: Context, attributesSet: AttributeSet) : LinearLayout(context, attributesSet) {

    val selectedItem: LeadsRattingItem? get() = _selectedItem

    private var _selectedItem: LeadsRattingItem? = null
    /**
     * Holds the children in item order, and each child's tag links it back to its
     * LeadsRattingItem.
     */
    private val views = ArrayList<View>()

    private val items = arrayListOf<LeadsRattingItem>()

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        items.add(LeadsRattingItem(0, context.getString(R.string.irrelevant), R.drawable.ic_irrelevant, R.drawable.ic_irrelevant_gray))
        items.add(LeadsRattingItem(1, context.getString(R.string.cold), R.drawable.ic_cold, R.drawable.ic_cold_gray))
        items.add(LeadsRattingItem(2, context.getString(R.string.warm), R.drawable.ic_warm, R.drawable.ic_warm_gray))
        items.add(LeadsRattingItem(3, context.getString(R.string.hot), R.drawable.ic_hot, R.drawable.ic_hot_gray))
        // This must run after items is filled, because it creates one child per item.
        initRattingList()
    }

    fun setSelectedItem(itemId: Int){
        // itemId must match one of the ids 0 to 3, or first throws NoSuchElementException.
        onRattingClicked(views.first{ (it.tag as LeadsRattingItem).id == itemId })
    }

    private fun initRattingList() {
        // A width of 0 with weight 1, shared by all four children, splits the row width equally
        // among them.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)

        params.weight = 1f

        items.forEach {
            // Inflating with a null root drops the layout's own layout attributes, so params is
            // assigned explicitly.
            val view = LayoutInflater.from(context).inflate(R.layout.view_leads_ratting, null)
            view.layoutParams = params
            view.tag = it
            // Inside this listener, it is the clicked View, not the item.
            view.setOnClickListener { onRattingClicked(it) }

            setViewStatus(it, view, false)
            views.add(view)
            addView(view)
        }
    }

    private fun onRattingClicked(view: View) {
        // Clearing every child first leaves exactly one selected after each call.
        views.forEach { i -> setViewStatus(i.tag as LeadsRattingItem, i, false) }
        _selectedItem = view.tag as LeadsRattingItem
        setViewStatus(_selectedItem!!, view, true)
    }

    private fun setViewStatus(item: LeadsRattingItem, view: View, select: Boolean) {
        view.findViewById<TextView>(R.id.text).text = item.text
        view.findViewById<TextView>(R.id.text).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (select) 14f else 12f)

        if (select) {
            view.findViewById<TextView>(R.id.text).setTypeface(view.findViewById<TextView>(R.id.text).typeface, Typeface.BOLD)
        } else
            view.findViewById<TextView>(R.id.text).setTypeface(Typeface.DEFAULT)

        view.findViewById<ImageView>(R.id.icon).setImageDrawable(context.resources.getDrawable(if (select) item.iconSelected else item.iconUnSelected))

        // A selected icon is 32 dp square and an unselected one is 24 dp, converted to pixels by
        // UtilFunctions.dpToPx.
        val dpSize = if (select) 32f else 24f

        view.findViewById<ImageView>(R.id.icon).layoutParams.width = UtilFunctions.dpToPx(context, dpSize)
        view.findViewById<ImageView>(R.id.icon).layoutParams.height = UtilFunctions.dpToPx(context, dpSize)
        // Changing layoutParams fields in place does not trigger a relayout on its own, so a
        // layout pass is requested.
        view.requestLayout()
    }
}
