/*
 * Shows one highlight handed over in the launching intent. onCreate reads the serialized Highlight
 * and the event id, titles the action bar, and builds the image options and screen density that
 * init() then uses to fill the image pager, page indicator, texts and sponsor logo. Tapping the
 * logo opens ExhibitorDetailsActivity for the highlight's broughtBy id within the same event. On
 * KitKat and later, params is applied to the scroll view once init() has found it, and again after
 * each configuration change.
 */
package com.brilatec.android.adbookfair.highlights;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.KitkatStatusBarActivity;
import com.brilatec.android.adbookfair.data.Highlight;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

public class HighlightDetailsActivity extends KitkatStatusBarActivity {
    private ImageLoader imageLoader;
    /**
     * Options for the sponsor logo: rounded corners, a rounded placeholder while loading, and no
     * scaling of the decoded bitmap.
     */
    private DisplayImageOptions roundesOptions;
    private Highlight highlight;
    /**
     * Display density, used to turn dp sizes into pixels for the indicator.
     */
    private float density;
    private ScrollView parent;
    private String eventId;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // parent is only assigned in init(), which onCreate runs first, so it is set by the
            // time a configuration change arrives.
            parent.setLayoutParams(params);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlight_details_activity);
        // "highlight" is the key HighlightsActivity uses when it puts the tapped item into the
        // intent.
        highlight = (Highlight) getIntent().getExtras().getSerializable("highlight");
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(highlight.getName());

        imageLoader = ImageLoader.getInstance();
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.NONE)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        density = getResources().getDisplayMetrics().density;

        // Must run after imageLoader, roundesOptions and density are set, since init() reads all
        // three, and before the params call below, which needs parent.
        init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }

    }

    private void init() {
        parent = (ScrollView) findViewById(R.id.parent);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        TextView title = (TextView) findViewById(R.id.title);
        TextView description = (TextView) findViewById(R.id.description);
        TextView broughtBy = (TextView) findViewById(R.id.brought_by);
        ImageView broughtByImage = (ImageView) findViewById(R.id.brought_by_image);

        pager.setAdapter(new HighlightDetailsImageAdapter(this, highlight.getImages()));
        indicator.setViewPager(pager);
        // Radius is 3 dp in pixels, e.g. 6 px at density 2.0.
        indicator.setRadius(3 * density);
        title.setText(highlight.getName());
        description.setText(highlight.getDescription());
        // With no logo URL, both the caption and the image are hidden, though the click listener
        // below may still be attached to the hidden image.
        if (UtilFunctions.stringIsNotEmpty(highlight.getBroughtByLogo())) {
            imageLoader.displayImage(highlight.getBroughtByLogo(), broughtByImage, roundesOptions);
        } else {
            broughtBy.setVisibility(View.GONE);
            broughtByImage.setVisibility(View.GONE);
        }
        // Only an exhibitor id makes the logo clickable; a logo without one is shown but ignores
        // taps.
        if (UtilFunctions.stringIsNotEmpty(highlight.getBroughtBy())) {
            broughtByImage.setOnClickListener(view -> {
                Intent intent = new Intent(HighlightDetailsActivity.this, ExhibitorDetailsActivity.class);
                // Forwards the event id received from the caller so the exhibitor screen opens in
                // the same event.
                intent.putExtra(getString(R.string.event_id), eventId);
                intent.putExtra("exhibitor-id", highlight.getBroughtBy());
                startActivity(intent);
            });
        }


    }

}
