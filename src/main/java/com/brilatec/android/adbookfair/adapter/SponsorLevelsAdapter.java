/*
 * Draws one row per sponsor level: an uppercase name on a coloured badge and a line in that
 * colour. Under them, a nested list shows the level's sponsors two per row. The sponsors come from
 * a map keyed by level id, and a fresh SponsorsAdapter is built on each bind.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.widget.LinearListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SponsorLevelsAdapter extends ArrayAdapter<LevelV2> {

	Context context;
	private LayoutInflater mInflater;
	private ArrayList<LevelV2> items;
	LinkedHashMap<String, ArrayList<SponsorV2>> levelSponsors;
	String eventId;
	String eventHashtag;
	SponsorsAdapter adapter;

	/**
	 * objects and the level map must agree: each level's id needs an entry in levels, or getView
	 * fails.
	 */
	public SponsorLevelsAdapter(Context context, int textViewResourceId, ArrayList<LevelV2> objects, LinkedHashMap<String, ArrayList<SponsorV2>> levels, String eventId2, String hashtag) {
		super(context, textViewResourceId, objects);
		this.eventId = eventId2;
		eventHashtag = hashtag;
		levelSponsors = levels;
		this.context = context;
		items = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both setters only replace fields; the caller must notify the adapter for rows to change.
	 */
	public void setItems(ArrayList<LevelV2> objects) {
		items = objects;
	}

	public void setLevelSponsors(LinkedHashMap<String, ArrayList<SponsorV2>> s) {
		levelSponsors = s;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row;
		if (convertView == null) {
			holder = new ViewHolder();
			row = mInflater.inflate(R.layout.sponsors_list_header, parent, false);
			holder.text = (TextView) row.findViewById(R.id.text1);
			holder.line = row.findViewById(R.id.line);
			holder.sponsorsLayout = (LinearListView) row.findViewById(R.id.sponsors_layout);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			row = convertView;
		}

		final LevelV2 level = items.get(position);
		holder.text.setText(level.getName().toUpperCase());
		((GradientDrawable) holder.text.getBackground()).setColor(Color.parseColor(level.getColor()));
		holder.line.setBackgroundColor(Color.parseColor(level.getColor()));
		ArrayList<SponsorV2> sponsors = levelSponsors.get(level.getId());
		Log.e("sponsorsSize", "" + levelSponsors.get(level.getId()).size());
		// Half the count is passed as the row count; SponsorsAdapter adds one row for an odd
		// count, so 5 sponsors give 2, then 3 rows.
		adapter = new SponsorsAdapter(context, 0, sponsors, sponsors.size() / 2, eventId, eventHashtag, level);
		holder.sponsorsLayout.setAdapter(adapter);
		return row;
	}

	@Override
	public int getCount() {
		// Reads the field set by setItems, not the base adapter's list.
		return items.size();
	}

	static class ViewHolder {
		TextView text;
		LinearListView sponsorsLayout;
		View line;
	}
}
