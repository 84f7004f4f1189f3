/*
 * Lists ticket types. Each row shows a status flag (sold out, not started or ended) or, for a
 * ticket on sale, the time left or its end date together with a quantity picker. Tapping the
 * quantity area opens a popup that lists 0 and then min to max. A choice updates selectedTickets
 * (ids with a nonzero quantity) and orderMap (id to quantity), then redraws the list, and getView
 * reads the count back from orderMap. getSelectedTickets and getOrders return these same
 * collections, not copies.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.TicketType;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.DisplayDateTimeFormat;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TicketsListAdapter extends ArrayAdapter<TicketType> {

    private LayoutInflater mInflater;
    /**
     * Icon font loaded from assets in the constructor and applied to each new row's quantity icon.
     */
    Typeface font;
    private ArrayList<TicketType> items;
    private SimpleDateFormat formatterDisplay;
    /**
     * Row colours are resolved once from resources and then reused on every bind.
     */
    private int black;
    private int graySec;
    private int grayDisabled;
    /**
     * Ids of tickets whose chosen quantity is above 0, each present at most once.
     */
    private ArrayList<Integer> selectedTickets;
    /**
     * Ticket id to chosen quantity; an id that is absent means 0.
     */
    private HashMap<Integer, Integer> orderMap;

    public TicketsListAdapter(Context context, int textViewResourceId, ArrayList<TicketType> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
        formatterDisplay = new DisplayDateTimeFormat();
        black = getContext().getResources().getColor(R.color.main_txt_color);
        graySec = getContext().getResources().getColor(R.color.dark_gray);
        grayDisabled = getContext().getResources().getColor(R.color.gray_disabled);
        selectedTickets = new ArrayList<>();
        orderMap = new HashMap<>();

    }

    /**
     * Returns the adapter's own list, so it reflects later picks.
     */
    public ArrayList<Integer> getSelectedTickets() {
        return selectedTickets;
    }

    static class ViewHolder {
        TextView name;
        TextView date;
        TextView description;
        TextView price;
        TextView flag;
        TextView quantityIcon;
        TextView quantity;
        LinearLayout quantityLayout;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A new row inflates the layout and caches its views in the tag; a recycled row reuses
        // them, so every field set below must be set on each branch that needs it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ticket_list_item, null);
            holder.name =  (TextView) convertView.findViewById(R.id.ticket_name);
            holder.date =  (TextView) convertView.findViewById(R.id.ticket_date);
            holder.description =  (TextView) convertView.findViewById(R.id.ticket_description);
            holder.price = (TextView) convertView.findViewById(R.id.ticket_price);
            holder.flag = (TextView) convertView.findViewById(R.id.ticket_flag);
            holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
            holder.quantityIcon = (TextView) convertView.findViewById(R.id.quantity_icon);
            holder.quantityLayout = (LinearLayout) convertView.findViewById(R.id.quantity_layout);
            holder.quantityIcon.setTypeface(font);
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TicketType ticket = items.get(position);
        //set flags
        if (ticket.isSoldOut()) {
            holder.flag.setText(getContext().getResources().getString(R.string.sold_out));
            holder.flag.setBackgroundResource(R.drawable.ticket_soldout_bk);
            holder.flag.setTextColor(Color.parseColor("#ffffff"));
            holder.flag.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.quantityLayout.setVisibility(View.GONE);
        } else if (DateUtils.isAfterNow(ticket.getStartDate())) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.flag.setText(getContext().getResources().getString(R.string.not_started));
            holder.flag.setTextColor(Color.parseColor("#cecece"));
            holder.flag.setBackgroundResource(R.drawable.bg_ended);
            holder.date.setText(getContext().getResources().getString(R.string.starts) + ": " + (formatterDisplay.format(ticket.getStartDate())));
            holder.date.setBackgroundResource(R.color.white);
            holder.quantityLayout.setVisibility(View.GONE);


        } else if (DateUtils.isBeforeNow(ticket.getEndDate())) {
            holder.date.setVisibility(View.GONE);

            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(getContext().getResources().getString(R.string.ended));
            holder.flag.setTextColor(Color.parseColor("#f2f2f2"));
            holder.flag.setBackgroundResource(R.drawable.ticket_ended_bk);
            holder.quantityLayout.setVisibility(View.GONE);

        } else {
            holder.flag.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setBackgroundResource(R.color.white);
            holder.quantityLayout.setVisibility(View.VISIBLE);
            // Milliseconds until the end date, split into whole days and then hours and minutes of
            // the remainder. For example, 5,400,000 ms gives d 0, hrs 1, min 30, so the row shows
            // the remaining time in orange; 90,000,000 ms gives d 1, so the row shows the end date
            // instead.
            long diff = ticket.getEndDate().getTime() - Calendar.getInstance().getTime().getTime();
            long d = diff / (1000 * 60 * 60 * 24);
            long h = diff % (1000 * 60 * 60 * 24);
            long hrs = h / (1000 * 60 * 60);
            long min = (h % (1000 * 60 * 60)) / (1000 * 60);


            if (d == 0)
                holder.date.setText(Html.fromHtml(getContext().getString(R.string.remaining_time) + " <font color='#e35837'>" + hrs + getContext().getString(R.string.hour) + min + getContext().getString(R.string.minute) + "</font>"));
            else {
                holder.date.setText(getContext().getString(R.string.end) + formatterDisplay.format(ticket.getEndDate()));
                holder.date.setTextColor(graySec);
            }



        }

        //set description
        if (!UtilFunctions.stringIsEmpty(ticket.getDescription())) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(Html.fromHtml(ticket.getDescription()));

        } else
            holder.description.setVisibility(View.GONE);

        holder.price.setText(ticket.getPriceFormatted());


        // Runs after the status branch, so these colours replace the date colour set there. A
        // disabled quantity layout ignores taps, so inactive or disabled tickets cannot open the
        // picker.
        if (ticket.isActive() && items.get(position).isEnabled()) {

            holder.name.setTextColor(black);
            holder.price.setTextColor(black);
            holder.quantity.setTextColor(black);
            holder.date.setTextColor(graySec);
            holder.description.setTextColor(graySec);

            holder.quantityLayout.setEnabled(true);

        } else {

            holder.quantityLayout.setEnabled(false);
            holder.quantity.setTextColor(grayDisabled);
            holder.name.setTextColor(grayDisabled);
            holder.price.setTextColor(grayDisabled);
            holder.date.setTextColor(grayDisabled);
            holder.description.setTextColor(grayDisabled);
        }

        if (UtilFunctions.stringIsNotEmpty(ticket.getDiscountText())) {

            // The discount text is shown underlined in orange after the name only for these three
            // promo types. With discount text and any other promo type, this bind sets no name
            // text.
            if (ticket.getPromoType().equalsIgnoreCase("FinalPriceDiscount") || ticket.getPromoType().equalsIgnoreCase("PercentageDiscount") || ticket.getPromoType().equalsIgnoreCase("AmountDiscount")) {

                holder.name.setText(Html.fromHtml(ticket.getName() + "( <u><font color='#e35837'>" + ticket.getDiscountText() + "</font></u> )"));
            }

        } else
            holder.name.setText(ticket.getName());

        // The count is read from orderMap on every bind, so a recycled row shows this ticket's
        // quantity, or 0 when none was chosen.
        Integer chosen = orderMap.get(ticket.getId());
        holder.quantity.setText("" + (chosen != null ? chosen : 0));

        final ViewHolder finalHolder = holder;
        holder.quantityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ArrayList<Integer> dataUpdate = new ArrayList<>();

                // The top of the range is maxPerOrder, lowered to the remaining quantity when that
                // is positive and smaller. For example, max 10 with 3 left and min 1 gives the
                // choices 0, 1, 2, 3; with 0 left the limit stays 10.
                int max = ticket.getMaxPerOrder();
                if(ticket.getRemainingTicketsQuantity() > 0 && ticket.getRemainingTicketsQuantity() < ticket.getMaxPerOrder()){
                    max = ticket.getRemainingTicketsQuantity();
                }
                // 0 always comes first so a selection can be cleared. If min is above max, 0 is
                // the only choice; if min is 0, then 0 appears twice.
                dataUpdate.add(0);
                for (int i = ticket.getMinPerOrder(); i <= max; i++) {
                    dataUpdate.add(i);
                }
                final TicketQuantityListAdapter adapter = new TicketQuantityListAdapter(getContext(), dataUpdate);
                View popupView = mInflater.inflate(R.layout.tickets_quantity_listview, null, false);
                ListView list = (ListView) popupView.findViewById(R.id.list);
                list.setAdapter(adapter);
                final PopupWindow popupWindow = new PopupWindow(getContext());
                popupWindow.setContentView(popupView);
                popupWindow.setWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.width_70));
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // Being focusable with a non-null background lets the popup take input and close
                // when the user taps outside it.
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This position is the index in the popup list, not the ticket row's
                        // position.
                        finalHolder.quantity.setText(""+dataUpdate.get(position));
                        popupWindow.dismiss();
                        if(dataUpdate.get(position)==0){
                            if(selectedTickets .contains(ticket.getId())){
                                // Wrapping the id in an Integer makes this remove by value;
                                // remove(int) would treat the id as an index.
                                selectedTickets.remove(new Integer(ticket.getId()));
                                orderMap.remove(ticket.getId());
                            }
                        } else {
                            if(!selectedTickets .contains(ticket.getId())) {
                                selectedTickets.add(ticket.getId());
                            }
                                // A repeat pick for the same ticket overwrites the earlier
                                // quantity.
                                orderMap.put(ticket.getId() , dataUpdate.get(position));

                        }
                        // Redraws the rows. The shown quantity is rebuilt from orderMap on bind.
                        notifyDataSetChanged();
                    }
                });
                // The popup opens anchored below the tapped quantity area.
                popupWindow.showAsDropDown(finalHolder.quantityLayout);
            }
        });

        return convertView;
    }

    /**
     * Returns the adapter's own map, so changes made through it affect what rows display.
     */
    public HashMap<Integer, Integer> getOrders() {
        return orderMap;
    }
}
