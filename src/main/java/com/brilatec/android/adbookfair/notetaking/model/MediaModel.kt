/*
 * Groups a media id, url, note id, local image id and cache path, all nullable.
 */
package com.brilatec.android.adbookfair.notetaking.model

class MediaModel {
    var id: String? = null
    var url: String? = null
    var noteId: String? = null
    var imageLocalId:String? = null
    var cachePath: String? = null
}
