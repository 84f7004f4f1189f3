/*
 * Renders a list of AgendaTrackItem rows in one of four layouts, chosen by the type string passed
 * to the constructor: the track name as text, a single image, an image over a background image, or
 * the type4 layout with only the foreground image. Images load asynchronously through the shared
 * ImageLoader singleton, using one DisplayImageOptions set that shows a placeholder while loading
 * and caches each image in memory and on disc.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.AgendaTrackItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AgendaTracksAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<AgendaTrackItem> tracks;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String type;

	public AgendaTracksAdapter(Context mContext,
			ArrayList<AgendaTrackItem> tracks, String type) {
		this.mContext = mContext;
		this.tracks = tracks;
		this.type = type;
		imageLoader = ImageLoader.getInstance();
		// RGB_565 takes two bytes per pixel instead of four, and considerExifParams makes the
		// loader follow EXIF orientation.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.listviewplaceholder)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		if (tracks != null) {
			return tracks.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;

	}

	@Override
	public long getItemId(int position) {
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no convertView is given; content is bound every time.
		AgendaTrackItem track = tracks.get(position);
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			// type is only set in the constructor, so every row of one adapter uses the same
			// layout, and a recycled convertView always matches the layout its branch expects. A
			// type outside the four strings returns convertView exactly as it was received.
			if (type.equals("text")) {
				convertView = convertView != null ? convertView : layoutInflater.inflate(
						R.layout.item_agenda_tracks_type1, null);
				// In the text layout the id track_imageview belongs to a TextView, whereas in the
				// image layout the same id belongs to an ImageView.
				TextView textView = (TextView) convertView
						.findViewById(R.id.track_imageview);
				textView.setText(track.getName());

			} else if (type.equals("image")) {
				convertView = convertView != null ? convertView : layoutInflater.inflate(
						R.layout.item_agenda_tracks_type2, null);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.track_imageview);
				imageLoader.displayImage(track.getImage(), imageView, options);

			} else if (type.equals("full_images")) {
				convertView = convertView != null ? convertView : layoutInflater.inflate(
						R.layout.item_agenda_tracks_type3, null);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.agenda_image);
				ImageView bgImageView = (ImageView) convertView
						.findViewById(R.id.agenda_bg);
				// The two loads run independently with the same options, so each view shows the
				// placeholder until its own image arrives.
				imageLoader.displayImage(track.getImage(), imageView, options);
				imageLoader.displayImage(track.getBackgroundImage(),
						bgImageView, options);

			} else if (type.equals("image_list")) {
				convertView = convertView != null ? convertView : layoutInflater.inflate(
						R.layout.item_agenda_tracks_type4, null);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.agenda_image);
				ImageView bgImageView = (ImageView) convertView
						.findViewById(R.id.agenda_bg);
				// This layout only has its foreground image loaded.
				imageLoader.displayImage(track.getImage(), imageView, options);
			}

		return convertView;
	}
}
