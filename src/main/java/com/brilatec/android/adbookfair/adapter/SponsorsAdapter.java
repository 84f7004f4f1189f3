/*
 * Lays out a level's sponsors two per row. Each row shows the sponsors at indexes 2·position and
 * 2·position+1. An odd count leaves the last row with one sponsor and the second slot hidden.
 * Tapping either slot opens that sponsor's details, with the event, the level's name and colour,
 * and the hashtag passed along.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SponsorsAdapter extends ArrayAdapter<SponsorV2> {

	Context context;
	private LayoutInflater mInflater;
	private ArrayList<SponsorV2> items;
	String eventId;
	String eventHashtag;
	LevelV2 level;
	/**
	 * Row count: half the sponsor count as given by the caller, rounded up in the constructor when
	 * the count is odd.
	 */
	int size;
	/**
	 * 1 when the sponsor count is odd; getView uses it to find the last row with one sponsor.
	 */
	int mod = 0;
	boolean more = true;
	boolean isRunning = false;
	int page = 1;
	DisplayImageOptions roundesOptions;
	ImageLoader imageLoader;

	public SponsorsAdapter(Context context, int textViewResourceId, ArrayList<SponsorV2> objects, int size, String eventId, String hash, LevelV2 level) {
		super(context, textViewResourceId, objects);
		eventHashtag = hash;
		this.eventId = eventId;
		this.context = context;
		this.level = level;
		this.size = size;
		
		imageLoader = ImageLoader.getInstance();
		// Logos get small rounded corners sized by a dimension resource, with a rounded
		// placeholder while loading.
		roundesOptions =  new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_2))).cacheInMemory(true)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.rounded_background).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		items = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With 5 sponsors and a size of 2 passed in, mod is 1 and size becomes 3.
		mod = items.size() % 2;
		// an odd count needs one extra row for the last sponsor
		if (mod > 0)
			this.size++;
	}

	static class ViewHolder {
		TextView sponsorName, sponsorName2;
		ImageView sponsorImage, sponsorImage2;
		LinearLayout sp1, sp2, root;
		ProgressBar progressBar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("inside", " inside get view");

		ViewHolder holder = null;
		final SponsorV2 sponsor;
		SponsorV2 secondSponsor = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sponsors_adapter_layout, null);
			holder = new ViewHolder();

			holder.sponsorName = (TextView) convertView.findViewById(R.id.sponsor_name);
			holder.sponsorImage = (ImageView) convertView.findViewById(R.id.sponsor_image);
			holder.sponsorName2 = (TextView) convertView.findViewById(R.id.sponsor_name2);
			holder.sponsorImage2 = (ImageView) convertView.findViewById(R.id.sponsor_image2);
			holder.sp1 = (LinearLayout) convertView.findViewById(R.id.sp1);
			holder.sp2 = (LinearLayout) convertView.findViewById(R.id.sp2);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			// On KitKat and above, the lighting filter multiplies by black and adds the theme
			// colour, so the spinner's RGB becomes the theme colour. Older versions multiply the
			// drawable by the theme colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				holder.progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));

			} else {
				holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);

			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may have hidden its second slot, so it is shown again before the row is
		// bound.
		holder.sp2.setVisibility(View.VISIBLE);

		// Row position maps to the pair's first sponsor; row 2 starts at index 4.
		sponsor = items.get(position * 2);
		// The name text is set only when the name is non-empty.
		if (UtilFunctions.stringIsNotEmpty(sponsor.getName()))
			holder.sponsorName.setText(sponsor.getName());
        imageLoader.displayImage(sponsor.getLogoUrl(), holder.sponsorImage, roundesOptions);
        // Only the last row of an odd count has one sponsor. With 5 sponsors, row 2 shows index 4
        // and hides the second slot.
        if (mod == 1 && position == size - 1) {
			holder.sp2.setVisibility(View.GONE);
		} else {
			secondSponsor = items.get((position * 2) + 1);

			if (UtilFunctions.stringIsNotEmpty(secondSponsor.getName()))
				holder.sponsorName2.setText(secondSponsor.getName());
            imageLoader.displayImage(secondSponsor.getLogoUrl(), holder.sponsorImage2, roundesOptions);

        }

		holder.sp1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("inside", " inside onclick of sp1");
				Intent intent = new Intent(context, SponsorDetailsActivity.class);
				intent.putExtra(context.getString(R.string.event_id), eventId);
				intent.putExtra("level_name", level.getName());
				intent.putExtra("level_color", level.getColor());
				intent.putExtra(context.getString(R.string.const_sponsors), sponsor.getId());
				intent.putExtra("hash_tag", eventHashtag);
				context.startActivity(intent);

			}
		});

		// The second sponsor is null for a half-filled row; its slot is then hidden, so this
		// listener is not reached by a tap.
		final SponsorV2 sponsor2 = secondSponsor;
		holder.sp2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SponsorDetailsActivity.class);
				Log.d("inside", " inside onclick of sp2");
				intent.putExtra(context.getString(R.string.event_id), eventId);
				intent.putExtra("level_name", level.getName());
				intent.putExtra("level_color", level.getColor());
				intent.putExtra(context.getString(R.string.const_sponsors), sponsor2.getId());
				intent.putExtra("hash_tag", eventHashtag);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Returns the rounded-up row count, not the number of sponsors.
	 */
	@Override
	public int getCount() {
		// 2 Sponsors in a row
		return size;
	}

	@Override
	public SponsorV2 getItem(int arg0) {
		return items.get(arg0);
	}
}
