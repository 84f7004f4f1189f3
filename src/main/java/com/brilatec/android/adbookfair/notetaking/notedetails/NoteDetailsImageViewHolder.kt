/*
 * Shows one note image row. It loads the picture from a remote URL or a local file with Universal
 * Image Loader, and wires the row and its delete label to the callbacks given by
 * NoteDetailsImageAdapterDelegate. The icon font and the display options are built once per holder
 * in init and reused on every bind.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.graphics.Bitmap
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import kotlinx.android.extensions.LayoutContainer

class NoteDetailsImageViewHolder(override val containerView: View?,
                                 val itemClick: (NoteImage) -> Unit,
                                 val deleteImage: (NoteImage) -> Unit): RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    private var font: Typeface
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    private val roundOptions: DisplayImageOptions

    init {
        val context = itemView.context
        font = Typeface.createFromAsset(context.assets, "fontawesome-webfont.ttf")
        // These options cache in memory and on disk, stretch to the view's exact size and show
        // rounded_background while loading. They also honour EXIF orientation and decode as
        // RGB_565, which uses 2 bytes per pixel and has no alpha.
        var defaultOptionsBuilder = DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
        roundOptions = defaultOptionsBuilder.build()
    }

    fun bindNoteDetailsImage(noteImage: NoteImage?) {
        if (noteImage != null) {
            containerView!!.findViewById<TextView>(R.id.noteDetailsImageDeleteTV).typeface = font
            if (noteImage.imageUrl.isNotEmpty()) {
                imageLoader.displayImage(noteImage.imageUrl, containerView.findViewById<ImageView>(R.id.noteDetailsImagePreviewIV), roundOptions)
            } else if (noteImage.imageLocalPath != null && noteImage.imageLocalPath!!.isNotEmpty()) {
                imageLoader.displayImage("file://" + noteImage.imageLocalPath, containerView.findViewById<ImageView>(R.id.noteDetailsImagePreviewIV), roundOptions)
            }
            // Listeners are set again on each bind so that they capture the item now at this
            // position.
            containerView.findViewById<TextView>(R.id.noteDetailsImageDeleteTV).setOnClickListener { deleteImage(noteImage) }
            itemView.setOnClickListener { itemClick(noteImage) }
        }
    }
}
