/*
 * Renders one header row per PartnerLevel, with its upper-cased name and its colour on the label
 * background and the divider line. Under each header it nests a PartnersAdapter for the partners
 * that levelPartners maps to that level's id. getCount reads the items field, so after setItems
 * the row count follows the new list. Neither setter redraws the list, so the new data only shows
 * up on the next bind.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.widget.LinearListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PartnerLevelsAdapter extends ArrayAdapter<PartnerLevel> {
    private LayoutInflater mInflater;
    private Context context;
    private PartnersAdapter adapter;
    private ArrayList<PartnerLevel> items;
    private LinkedHashMap<String, ArrayList<Partner>> levelPartners;
    private String eventId;
    private String eventHashTag;

    public void setItems(ArrayList<PartnerLevel> items) {
        this.items = items;
    }

    public PartnerLevelsAdapter(Context context, int textViewResourceId, ArrayList<PartnerLevel> items, LinkedHashMap<String, ArrayList<Partner>> levelPartners, String eventId, String eventHashTag) {
        super(context, textViewResourceId, items);
        this.eventId=eventId;
        this.eventHashTag=eventHashTag;
        this.levelPartners = levelPartners;
        this.context = context;
        this.items = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setLevelSponsors(LinkedHashMap<String, ArrayList<Partner>> levelPartners) {
        this.levelPartners = levelPartners;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sponsors_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            holder.line = convertView.findViewById(R.id.line);
            holder.sponsorsLayout = (LinearListView) convertView.findViewById(R.id.sponsors_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PartnerLevel level = items.get(position);
        // An invalid level skips all binding and returns the row as it was inflated or recycled.
        if(!level.isValid()){
            return convertView;
        }
        // The label's background must be a GradientDrawable for the cast on the next line. The
        // colour string must be one Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        holder.text.setText(level.getName().toUpperCase());
        ((GradientDrawable) holder.text.getBackground()).setColor(Color.parseColor(level.getColor()));
        holder.line.setBackgroundColor(Color.parseColor(level.getColor()));
        // The partner lists are keyed by level id, and sponsors.size() on the next line requires
        // every valid level to have an entry.
        ArrayList<Partner> sponsors = levelPartners.get(level.getId());
        // A new PartnersAdapter is built on every bind, and the field keeps only the latest. Half
        // the partner count is passed as the row count. For 5 partners that is 5 / 2 = 2, and the
        // child adds a row for the odd one, giving 3.
        adapter = new PartnersAdapter(context, 0, sponsors, (sponsors.size()) / 2, eventId, eventHashTag, level);
        holder.sponsorsLayout.setAdapter(adapter);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        View line;
        LinearListView sponsorsLayout;
    }

    @Override
    public int getCount() {
        // The count comes from the field, so it follows whatever list setItems last stored.
        return items.size();
    }
}
