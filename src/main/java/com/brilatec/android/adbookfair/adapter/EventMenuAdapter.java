/*
 * Shows an event's menu entries as list rows, each with an icon-font glyph, a name, a counter and
 * a separator, and passes row taps to a listener. getView inflates a row and its ViewHolder once,
 * then rebinds recycled rows from the tag. The listener can be set before or after rows exist,
 * because each tap reads the current field.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;

import java.util.List;

public class EventMenuAdapter extends ArrayAdapter<MenuItem> {

	private Context context;
	private List<MenuItem> items;
	private final LayoutInflater inflater;
	private final Typeface newFont;
	private OnItemClickListener onItemClickListener;

	/**
	 * The icon font is loaded once here and shared by every row.
	 */
	public EventMenuAdapter(Context context, int resource,List<MenuItem> items) {
		super(context, resource, items);

		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		newFont = Typeface.createFromAsset(context.getAssets(),
				"Brilatec-Icons.ttf");
	}

	class ViewHolder {
		TextView menuIcon;
		TextView menuText;
		TextView menuCounter;
		View separator;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View rowView = convertView;
		final MenuItem menu = items.get(position);

		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.event_menu_item_list, null);
			holder.menuIcon = rowView
					.findViewById(R.id.event_menu_item_icon);
			holder.menuText = rowView
					.findViewById(R.id.event_menu_item_text);
			holder.menuCounter = rowView
					.findViewById(R.id.event_menu_item_counter);
			holder.separator = rowView.findViewById(R.id.separator);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		if (menu != null) {

			// Only the last row hides its separator; other rows turn it back on, because a
			// recycled row may have been last.
			if (position == items.size() - 1) {
				holder.separator.setVisibility(View.GONE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
			}
			holder.menuIcon.setTypeface(newFont);
			holder.menuIcon.setText(menu.getIcon());
			holder.menuText.setText(menu.getName());
			holder.menuCounter.setText(String.valueOf(menu.getCounter()));
			// The counter is shown only when it is positive, e.g. 3 shows "3" and 0 hides it.
			holder.menuCounter.setVisibility(menu.getCounter() > 0 ? View.VISIBLE : View.GONE);

			// The click listener is replaced on each bind so it captures this position's item; a
			// tap does nothing while no listener is set.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClickListener(menu);
					}
				}
			});
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(MenuItem item);
	}

}
