/*
 * Copies the serialized report list from the intent into an ArrayList for the adapter and shows
 * all the reports in one list. It then jumps to the tapped index and uses that report's name as
 * the title.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ReportDetailsAdapter;
import com.brilatec.android.adbookfair.data.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports of a materials item ("report") in detail (ReportDetailsAdapter: image, description,
 * download), scrolled to the one that was tapped ("position").
 */
public class ReportDetailsActivity extends TrackedActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_simple_list);
        String eventId = getIntent().getStringExtra(getString(R.string.event_id));
        List<Report> reports = (List<Report>) getIntent().getSerializableExtra("report");
        // A missing extra becomes an empty list, so the adapter is never handed null.
        ArrayList<Report> reportList = reports == null ? new ArrayList<Report>() : new ArrayList<>(reports);
        // Without the extra, the list opens at the first report.
        int position = getIntent().getIntExtra("position", 0);

        final ListView listView = (ListView) findViewById(R.id.screen_simple_list);
        listView.setAdapter(new ReportDetailsAdapter(this, R.layout.screen_report_details_row, eventId, reportList));
        // An index past the end skips both the title and the scroll; for example, position 3 with
        // three reports keeps the default title at the top of the list.
        if (position < reportList.size()) {
            setTitle(reportList.get(position).getName());
            listView.setSelection(position);
        }
    }
}
