/*
 * Backs a RecyclerView of the user's ticket orders, where a null entry in the list becomes a
 * loading row and every other entry becomes a ticket row. Binding a ticket row writes the ticket
 * count, currency and price, and picks a status label, icon and colour from the order's status
 * string. It also loads the order's event, from the cache when present or else through an
 * asynchronous task, to fill the logo and event name. Clicking a ticket row opens
 * EventOrdersActivity for a result. Colours, the icon font and the image options are built once in
 * the constructor and shared by all rows.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventOrdersActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketOrderApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyTicketsApiV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; 1 is a ticket
     * row and 0 is the loading row.
     */
    private int VIEW_ITEM = 1;
    private int VIEW_PROG = 0;

    private List<TicketOrderApiV2> ticketOrderList;
    private ImageLoader imageLoader;
    private DisplayImageOptions roundesOptions;
    private Activity context;
    private int greenColor;
    private int redColor;
    private int orangeColor;
    private Resources resources;
    private Typeface font;
    /**
     * Request code for startActivityForResult, so the calling activity can tell this result apart
     * when it returns.
     */
    private static final int MY_ORDERS_RESULT_ACTIVITY = 3;


    public MyTicketsApiV2Adapter(Activity context, List<TicketOrderApiV2> ticketOrderList) {
        this.context = context;
        this.ticketOrderList = ticketOrderList;
        this.imageLoader = ImageLoader.getInstance();
        this.resources = context.getResources();

        int padding_2 = resources.getDimensionPixelSize(R.dimen.padding_2);
        // Rounded-corner logo options with a corner radius of padding_2, a placeholder shown while
        // loading, and RGB_565 bitmaps, which use two bytes per pixel instead of four.
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(padding_2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The icon font is set on each row's statusIcon, so the icon strings chosen in
        // onBindViewHolder draw as glyphs.
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        greenColor = resources.getColor(R.color.theme1);
        redColor = resources.getColor(R.color.red);
        orangeColor = resources.getColor(R.color.orange);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Stays null for a view type other than 0 or 1, but getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ticket_row, parent, false);

            vh = new ViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Holder for the loading row; its bar starts hidden here, and binding only tints it.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.load_progress);
            progressBar.setVisibility(View.GONE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView eventName;
        TextView price;
        ImageView logo;
        TextView name;
        TextView statusIcon;
        ProgressBar progressBar;
        TextView status;
        View ticketItem;
        EventApiV2 event;

        public ViewHolder(View v) {
            super(v);
            eventName = (TextView) v.findViewById(R.id.event_name);
            price = (TextView) v.findViewById(R.id.price);
            logo = (ImageView) v.findViewById(R.id.event_image);
            name = (TextView) v.findViewById(R.id.name_tv);
            status = (TextView) v.findViewById(R.id.status);
            statusIcon = (TextView) v.findViewById(R.id.status_icon);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            ticketItem = v.findViewById(R.id.ticket_item);
            statusIcon.setTypeface(font);
            // On API 19 and up, the lighting filter multiplies each pixel's colour by 0 and then
            // adds the theme colour, so every pixel takes the theme colour and keeps its alpha;
            // older versions multiply the drawable by the theme colour instead.
            if (Build.VERSION.SDK_INT >= 19) {

                progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
            } else {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
        }

        /**
         * Called from onBindViewHolder with the order now bound to this row.
         */
        private void loadEvent(TicketOrderApiV2 ticketOrder) {
            // This runs on each bind, so the row fetches the event of the order it now shows.
            GetEventsServiceApiV2 getEventApiV2Service = new GetEventsServiceApiV2(context, ticketOrder
                    .getEventUid());
            getEventApiV2Service.setAddToCache(true);
            // `event` is a field of the holder, so each row keeps its own event.
            event = getEventApiV2Service.getCachedResult();
            // A cache hit fills the logo and name at once, and no task is started.
            if (event != null) {
                imageLoader.displayImage(event.getAvatar().getLarge(), logo, roundesOptions);
                eventName.setText(event.getName());
            } else {
                // On failure or a null result the callback changes nothing, so the logo and name
                // keep what the row showed before.
                getEventApiV2Service.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean status) {
                        if (status) {
                            event = getEventApiV2Service.getEventsResult();
                            if (event != null) {
                                // The result is logged only once it is known to be non-null.
                                Log.e("Event",event.getId());
                                imageLoader.displayImage(event.getAvatar().getLarge(), logo, roundesOptions);
                                eventName.setText(event.getName());
                            }
                        }
                    }
                });
                // Runs only after the callback listener is set, so the result is not missed.
                getEventApiV2Service.execute();
            }

            // Replaced on every bind, so a recycled row never keeps the click handler of its
            // previous order.
            ticketItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing until this row's event has loaded. The id sent is that of
                    // this holder's `event` field.
                    if (event != null) {
                        Intent intent = new Intent(context, EventOrdersActivity.class);
                        intent.putExtra(context.getString(R.string.event_id), event.getId());
                        intent.putExtra("isMyOrders", true);
                        context.startActivityForResult(intent, MY_ORDERS_RESULT_ACTIVITY);
                    }
                }
            });
        }
    }

    /**
     * Ticket rows get their event, price and status here; the loading row only has its bar tinted.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final TicketOrderApiV2 ticketOrder = ticketOrderList.get(position);
            ((ViewHolder)holder).loadEvent(ticketOrder);
            // Only the plural changes. Count 1, currency "USD" and price 10 give "1 ticket - USD
            // 10", and count 3 gives "3 tickets - USD 10".
            if (ticketOrder.getTicketsCount() == 1) {
                ((ViewHolder)holder).price.setText(ticketOrder.getTicketsCount()+" ticket - " + ticketOrder.getCurrency() +" "+ ticketOrder.getPrice());
            } else {
                ((ViewHolder)holder).price.setText(ticketOrder.getTicketsCount() + " tickets - " + ticketOrder.getCurrency() + " " + ticketOrder.getPrice());
            }

            // The status is compared ignoring case. "awaiting_approval" shows an orange warning,
            // "paid" shows a green tick, and any other value shows a red "Not Paid" warning.
            if (ticketOrder.getStatus().equalsIgnoreCase("awaiting_approval")) {
                ((ViewHolder)holder).status.setText("Pending Approval");
                ((ViewHolder)holder).statusIcon.setText(resources.getString(R.string.icon_warning_sign));
                ((ViewHolder)holder).statusIcon.setTextColor(orangeColor);
                ((ViewHolder)holder).status.setTextColor(orangeColor);
            } else if (ticketOrder.getStatus().equalsIgnoreCase("paid")) {
                ((ViewHolder)holder).status.setText("Paid");
                ((ViewHolder)holder).statusIcon.setText(resources.getString(R.string.icon_ok_sign));
                ((ViewHolder)holder).statusIcon.setTextColor(greenColor);
                ((ViewHolder)holder).status.setTextColor(greenColor);
            } else {
                ((ViewHolder)holder).status.setText("Not Paid");
                ((ViewHolder)holder).status.setTextColor(redColor);
                ((ViewHolder)holder).statusIcon.setText(resources.getString(R.string.icon_warning_sign));
                ((ViewHolder)holder).statusIcon.setTextColor(redColor);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {

                ((ProgressViewHolder)holder).progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
            } else {
                ((ProgressViewHolder)holder).progressBar.getIndeterminateDrawable()
                        .setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry makes a loading row. For example, the list [order, order, null] gives types
        // 1, 1, 0, so the loading row comes last.
        return ticketOrderList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        // The count includes null entries, so loading rows take a position in the list.
        return ticketOrderList.size();
    }

}
