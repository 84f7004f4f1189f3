/*
 * Reads one QR code from the back camera and hands it to LeadProfileActivity, then closes. It also
 * passes on the event and membership ids the screen was opened with. open() puts those ids in the
 * intent, and onCreate starts the scanner at once if camera access is already granted. Otherwise
 * it asks for access, and onRequestPermissionsResult either starts the scanner or finishes.
 * onResume and onPause start and stop the camera as the screen comes and goes, and the handled
 * flag lets only the first decoded code through.
 */
package com.brilatec.android.adbookfair.leadscanning.leadscanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.leadprofile.LeadProfileActivity
import com.dlazaro66.qrcodereaderview.QRCodeReaderView

/**
 * Reads a badge's QR code with the back camera, then opens the lead profile with the code read.
 */
class LeadScannerActivity : AppCompatActivity(), QRCodeReaderView.OnQRCodeReadListener {

    private lateinit var qrCodeReaderView: QRCodeReaderView
    /**
     * Set on the first read. Decoding can report further frames before finish takes effect, and
     * each of them would otherwise open another profile screen.
     */
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_scanner)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        qrCodeReaderView = findViewById(R.id.leadScannerView)
        // On a first run without permission only the request goes out, and the camera starts later
        // from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    private fun startScanner() {
        qrCodeReaderView.setBackCamera()
        qrCodeReaderView.setQRDecodingEnabled(true)
        qrCodeReaderView.setOnQRCodeReadListener(this)
        qrCodeReaderView.startCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST) {
            // An empty result array, as from a cancelled request, counts as a refusal, so the
            // screen closes instead of showing a dead preview.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startScanner()
            else finish()
        }
    }

    override fun onQRCodeRead(text: String, points: Array<PointF>) {
        if (handled) return
        handled = true
        // Decoding is switched off as well, so nothing more is reported while the profile screen
        // opens.
        qrCodeReaderView.setQRDecodingEnabled(false)
        val intent = Intent(this, LeadProfileActivity::class.java)
        // The ids are passed on as open() put them; an intent without them carries null into the
        // profile.
        intent.putExtra(LeadProfileActivity.KEY_EVENT_ID, this.intent.getStringExtra(KEY_EVENT_ID))
        intent.putExtra(LeadProfileActivity.KEY_MEMBERSHIP_ID, this.intent.getStringExtra(KEY_MEMBERSHIP_ID))
        // Trimming drops whitespace around the payload, e.g. " ABC\n" becomes "ABC".
        intent.putExtra(LeadProfileActivity.KEY_SCANNED_CODE, text.trim())
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Checked again because onResume also runs on a first launch before access is granted,
        // when the camera must stay off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            qrCodeReaderView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        qrCodeReaderView.stopCamera()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves exactly like back.
        onBackPressed()
        return true
    }

    companion object {
        private const val CAMERA_REQUEST = 1
        private const val KEY_EVENT_ID = "KEY_EVENT_ID"
        private const val KEY_MEMBERSHIP_ID = "KEY_MEMBERSHIP_ID"

        /**
         * The two ids put here are read back in onQRCodeRead.
         */
        fun open(context: Context, eventId: String, membershipId: String) {
            val intent = Intent(context, LeadScannerActivity::class.java)
            intent.putExtra(KEY_EVENT_ID, eventId)
            intent.putExtra(KEY_MEMBERSHIP_ID, membershipId)
            context.startActivity(intent)
        }
    }
}
