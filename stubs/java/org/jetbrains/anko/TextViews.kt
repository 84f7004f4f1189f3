// Stand-in for Anko's setTextColorResource extension (org.jetbrains.anko, anko-sdk): sets a
// TextView's text colour from a colour resource.
package org.jetbrains.anko

import android.widget.TextView

@Suppress("DEPRECATION")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(resources.getColor(colorId))
