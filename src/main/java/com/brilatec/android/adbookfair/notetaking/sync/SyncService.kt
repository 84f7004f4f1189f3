/*
 * Runs a repeating sync loop. Each start with network available posts a runnable on the main
 * looper that uploads notes, then note images, and reposts itself every 60 seconds. START_STICKY
 * asks the system to restart the service after it is killed, and onDestroy removes pending
 * callbacks to end the loop.
 */
package com.brilatec.android.adbookfair.notetaking.sync

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.util.UtilFunctions

class SyncService : Service() {
    lateinit var syncHandler: Handler
    lateinit var uploadNoteImages: UploadNoteImages

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("sync-process", "service started")
        if (UtilFunctions.isNetworkAvailable(BrilatecApplication.getContext()))
            doSyncProcess()
        return START_STICKY
    }

    override fun onDestroy() {
        // The isInitialized check avoids an uninitialized-property exception if the service is
        // destroyed before any sync has started.
        if (::syncHandler.isInitialized) syncHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        Log.e("sync-process", "service killed")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Each call stops any earlier loop, creates a new handler and posts the loop again, so only
     * one loop runs at a time.
     */
    private fun doSyncProcess() {
        if (::syncHandler.isInitialized) syncHandler.removeCallbacksAndMessages(null)
        syncHandler = Handler(mainLooper)
        uploadNoteImages = UploadNoteImages(BrilatecApplication.getContext())

        val r = object : Runnable {
            override fun run() {
                UploadNoteTask.sync()
                uploadNoteImages.sync()
                // Reposting with a 60000 ms delay makes the loop repeat. The next run is timed
                // from the end of both syncs.
                syncHandler.postDelayed(this, 60000)
            }
        }
        syncHandler.post(r)
    }
}
