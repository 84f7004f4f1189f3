/*
 * Loads the intent's URL in a WebView that allows JavaScript and autoplay, and passes the
 * activity's pause and resume on to the view.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilatec.android.adbookfair.R;

/**
 * Plays the video page of the "url" extra (the event's promo video, a configured video) in a web
 * view.
 */
public class PlayVideoActivity extends TrackedActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_play_video);
        webView = (WebView) findViewById(R.id.play_video_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With the gesture requirement off, media can start playing without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing the lifecycle on lets the WebView pause what it can while the activity is in the
        // background.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
