/*
 * Binds TicketType items to list rows and picks one of two layouts from the paid flag given at
 * construction. Paid rows show the buyer's name and email and a "view ticket" link, which opens
 * TicketDetailsActivity with the event id and that ticket. Other rows show the ticket count times
 * the formatted price and have no click action. The flag applies to the whole adapter, so every
 * row in one list uses the same layout.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.TicketDetailsActivity;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketType;

import java.util.ArrayList;

public class OrderTicketsAdapter extends ArrayAdapter<TicketType> {
    private LayoutInflater mInflater;
    ArrayList<TicketType> items;
    boolean paid;
    EventApiV2 event;

    public OrderTicketsAdapter(Context context, int textViewResourceId, ArrayList<TicketType> items, boolean paid, EventApiV2 event) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.event = event;
        this.paid = paid;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // vtype is 0 for a paid order and 1 otherwise, and it is the same for every position.
        final int vtype = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the paid layout is searched for attendee views, so a type 1 holder leaves those
            // fields null; they are only read in the type 0 branch below.
            if (vtype == 0) {
                convertView = mInflater
                        .inflate(R.layout.order_paid_ticket_item, null);
                holder.attendeeEmail = (TextView) convertView.findViewById(R.id.att_email);
                holder.attendeeName = (TextView) convertView.findViewById(R.id.att_name);
            } else {
                convertView = mInflater
                        .inflate(R.layout.order_ticket_item, null);
            }
            // Both layouts supply amount and ticket_name, so these lookups are shared.
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.name = (TextView) convertView.findViewById(R.id.ticket_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TicketType type = items.get(position);
        holder.name.setText(type.getName());
        if (vtype == 1) {
            holder.amount.setText(type.getNoOfTickets() + " X " + type.getPriceFormatted());
            // Removes any listener so tapping an unpaid row's amount does nothing.
            holder.amount.setOnClickListener(null);
        } else {
            holder.attendeeName.setText(type.getBuyerName());
            holder.attendeeEmail.setText(type.getBuyerEmail());
            holder.amount.setText(getContext().getResources().getString(R.string.view_ticket));
            // type is captured as final, so each click opens the ticket this row showed when it
            // was bound.
            holder.amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TicketDetailsActivity.class);
                    intent.putExtra(getContext().getString(R.string.event_id), event.getId());
                    intent.putExtra(getContext().getString(R.string.const_ticket), type);
                    getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView amount;
        TextView attendeeName;
        TextView attendeeEmail;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag covers the whole list, so position is not used.
        if (paid)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types keeps paid and unpaid rows in separate recycle pools, so a reused
        // view always has the holder fields its type reads.
        return 2;
    }
}
