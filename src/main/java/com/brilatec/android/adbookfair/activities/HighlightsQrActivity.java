/*
 * Scans QR codes with the back camera. When the decoded text matches the id of a highlight in the
 * active configuration, it opens HighlightDetailsActivity for that highlight. The camera runs
 * between onResume and onPause; it also starts from onRequestPermissionsResult when the permission
 * is granted during the session. The opened flag lets only the first matching scan open details,
 * and onResume clears it along with the overlay points, so returning from details allows a new
 * scan. Highlights come from the values of the first menu item of type "highlights".
 */
package com.brilatec.android.adbookfair.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.data.Highlight;
import com.brilatec.android.adbookfair.highlights.HighlightDetailsActivity;
import com.brilatec.android.adbookfair.util.PointsOverlayView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Scans a highlight's QR code (its id in the highlights values of the configuration) and opens
 * that highlight's details.
 */
public class HighlightsQrActivity extends TrackedActivity {

    /**
     * Matches the camera request made in onCreate with its result in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;

    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    private String eventId;
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_decoder);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        pointsOverlayView = (PointsOverlayView) findViewById(R.id.points_overlay_view);
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String qrValue, PointF[] points) {
                // The points of every decoded frame are drawn, even when the text matches no
                // highlight.
                pointsOverlayView.setPoints(points);
                openHighlight(qrValue);
            }
        });
        // Without the permission the camera is not started here, and onResume also skips it until
        // the user grants access.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this single-permission request starts the camera; a denial leaves the
        // preview stopped and shows no message.
        if (requestCode == MY_PERMISSION_REQUEST_CAMERA && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        opened = false;
        pointsOverlayView.clearPoints();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    private void openHighlight(String highlightId) {
        // The reader keeps decoding while the camera runs, so further reads are ignored once a
        // scan has started the details screen.
        if (opened) {
            return;
        }
        JsonObject highlights = highlightValues();
        // Unknown codes are ignored silently and scanning goes on with opened still false.
        if (highlights == null || !highlights.has(highlightId)) {
            return;
        }
        opened = true;
        Highlight highlight = new Gson().fromJson(highlights.get(highlightId), Highlight.class);
        Intent intent = new Intent(this, HighlightDetailsActivity.class);
        intent.putExtra("highlight", highlight);
        intent.putExtra(getString(R.string.event_id), eventId);
        startActivity(intent);
    }

    /**
     * The values of the configuration's highlights menu item: an object of highlight id to
     * highlight.
     */
    private JsonObject highlightValues() {
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // A configuration without menu items or values has no highlights to match.
        if (configurationObject.getMenuItems() == null || configurationObject.getValues() == null) {
            return null;
        }
        for (MenuItem item : configurationObject.getMenuItems()) {
            // Only the first highlights item counts. If its value is missing or not a JSON object,
            // the method returns null without checking later items.
            if ("highlights".equalsIgnoreCase(item.getType())) {
                JsonElement value = configurationObject.getValues().get(item.getValueId());
                return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
            }
        }
        return null;
    }
}
