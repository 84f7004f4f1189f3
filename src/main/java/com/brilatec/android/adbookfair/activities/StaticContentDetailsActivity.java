/*
 * Shows a single title and description received as "title" and "description" extras, and also uses
 * the title in the action bar. On KitKat and later, the inherited params are applied to the scroll
 * view on create and on configuration change.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;

public class StaticContentDetailsActivity extends KitkatStatusBarActivity {
    private ScrollView parent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_content_details);

        // Expects the extras bundle to be present, as StaticContentActivity supplies both keys
        // when it launches this screen.
        String title = getIntent().getExtras().getString("title");
        String description = getIntent().getExtras().getString("description");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        parent = (ScrollView) findViewById(R.id.parent);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        TextView descriptionTextView = (TextView) findViewById(R.id.description);

        titleTextView.setText(title);
        descriptionTextView.setText(description);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }
}
