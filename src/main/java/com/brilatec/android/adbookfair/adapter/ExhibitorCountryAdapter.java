/*
 * Shows a list of strings, each with an arrow icon, and opens a follow-up screen when a row is
 * tapped. The constructor that also takes ids pairs each string with the id at the same index and
 * sends taps to ExhibitorsSubCatActivity. Without ids, taps open EventExhibitorsActivity filtered
 * by the string. The string is sent as a tag when setIstag(true) was called and as a country
 * otherwise.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.ExhibitorsSubCatActivity;

import java.util.ArrayList;

public class ExhibitorCountryAdapter extends ArrayAdapter<String> {


    /**
     * Read at click time, so calling setIstag after rows are bound still changes which extra the
     * next tap sends.
     */
    boolean istag;
    ArrayList<String> ids;
    ArrayList<String> countries;
    Context context;
    String eventId;
    private LayoutInflater mInflater;


    public void setIstag(boolean istag) {
        this.istag = istag;
    }


    /**
     * Leaves ids null, so every tap goes to the exhibitor list.
     */
    public ExhibitorCountryAdapter(Context context, int resource, ArrayList<String> countries,String eventId) {
        super(context, resource, countries);
        this.context = context;
        this.eventId=eventId;
        this.countries = countries;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * ids must line up index by index with countries, since a tap reads ids.get at the row's
     * position; an empty ids list behaves like the constructor without ids.
     */
    public ExhibitorCountryAdapter(Context context, int resource, ArrayList<String> countries,ArrayList<String> ids,String eventId) {
        super(context, resource, countries);
        this.ids=ids;
        this.context = context;
        this.eventId=eventId;
        this.countries = countries;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup container) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.exhibitor_country_item, null);
            holder.arrow=(TextView) convertView.findViewById(R.id.arrow);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String country = countries.get(pos);
        holder.text.setText(country);



        // The icon font is loaded from assets again on every bind.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        holder.arrow.setTypeface(font);

        // with category ids a click opens the sub category, otherwise the filtered exhibitor list
        if (ids!=null&&ids.size()>0){
            // The listener is set on the whole row and replaced at each bind, so a recycled row
            // opens the item at its new position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in=new Intent(context, ExhibitorsSubCatActivity.class);
                    in.putExtra("cat_id",ids.get(pos));
                    context.startActivity(in);
                }
            });
        }else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, EventExhibitorsActivity.class);
                    in.putExtra(context.getString(R.string.event_id), eventId);
                    // The same string is sent under the tag key or the country key depending on
                    // istag, together with the event id.
                    if (istag){
                        in.putExtra("tag", country);
                    }else {
                        in.putExtra("country", country);
                    }
                    context.startActivity(in);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView arrow;

    }

}
