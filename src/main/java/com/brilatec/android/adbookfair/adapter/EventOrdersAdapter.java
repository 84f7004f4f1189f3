/*
 * Binds the ticket orders of one event to list rows. Each row shows the order codes, a status text
 * and bar coloured by approval and payment state, and a ticket summary. Unpaid orders of an event
 * that is still running also get a pay button. The constructor works out once whether the event
 * has ended, and every later bind reads that flag. Summaries are either rendered at once or
 * fetched on demand through GetOrderSummaryService and cached on the TicketOrder. The summary
 * layout's tag marks which order a recycled row currently shows. Pay taps start
 * PayOrderWebviewActivity for a result, with the request code chosen through setMyOrders.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.PayOrderWebviewActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketOrder;
import com.brilatec.android.adbookfair.retrofitservices.GetOrderSummaryService;
import com.brilatec.android.adbookfair.widget.LinearListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventOrdersAdapter extends ArrayAdapter<TicketOrder> {

    /**
     * Request code used for the payment activity when the adapter is flagged as the my-orders
     * screen; TICKETS_RESULT_ACTIVITY is used otherwise.
     */
    private static final int MY_ORDERS_RESULT_ACTIVITY = 3;
    private static final int TICKETS_RESULT_ACTIVITY = 1;
    ArrayList<TicketOrder> items;
    Typeface font;
    private EventApiV2 event;
    /**
     * Computed once in the constructor and never updated, so an adapter built before the cutoff
     * keeps offering payment until it is recreated.
     */
    private boolean ended;
    /**
     * Selects the row mode in getView: false keeps the summary always expanded, true makes it
     * collapsible and loaded on first open.
     */
    private boolean show;
    private LayoutInflater mInflater;
    Activity context;
    Resources res;
    /**
     * Only chooses the request code for the payment activity; it defaults to false, which gives
     * TICKETS_RESULT_ACTIVITY.
     */
    private boolean isMyOrders;

    /**
     * The pay listener reads this field at click time, so a call made after rows are bound still
     * affects the next tap on them.
     */
    public void setMyOrders(boolean isMyOrders) {
        this.isMyOrders = isMyOrders;
    }

    /**
     * event and its end date must be non-null, because getEndDate is passed straight to
     * Calendar.setTime, which throws on null.
     */
    public EventOrdersAdapter(Activity context, int resource, ArrayList<TicketOrder> items, EventApiV2 event, boolean show) {
        super(context, resource, items);
        this.items = items;
        this.event = event;
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        Calendar calendar = Calendar.getInstance();
        Date endTime = event.getEndDate();
        calendar.setTime(endTime);
        // the event counts as ended two hours after its end date
        calendar.add(Calendar.HOUR, 2);
        // Example: an end date of 18:00 moves the cutoff to 20:00, so at 19:30 ended is false and
        // unpaid orders still get a pay button.
        ended = new Date().after(calendar.getTime());
        this.show = show;
        this.context = context;
        res = context.getResources();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
    }

    /**
     * Reuses the ViewHolder stored as the tag of a recycled view, then rebinds everything from the
     * order at position. Each branch below must therefore set visibility and text explicitly, or
     * state left over from the previously shown order would remain.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

       final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = mInflater.inflate(
                    R.layout.event_order_item, null);
            holder.status = (TextView) itemView.findViewById(R.id.status);
            holder.code = (TextView) itemView.findViewById(R.id.code);
            holder.payNow = (Button) itemView.findViewById(R.id.pay_now);
            holder.bar = itemView.findViewById(R.id.bar);
            holder.shortCode = (TextView) itemView.findViewById(R.id.short_code);
            holder.toggle = (TextView) itemView.findViewById(R.id.toggle);
            holder.totalAmount = (TextView) itemView.findViewById(R.id.total_amount);
            holder.summaryList = (LinearListView) itemView.findViewById(R.id.summary_list);
            holder.summaryLayout = (FrameLayout) itemView.findViewById(R.id.summary_layout);
            holder.loader = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // On API 19 and up the spinner is tinted with a LightingColorFilter that multiplies by
            // black and adds the theme colour; older versions use a MULTIPLY PorterDuff filter
            // with the same colour.
            if (Build.VERSION.SDK_INT >= 19) {
                holder.loader.getIndeterminateDrawable().setColorFilter(new
                        LightingColorFilter(Color.BLACK, res.getColor(R.color.theme1)));
            } else {
                holder.loader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.theme1),
                        PorterDuff.Mode.MULTIPLY);
            }
            holder.sep = itemView.findViewById(R.id.total_sep);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        final TicketOrder order = items.get(position);

        holder.code.setText(order.getCode());
        holder.shortCode.setText(order.getShortCode());

        // With show false the summary is always expanded and built from the order's existing
        // ticket summary; with show true every bind starts collapsed and the summary is filled in
        // on first open.
        if(!show) {
            holder.summaryLayout.setVisibility(View.VISIBLE);
            holder.toggle.setVisibility(View.GONE);
            // Tickets count as settled only when the order is paid and its approval status is paid
            // or manually_approved, compared ignoring case; that flag goes to OrderTicketsAdapter.
            // getApprovalStatus must not return null here.
            OrderTicketsAdapter adapter = new OrderTicketsAdapter(getContext(), 0, order.getTicketSummary(), order.isPaid() && (order.getApprovalStatus().equalsIgnoreCase("paid") || order.getApprovalStatus().equalsIgnoreCase("manually_approved")), event);
            holder.summaryList.setAdapter(adapter);
            // Unpaid orders show the formatted amount as a total line; paid ones hide it.
            if(!order.isPaid()) {
                holder.totalAmount.setVisibility(View.VISIBLE);
                holder.totalAmount.setText("Total : " + order.getAmountFormatted());
            } else {
                holder.totalAmount.setVisibility(View.GONE);
            }
        } else {
            // The tag records which order this row shows now, so the async callback can tell
            // whether the row was rebound to another order before the fetch finished.
            holder.summaryLayout.setTag(order);
            // Resetting these on every bind stops a recycled row from keeping the expanded state,
            // spinner or total of the order it showed before.
            holder.summaryLayout.setVisibility(View.GONE);
            holder.loader.setVisibility(View.GONE);
            holder.totalAmount.setVisibility(View.GONE);
            holder.toggle.setText("View details");
            holder.toggle.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind and captures this bind's order and
            // holder.
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The summary layout's visibility is the toggle state: gone means collapsed,
                    // so this tap expands it.
                    if(holder.summaryLayout.getVisibility() == View.GONE) {
                        holder.summaryLayout.setVisibility(View.VISIBLE);
                        holder.toggle.setText("Hide details");
                        // A null summary means it has not been fetched yet; the spinner stays
                        // visible until the service calls back.
                        if(order.getTicketSummary() == null) {
                            holder.loader.setVisibility(View.VISIBLE);
                            final GetOrderSummaryService summaryService = new GetOrderSummaryService(getContext(), event.getId(), order.getId());
                            summaryService.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {
                                    // On failure nothing is changed, so the spinner stays up and
                                    // the summary stays null; collapsing and expanding again
                                    // starts a new request.
                                    if(result) {
                                        // The summary is cached on the order either way; the
                                        // holder is updated only if it still shows this order, as
                                        // the row may have been recycled in the meantime.
                                        order.setTicketSummary(summaryService.getTickets());
                                        if(holder.summaryLayout.getTag() != order) {
                                            return;
                                        }
                                        holder.loader.setVisibility(View.GONE);
                                        OrderTicketsAdapter adapter = new OrderTicketsAdapter(getContext(), 0, order.getTicketSummary(), order.isPaid() && (order.getApprovalStatus().equalsIgnoreCase("paid") || order.getApprovalStatus().equalsIgnoreCase("manually_approved")), event);
                                        holder.summaryList.setAdapter(adapter);
                                        if(!order.isPaid()) {
                                            holder.totalAmount.setVisibility(View.VISIBLE);
                                            holder.totalAmount.setText("Total : " + order.getAmountFormatted());
                                        } else {
                                            holder.totalAmount.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            summaryService.execute();
                        } else {
                            // The summary is already cached from an earlier fetch, so the list is
                            // built at once without a request.
                            OrderTicketsAdapter adapter = new OrderTicketsAdapter(getContext(), 0, order.getTicketSummary(), order.isPaid() && (order.getApprovalStatus().equalsIgnoreCase("paid") || order.getApprovalStatus().equalsIgnoreCase("manually_approved")), event);
                            holder.summaryList.setAdapter(adapter);
                            if(!order.isPaid()) {
                                holder.totalAmount.setVisibility(View.VISIBLE);
                                holder.totalAmount.setText("Total : " + order.getAmountFormatted());
                            } else {
                                holder.totalAmount.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Collapsing only hides the layout; the cached summary stays on the order
                        // for the next expand.
                        holder.toggle.setText("View details");
                        holder.summaryLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Status precedence is awaiting_approval first, even over the paid flag, then paid, then
        // unpaid; only the unpaid branch can show the pay button.
        if (order.getApprovalStatus().equalsIgnoreCase("awaiting_approval")) {
            holder.status.setText("Order is pending approval");
            holder.status.setTextColor(res.getColor(R.color.orange));
            holder.bar.setBackgroundResource(R.color.orange);
            holder.payNow.setVisibility(View.GONE);
        } else if (order.isPaid()) {
            holder.payNow.setVisibility(View.GONE);
            holder.status.setText("Order successfully paid");
            holder.status.setTextColor(res.getColor(R.color.brilatec_color));
            holder.bar.setBackgroundResource(R.color.brilatec_color);
        } else {
            holder.status.setText("Order successfully placed");
            holder.status.setTextColor(res.getColor(R.color.red));
            holder.bar.setBackgroundResource(R.color.red);
            // Unpaid orders of an event that ended, as judged when the adapter was built, show no
            // pay button.
            if (!ended) {
                holder.payNow.setVisibility(View.VISIBLE);
                holder.payNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The payment page address is built from the event id and the order
                            // id.
                            String linkURL = "https://ticketing.host-one.example/" + event.getId() + "/pay/" + order.getId();
                            Intent in = new Intent(context, PayOrderWebviewActivity.class);
                            in.putExtra("linkUrl", linkURL);
                            in.putExtra(res.getString(R.string.event_id), event.getId());
                            // Amount and ticket count are passed as strings, not as numbers.
                            in.putExtra("totalAmount", String.valueOf(order.getTotalAmount()));
                            in.putExtra("currency", order.getCurrencyName());
                            in.putExtra("selectedTickets", String.valueOf(order.getTicketsCount()));
                            if (isMyOrders) {
                                context.startActivityForResult(in, MY_ORDERS_RESULT_ACTIVITY);
                            } else {
                                context.startActivityForResult(in, TICKETS_RESULT_ACTIVITY);
                            }
                        } catch (Exception e) {
                            // Any exception while building or starting the intent is printed, and
                            // the tap then does nothing.
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                holder.payNow.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's child views so that rebinding avoids repeated findViewById lookups.
     */
    static class ViewHolder {

        TextView status, code, shortCode;
        Button payNow;
        View bar, sep;
        TextView toggle, totalAmount;
        LinearListView summaryList;
        FrameLayout summaryLayout;
        ProgressBar loader;

    }


}
