/*
 * Turns the menu item's configured value into a feed URL and fetches it with OkHttp off the main
 * thread. It then parses the XML and, through the Observer callback, fills the list. Network and
 * parser results arrive on OkHttp's worker thread, so each view change is posted back with
 * runOnUiThread. The loader appears when the fetch starts and is hidden on a network failure or
 * when the parser reports. If the intent has no item, or the value is not a plain JSON value,
 * nothing is fetched and the list stays empty.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.RSSFeedsAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.rssparser.Article;
import com.brilatec.android.adbookfair.rssparser.XMLParser;
import com.google.gson.JsonElement;

import org.parceler.Parcels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Menu or card item rss_feed: downloads the feed at the item's value (an RSS URL), parses it with
 * XMLParser and lists the articles (RSSFeedsAdapter, which opens an article in WebViewActivity).
 */
public class RSSfeedActivity extends TrackedActivity implements Observer {

    private static final String TAG = "RSSfeedActivity";

    private RecyclerView recyclerView;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recycler_list);
        recyclerView = (RecyclerView) findViewById(R.id.screen_recycler);
        loader = (ProgressBar) findViewById(R.id.screen_recycler_loader);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The item arrives wrapped by Parceler; without it there is nothing to load.
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        if (menuItem == null) {
            return;
        }
        setTitle(menuItem.getName());
        JsonElement value = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem.getValueId());
        // Only a primitive JSON value is read as the URL; a missing, object or array value leaves
        // the screen blank with no message.
        if (value == null || !value.isJsonPrimitive()) {
            return;
        }
        if (isNetworkAvailable()) {
            loadFeed(value.getAsString());
        } else {
            noInternetMessage();
        }
    }

    private void loadFeed(String url) {
        loader.setVisibility(View.VISIBLE);
        // enqueue runs the call asynchronously, so onCreate returns before any data arrives.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "feed not loaded", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response without a body is handed to the parser as empty text rather than
                // ending here.
                String xml = response.body() != null ? response.body().string() : "";
                XMLParser parser = new XMLParser();
                // The parser reports its result through update(), still on OkHttp's callback
                // thread.
                parser.addObserver(RSSfeedActivity.this);
                parser.parseXML(xml);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                // The loader is hidden first, but no adapter is set once the activity is
                // finishing.
                if (isFinishing()) {
                    return;
                }
                // The cast relies on XMLParser notifying with an ArrayList of Article.
                recyclerView.setAdapter(new RSSFeedsAdapter((ArrayList<Article>) data,
                        R.layout.screen_rss_row, RSSfeedActivity.this));
            }
        });
    }
}
