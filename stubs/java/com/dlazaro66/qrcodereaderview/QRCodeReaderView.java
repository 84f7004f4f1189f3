/*
 * Stand-in for the QRCodeReaderView library's camera view. There is no camera here: the text of a
 * decoded code is handed to onCodeDecoded, and while the camera is started and decoding is on the
 * view reports it to its listener, as the real view does for a code seen by the camera.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeReaderView extends FrameLayout {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private boolean cameraStarted;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    /**
     * Both calls are ignored in this stub; the library sets the autofocus interval and picks the
     * back camera.
     */
    public void setAutofocusInterval(long intervalMillis) {
    }

    public void setBackCamera() {
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** A code was decoded with this text; no corner points are known. */
    public void onCodeDecoded(String text) {
        if (cameraStarted && decodingEnabled && listener != null) {
            listener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
