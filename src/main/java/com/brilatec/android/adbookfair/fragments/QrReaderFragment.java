/*
 * Scans QR codes with the back camera and hands each result to a note popup for the current event.
 * Camera setup waits until the fragment is visible and camera permission is granted, and it
 * happens once, tracked by isQrReaderLoaded; after that, onResume restarts the camera and onPause
 * stops it. A read stops the camera and opens QrAddNotePopUpActivity. isQrReaderShown blocks
 * repeat popups until rescan clears it on the next resume, and the event id comes from the host
 * activity's intent.
 */
package com.brilatec.android.adbookfair.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.QrAddNotePopUpActivity;
import com.brilatec.android.adbookfair.activities.QrReaderActivity;
import com.brilatec.android.adbookfair.util.PointsOverlayView;

public class QrReaderFragment extends TrackedFragment {
    private QRCodeReaderView qrCodeReaderView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSION_REQUEST_CAMERA = 0;
    private ViewGroup mainLayout;
    private PointsOverlayView pointsOverlayView;
    private FragmentActivity activity;
    private String eventId;
    /**
     * Set when the note popup is launched, so further reads before the next resume open no second
     * popup.
     */
    private boolean isQrReaderShown;
    /**
     * Set once the decoder layout is inflated, so later visibility changes never inflate it again.
     */
    private boolean isQrReaderLoaded;


    public QrReaderFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.qr_reader_layout, container, false);
        // Container that the decoder layout is inflated into once permission allows.
        mainLayout = (ViewGroup) view.findViewById(R.id.main_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = getActivity();
        // The host's intent must carry extras holding the event id. It is read here, before any
        // scan can start.
        this.eventId = activity.getIntent().getExtras().getString(getString(R.string.event_id));
        // Replays the current visibility hint now that activity and mainLayout are set. A hint
        // delivered before this point found the activity field null and could not start the
        // camera.
        setUserVisibleHint(getUserVisibleHint());
    }

    //on tab switch
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible moment before loading triggers the permission check; later tab
        // switches do nothing here.
        if(isVisibleToUser && !isQrReaderLoaded)
            checkCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != MY_PERMISSION_REQUEST_CAMERA) {
            return;
        }

        // Request for camera permission.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted. Start the QR reader.
            Snackbar.make(mainLayout, "Camera permission was granted.", Snackbar.LENGTH_SHORT)
                    .show();
            initQRCodeReaderView();

        } else {
            // Permission request was denied.
            Snackbar.make(mainLayout, "Camera permission request was denied.", Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rescan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }


    private void checkCameraPermission() {
        // Check whether the permission is already granted or not.
        if (getActivity() != null) {
            int hasCameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

            // If permission is already granted, decoding starts at once. Otherwise it is
            // requested, and initQRCodeReaderView then runs from onRequestPermissionsResult.
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                initQRCodeReaderView();
            } else {
                requestCameraPermission();
            }
        }
    }

    private void initQRCodeReaderView() {
        // Set only once the layout is inflated, so a call made while detached leaves later
        // attempts through setUserVisibleHint open.
        if (isAdded() && activity != null) {
            isQrReaderLoaded = true;
            // attachToRoot is true, so inflate returns mainLayout itself, and the lookups below
            // search it for the decoder views.
            View content = activity.getLayoutInflater().inflate(R.layout.content_decoder, mainLayout, true);
            qrCodeReaderView = (QRCodeReaderView) content.findViewById(R.id.qrdecoderview);
            pointsOverlayView = (PointsOverlayView) content.findViewById(R.id.points_overlay_view);
            // Refocuses every 2000 ms, that is every two seconds.
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setBackCamera();
            qrCodeReaderView.startCamera();

            qrCodeReaderView.setQRDecodingEnabled(true);
            qrCodeReaderView.setOnQRCodeReadListener(new com.dlazaro66.qrcodereaderview.QRCodeReaderView.OnQRCodeReadListener() {
                @Override
                public void onQRCodeRead(String qrValue, PointF[] points) {
                    // The overlay marks the detected points. A QrReaderActivity host also gets the
                    // value through sendMixPanel before the popup.
                    pointsOverlayView.setPoints(points);
                    if (activity instanceof QrReaderActivity) {
                        QrReaderActivity qrReaderActivity = (QrReaderActivity) activity;
                        qrReaderActivity.sendMixPanel(qrValue);
                    }
                    showNotePopup(qrValue);
                }
            });
        }
    }

    private void requestCameraPermission() {
        if (isAdded() && activity != null) {
            // Permission has not been granted and must be requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                // Display a SnackBar with a button to request the missing permission.
                Snackbar.make(mainLayout, "Camera access is required to display the camera preview.",
                        Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request the permission
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSION_REQUEST_CAMERA);
                    }
                }).show();

            } else {
                // Camera permission has not been granted yet. Request it directly.
                Snackbar.make(mainLayout, "Permission is not available. Requesting camera permission.",
                        Snackbar.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Stops the camera on every read, even when no popup opens. Only a QrReaderActivity host gets
     * the popup, started for result with request code 1, and the camera comes back in rescan on
     * the next onResume.
     */
    private void showNotePopup(String qrValue) {
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
        if (!isQrReaderShown && activity instanceof QrReaderActivity) {
            isQrReaderShown = true;
            Intent startAddNoteActivity = new Intent(activity, QrAddNotePopUpActivity.class);
            startAddNoteActivity.putExtra(getString(R.string.qr_value), qrValue);
            startAddNoteActivity.putExtra(getString(R.string.event_id), eventId);
            startActivityForResult(startAddNoteActivity, 1);
        }

    }

    /**
     * Does nothing before the decoder exists. Otherwise it restarts the camera, clears old points
     * and allows the next popup, so the fragment resuming after the popup re-enables scanning.
     */
    private void rescan() {
        if (qrCodeReaderView != null && pointsOverlayView != null) {
            qrCodeReaderView.startCamera();
            pointsOverlayView.clearPoints();
            isQrReaderShown = false;
        }
    }

    private void stopScan() {
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

}
