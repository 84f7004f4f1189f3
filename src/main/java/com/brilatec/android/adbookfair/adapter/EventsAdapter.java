/*
 * Lists events as rows showing a cover image, start day and month, name and location. When the
 * last row is bound, it pages in more events from GetEventsService. The paging state lives in the
 * adapter: page starts at 2, isRunning allows one request at a time, and more turns false after an
 * empty or null page. New events are appended to the same list the adapter wraps, and
 * notifyDataSetChanged redraws the list; its new last row then triggers the next page.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsAdapter extends ArrayAdapter<EventApiV2> {

	protected LayoutInflater inflater;
	protected Context context;
	protected ArrayList<EventApiV2> events;
	protected String userID;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions roundesOptions;
	/**
	 * page starts at 2, so the first request this adapter sends asks for page 2; it grows by one
	 * only after a non-empty result.
	 */
	int max = 10, page = 2;
	/**
	 * Holds the holder of the row bound most recently; the paging callback reads this field when
	 * its result arrives.
	 */
	protected ViewHolder holder;
	/**
	 * Cleared once a page comes back empty or null and never set true again, which stops any
	 * further loading for this adapter.
	 */
	boolean more = true;
	/**
	 * Keeps a second request from starting while one is pending; it is reset in the callback
	 * whatever the result.
	 */
	boolean isRunning = false;

	/**
	 * An empty userID turns paging off; userID must not be null, since getView calls equals on it.
	 */
	public EventsAdapter(Context context,ArrayList<EventApiV2> events, String userID) {
		super(context, 0, events);
		this.userID = userID;
		this.context = context;
		this.events = events;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		// Both images use these options: corners rounded by the padding_2 dimension, memory and
		// disk caching, exact stretching and RGB_565 bitmaps.
		roundesOptions =new DisplayImageOptions
				.Builder()
				.displayer (new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_2))) //rounded corners
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.rounded_background)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		EventApiV2 event = events.get(pos);

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// inflate UI from XML file
			convertView = inflater.inflate(R.layout.row, parent, false);
			holder = new ViewHolder();
			// get all UI view
			holder.event_image_bk= (ImageView)convertView.findViewById(R.id.event_image_bk);
			holder.eventName = (TextView) convertView.findViewById(R.id.event_name);
			holder.eventDate = (TextView) convertView.findViewById(R.id.event_date);
			holder.eventLocation = (TextView) convertView.findViewById(R.id.event_location);
			holder.logo = (ImageView) convertView.findViewById(R.id.event_image);
			holder.timeIcon = (TextView) convertView.findViewById(R.id.time_icon);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.progressBar1);
			if (Build.VERSION.SDK_INT >= 19) {
				holder.progressBar.getIndeterminateDrawable().setColorFilter(new
						LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
			} else {
				holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1),
						PorterDuff.Mode.MULTIPLY);
			}
			// set tag for holder
			convertView.setTag(holder);
		} else {
			// if holder created, get tag from view
			holder = (ViewHolder) convertView.getTag();
		}


		// The same large cover goes into both the foreground and background images; getCover must
		// not return null.
		imageLoader.displayImage(event.getCover().getLarge(), holder.logo, roundesOptions);
		imageLoader.displayImage(event.getCover().getLarge(), holder.event_image_bk, roundesOptions);

		try {
			Date startTime = event.getStartDate();
			// The day of month goes to eventDate and the short month name to timeIcon. For a start
			// on 5 March in an English locale the row shows 05 and Mar; any exception here is
			// swallowed and leaves the texts unchanged.
			String month = new SimpleDateFormat("dd").format(startTime.getTime());
			String date = new SimpleDateFormat("MMM").format(startTime.getTime());
			holder.timeIcon.setText(date);
			holder.eventDate.setText(month);
		}catch(Exception ex) {

		}

		holder.eventName.setText(event.getName());
		holder.eventLocation.setText(event.getLocation());
		// reaching the last row loads the next page
		if(pos == getCount() - 1) {
			// With an empty user id, or after an empty page, the last row only hides its spinner.
			if(userID.equals("") || !more) {
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				if(!isRunning) {
					isRunning = true;
					final GetEventsService eventsService = new GetEventsService(context,userID, page);
					eventsService.setTaskCallbackListener(new TaskCallBack() {
						@Override
						public void TaskCallBack(boolean result) {
							holder.progressBar.setVisibility(View.GONE);
							isRunning = false;
							// A failed request leaves more and page unchanged, so binding the last
							// row again retries the same page.
							if (result) {
								ArrayList<EventApiV2> newItems = eventsService.getEventsResult();
								if(newItems == null || newItems.size() <= 0) {
									more = false;
								} else {
									// Appends to the backing list in place. Example: after pages 2
									// and 3 succeed, the next request asks for page 4.
									events.addAll(newItems);
									page++;
									notifyDataSetChanged();
								}
							}
						}
					});
					eventsService.execute();
				}
			}
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}


		return convertView;
	}

	static class ViewHolder {
		ImageView logo, event_image_bk;
		TextView eventName, eventDate, eventLocation, timeIcon;
		ProgressBar progressBar;
	}


}
