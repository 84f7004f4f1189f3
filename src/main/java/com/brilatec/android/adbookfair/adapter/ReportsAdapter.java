/*
 * Shows reports in a RecyclerView, each row with its name and a rounded image. Tapping a row logs
 * a material_details event with the report's name, then starts ReportDetailsActivity. The intent
 * carries the event id, the whole report list and the tapped position, so the details screen
 * receives every report along with the one that was tapped. The click handler is attached once,
 * when each holder is built, and reads the row's position only at the moment of the click.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ReportDetailsActivity;
import com.brilatec.android.adbookfair.data.Report;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {

    private Context context;
    private List<Report> reportList;
    private ImageLoader imageLoader;
    private DisplayImageOptions roundOptions;
    private String eventId;

    public ReportsAdapter(Context context, String eventId, List<Report> reportList) {
        this.context = context;
        this.eventId = eventId;
        this.reportList = reportList;
        imageLoader = ImageLoader.getInstance();
        // Images are stretched to fill the image view exactly and given corners rounded by
        // padding_2. They are cached in memory and on disk, with a placeholder shown while they
        // load.
        roundOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params,
        // and leaves adding the row to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Report report = reportList.get(position);
        holder.name.setText(report.getName());
        imageLoader.displayImage(report.getImage(), holder.image, roundOptions);
    }

    @Override
    public int getItemCount() {
        return reportList.size();
    }


    /**
     * Any failure while building or sending the tracking event is ignored, so the details screen
     * still opens.
     */
    private void trackReport(Report report) {
        try {
            Map<String, String> objectMap = new HashMap<>();
            objectMap.put("material", report.getName());
            TrackingUtils.trackEvent(context.getString(R.string.material_details), objectMap);
        } catch (Exception e) {

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView image;

        public ViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.report_name);
            image = (ImageView) itemView.findViewById(R.id.report_image);
            // The listener is attached once per holder, not in onBindViewHolder.
            // getAdapterPosition is read when the click happens, so a recycled holder opens the
            // item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackReport(reportList.get(getAdapterPosition()));
                    Intent intent = new Intent(context, ReportDetailsActivity.class);
                    intent.putExtra(context.getString(R.string.event_id), eventId);
                    // The list is cast to Serializable to fit into the extra, so the list object
                    // passed in must be serializable at runtime, such as an ArrayList, or this
                    // cast throws.
                    intent.putExtra("report", (Serializable) reportList);
                    intent.putExtra("position", getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }
    }
}
