/*
 * Shows a list of Integer quantities as single text rows, inflating ticket_quantity_item and
 * reusing a recycled row through a ViewHolder stored as its tag.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;

import java.util.ArrayList;

public class TicketQuantityListAdapter extends ArrayAdapter<Integer> {

    LayoutInflater mInflater;
    ArrayList<Integer> data;

    public TicketQuantityListAdapter(Context context, ArrayList<Integer> data) {
        // Resource 0 is passed because getView inflates its own layout instead of relying on the
        // superclass's resource.
        super(context, 0, data);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            view = mInflater.inflate(R.layout.ticket_quantity_item, null);

            viewHolder.quantity = (TextView) view.findViewById(R.id.quantity_item);

            view.setTag(viewHolder);

        } else {

            view = convertView;

            viewHolder = (ViewHolder) view.getTag();

        }

        // Appending an empty string turns the number into text; passing the int alone would pick
        // the setText overload that takes a string resource id.
        viewHolder.quantity.setText(data.get(position) + "");

        return view;
    }

    static class ViewHolder {
        TextView quantity;
    }
}
