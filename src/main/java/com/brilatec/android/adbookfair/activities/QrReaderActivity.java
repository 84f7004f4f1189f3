package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.MyQrCodeFragment;
import com.brilatec.android.adbookfair.fragments.QrReaderFragment;
import com.brilatec.android.adbookfair.util.MixpanelUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge screen: my own QR code (MyQrCodeFragment) and the scanner (QrReaderFragment), which
 * offers to save a scanned attendee as a contact. "qr_code_current_item" picks the tab; the
 * scanner is the default. Both fragments read the event id from this intent.
 */
public class QrReaderActivity extends TrackedActivity {

    /**
     * Page indexes. "qr_code_current_item" uses the same values.
     */
    private static final int MY_CODE = 0;
    private static final int SCANNER = 1;

    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_qr_reader);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        final ViewPager viewPager = (ViewPager) findViewById(R.id.qr_reader_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.qr_reader_tabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than MY_CODE gives the scanner.
                return position == MY_CODE ? new MyQrCodeFragment() : new QrReaderFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Together with the next line, this keeps tabs and pages in step both ways.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Opens on the scanner when the extra is missing. ViewPager clamps out-of-range values.
        viewPager.setCurrentItem(getIntent().getIntExtra("qr_code_current_item", SCANNER));
    }

    /**
     * Called by QrReaderFragment for each code it reads.
     */
    public void sendMixPanel(String qrValue) {
        // If a property cannot be added, the error is logged and nothing is tracked.
        try {
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("QR Value", qrValue);
            new MixpanelUtil(this).trackEvent("QR Code Scanned", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
