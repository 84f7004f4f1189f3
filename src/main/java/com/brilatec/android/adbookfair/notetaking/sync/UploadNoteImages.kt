/*
 * Syncs note media with a server in one pass: first it asks the server to delete each
 * NoteMediaFile flagged isDeleted and removes the local record once that delete succeeds, then it
 * uploads matching files from the app's files directory. Each successful upload deletes the cached
 * file and writes the returned id and URL into the matching NoteImage inside the note's JSON
 * content. Results arrive through Rx callbacks, so each handler opens its own Realm instance
 * instead of using the one held in sync.
 */
package com.brilatec.android.adbookfair.notetaking.sync

import android.content.Context
import android.util.Log

import com.brilatec.android.adbookfair.notetaking.NoteTakingUseCase
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.brilatec.android.adbookfair.notetaking.model.NoteModel

import io.realm.Realm

import java.io.File
import java.util.concurrent.TimeoutException

class UploadNoteImages(val context: Context) {

    fun sync() {
        // refresh moves this instance to the latest committed data before the server work starts.
        Realm.getDefaultInstance().use { realm ->
            realm.refresh()
            // delete images marked for deletion
            deleteImagesFromServer()
            val paths = fetchAppCache()
            // An empty listing skips the upload call entirely.
            if (paths.size > 0)
               uploadImagesToServer(paths)
        }

    }

    private fun deleteImagesFromServer() {
        // Only the ids leave this block, so no callback reads an object of a closed Realm.
        val ids = Realm.getDefaultInstance().use { realm ->
            realm.where(NoteMediaFile::class.java).equalTo("isDeleted", true).findAll().map { it.id!! }
        }
        // Each id gets its own delete request; a failed request is only logged and leaves the
        // flagged record in place for a later sync.
        ids.forEach { id ->
            NoteTakingUseCase.getInstance(context).deleteMedia(id).subscribe(
                    { _ ->
                        handleImageDelete(id)
                    },
                    { error ->
                        handleError(error)
                    }
            )
        }
    }

    internal fun handleImageDelete(id:String) {
        Realm.getDefaultInstance().use { realm ->
            val it = realm.where(NoteMediaFile::class.java).equalTo("id", id).findAll()
            // A missing id yields an empty result, so the transaction then deletes nothing.
            realm.executeTransaction { _ ->
                it.deleteAllFromRealm()
            }
        }
    }

    private fun fetchAppCache() : ArrayList<String>{
        val paths = ArrayList<String>()

        // Only top-level entries of filesDir are scanned, as full path strings, so a file named
        // Brilatec_12.txt is kept and Brilatec_12.jpg is not.
        context.filesDir.listFiles().forEach {
            // Only files whose path contains "Brilatec_" and ends in ".txt" are queued for upload.
            if(it.toString().endsWith(".txt") && it.toString().contains("Brilatec_")) {
                Log.e("path", "path" + it.toString())
                paths.add(it.toString())
            }
        }
        return paths
    }

    private fun uploadImagesToServer(paths: ArrayList<String>) {
        // retry resubscribes on TimeoutException with no limit; any other error goes to the error
        // callback.
        val disposable = NoteTakingUseCase.getInstance(context).uploadMediaFiles(paths).retry { throwable ->
            throwable is TimeoutException
        }.subscribe({
            handleImageUpload(it)
            Log.e("IMAGE_UPLOAD", it.url)
        }, {
            Log.e("IMAGE_UPLOAD", it.message)
            handleError(it)
        })
        // The use case keeps the subscription through addObserver.
        NoteTakingUseCase.getInstance(context).addObserver(disposable)
    }



    private fun handleImageUpload(media: MediaModel) {
        // The cache file is deleted before the Realm update, so it is gone even when no note
        // matches.
        File(media.cachePath).delete()
        Realm.getDefaultInstance().use { r ->
            r.refresh()
            val loadedNote = r.where(NoteModel::class.java).equalTo("id", media?.noteId).findFirst()
            val noteImage = r.where(NoteMediaFile::class.java).equalTo("noteImageLocalId", media?.imageLocalId).findFirst()
            val list = FullNoteModel.mapFromJson(loadedNote?.content)
            list.forEach {
                if (it is NoteImage) {
                    // Images are matched by local path: the NoteMediaFile found by the upload's
                    // imageLocalId supplies the path, and every NoteImage in the note with that
                    // path takes the server id and URL.
                    if (it.imageLocalPath == noteImage?.imageLocalPath) {
                        it.id = media.id!!
                        it.imageUrl = media.url!!
                    }
                }
            }
            // The edited list is serialized back into content, and synced is set to false so the
            // note counts as changed.
            r.executeTransaction { realm ->
                loadedNote?.content = FullNoteModel.mapToJson(list)
                loadedNote?.synced = false!!
                realm.insertOrUpdate(loadedNote)
            }
        }
        Log.e("IMAGE_UPLOAD", "END>>>>>>>>>>>>>>" + media.cachePath)

    }

    internal fun handleError(error: Throwable) {
        Log.e("image-upload-error", error.message)
    }
}
