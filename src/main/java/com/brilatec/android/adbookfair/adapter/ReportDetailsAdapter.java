/*
 * Backs a list of report cards, each showing an image, a name, a description and a download link.
 * Tapping download records the action twice: first as a TrackingUtils event with the report name
 * and the logged-in user's id and name, then as a Mixpanel "Link Opened" event. It then opens the
 * report's link with a browsable VIEW intent. Tapping anywhere else on the card passes the card's
 * position to the optional center-lock listener. The logged-in user is read once, when the adapter
 * is built.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Report;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportDetailsAdapter extends ArrayAdapter<Report> {


    /**
     * Layout for each row. Its root must be a CardView, because getView casts the inflated view to
     * one.
     */
    private int resource;
    private CenterLockHorizontalScrollviewListener centerLockHorizontalScrollviewListener;
    private ArrayList<Report> reportList;
    private ImageLoader imageLoader;
    private Context context;
    private DisplayImageOptions roundOptions;
    private String eventId;
    /**
     * Read once in the constructor. If it is null, the tracking call inside the try fails silently
     * and the link still opens.
     */
    User loggedin;

    public ReportDetailsAdapter(Activity activity, int resource, String eventId, ArrayList<Report> reportList) {
        super(activity, resource, reportList);
        loggedin = ((BrilatecApplication)activity.getApplication()).getLoggedInUser();
        this.context = activity;
        this.eventId = eventId;
        this.resource = resource;
        this.reportList = reportList;
        imageLoader = ImageLoader.getInstance();
        // The image corners are rounded by padding_2. A placeholder shows while an image loads,
        // and images are cached in memory and on disk. RGB_565 uses two bytes per pixel instead of
        // four, because it has no alpha channel.
        roundOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(activity.getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * getCount and getItem both read reportList directly, so the count and the items come from the
     * same list that getView indexes.
     */
    @Override
    public int getCount() {
        return reportList.size();
    }

    @Override
    public Report getItem(int i) {
        return reportList.get(i);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardView rowView;
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Its holder travels with the
        // view as its tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            rowView = (CardView) View.inflate(context, resource, null);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = (CardView) convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }
        final Report report = reportList.get(position);
        imageLoader.displayImage(report.getImage(), viewHolder.image, roundOptions);
        viewHolder.name.setText(report.getName());
        viewHolder.description.setText(report.getDescription());
        // Both click listeners are set again on every bind. Each one captures the report and
        // position of the current bind, so a recycled row always acts on the item it now shows.
        viewHolder.downloadReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking errors are swallowed so that they never stop the link from opening.
                try {
                    Map<String, String> objectMap = new HashMap<>();
                    objectMap.put("material", report.getName());
                    objectMap.put("userId", loggedin.getId());
                    objectMap.put("userName", loggedin.getUserName());
                    TrackingUtils.trackEvent(context.getString(R.string.download_material), objectMap);
                } catch (Exception e) {

                }

                mixPanelTracking(eventId,"Materials",report.getName(),report.getLink());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The raw link goes through UtilFunctions.createValidURl before it is parsed into
                // the intent's URI.
                intent.setData(Uri.parse(UtilFunctions.createValidURl(report.getLink())));
                context.startActivity(intent);


            }
        });
        
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (centerLockHorizontalScrollviewListener != null)
                    centerLockHorizontalScrollviewListener.onCenterLockHorizontalScrollviewListener(position);
            }
        });
        return rowView;
    }


    /**
     * Sends one "Link Opened" event carrying the event id, a type, a name and a link. A new
     * MixpanelUtil is made on each call. A failure while building or sending the event is printed
     * and not thrown.
     */
    private void mixPanelTracking(String eventId,String type,String name,String link) {
        MixpanelUtil mMixpanel = new MixpanelUtil(context);
        try {
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Type", type);
            props.put("Name", name);
            props.put("Link", link);
            mMixpanel.trackEvent("Link Opened", props);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Holds the card's views after one lookup per inflated row.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView description;
        private TextView downloadReport;

        public ViewHolder(View view) {
            this.image = (ImageView) view.findViewById(R.id.report_details_item_image);
            this.name = (TextView) view.findViewById(R.id.report_details_item_name);
            this.downloadReport = (TextView)view.findViewById(R.id.report_details_item_download);
            this.description= (TextView) view.findViewById(R.id.report_details_item_description);

        }
    }


    public void setCenterLockHorizontalScrollviewListener(CenterLockHorizontalScrollviewListener centerLockHorizontalScrollviewListener) {
        this.centerLockHorizontalScrollviewListener = centerLockHorizontalScrollviewListener;
    }

    /**
     * Receives the position of the card that was tapped outside its download link.
     */
    public interface CenterLockHorizontalScrollviewListener {
        void onCenterLockHorizontalScrollviewListener(int position);
    }
}
