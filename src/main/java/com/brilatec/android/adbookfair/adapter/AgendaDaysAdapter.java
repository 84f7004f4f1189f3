/*
 * Binds an array of day strings to RecyclerView rows, giving the first and last rows wider outer
 * margins and styling the row whose index equals selectedItem as active. Clicks are only reported
 * through OnAgendaDaysClickListener; the selection and its indicator change only when the host
 * calls setSelectedItem and setShowIndicator, each of which rebinds every row.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.AlphaTextView;

public class AgendaDaysAdapter extends RecyclerView.Adapter<AgendaDaysAdapter.ViewHolder> {

    /**
     * Compared against each row's position, so -1, or any value outside 0 to days.length - 1,
     * leaves every row bound as inactive.
     */
    private int selectedItem = -1; // By default, no item is selected.
    private LayoutInflater layoutInflater;
    private Context context;
    private String[] days;
    private boolean showIndicator;
    /**
     * Dimension resources are converted to pixels once here and reused as row margins on every
     * bind.
     */
    private final int padding1;
    private final int padding10;
    private final int padding12;
    private final int padding20;
    private OnAgendaDaysClickListener onAgendaDaysClickListener;

    public AgendaDaysAdapter(Context context, String[] days) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.days = days;
        padding1 = context.getResources().getDimensionPixelSize(R.dimen.padding_1);
        padding10 = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
        padding12 = context.getResources().getDimensionPixelSize(R.dimen.padding_12);
        padding20 = context.getResources().getDimensionPixelSize(R.dimen.padding_20);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = layoutInflater.inflate(R.layout.agenda_days_item_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String day = days[position];
        // The first row gets left margin padding10, the last row gets right margin padding20, and
        // all other edges get padding1, with a top margin of padding12 throughout. A one-day array
        // only reaches this first branch, so its single row gets the first-row margins and never
        // the last-row right margin.
        if (position == 0) {
            // New params are set on every bind because a recycled holder keeps the margins of the
            // position it last showed.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding10, padding12, padding1, 0);
            viewHolder.parent.setLayoutParams(layoutParams);
            viewHolder.parent.requestLayout();
        } else if (position == (days.length - 1)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding1, padding12, padding20, 0);
            viewHolder.parent.setLayoutParams(layoutParams);
            viewHolder.parent.requestLayout();
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding1, padding12, padding1, 0);
            viewHolder.parent.setLayoutParams(layoutParams);
            viewHolder.parent.requestLayout();
        }
        // The selected row gets white text on the active background; every other row is passed
        // alpha 128 and gets the inactive background.
        if (position == selectedItem) {
            viewHolder.dayTextView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.dayTextView.setBackgroundResource(R.drawable.rounded_agenda_days_active_bk);
        } else {
            viewHolder.dayTextView.onSetAlpha(128);
            viewHolder.dayTextView.setBackgroundResource(R.drawable.rounded_agenda_days_inactive_bk);
        }
        // The indicator appears only when this row is selected and setShowIndicator(true) has been
        // called; INVISIBLE, unlike GONE, keeps its space so rows keep the same size.
        if (position == selectedItem && showIndicator) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.indicator.setVisibility(View.INVISIBLE);
        }
        // Day strings are parsed as HTML, so any markup in them is rendered rather than shown as
        // text.
        viewHolder.dayTextView.setText(Html.fromHtml(day));
        // The listener captures the position bound here; both setters call notifyDataSetChanged,
        // so rows are rebound with current positions. With no listener set, a click does nothing.
        viewHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onAgendaDaysClickListener != null) {
                    onAgendaDaysClickListener.onAgendaDaysClickListener(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return days.length;
    }

    /**
     * A full rebind restyles both the previously selected row and the newly selected one.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's root LinearLayout, the day label and the indicator, looked up once per
     * inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private AlphaTextView dayTextView;
        private View indicator;
        private LinearLayout parent;

        private ViewHolder(View itemView) {
            super(itemView);
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
            dayTextView = (AlphaTextView) itemView.findViewById(R.id.agenda_days_tv);
            indicator = itemView.findViewById(R.id.indic);
        }
    }

    public interface OnAgendaDaysClickListener {
        void onAgendaDaysClickListener(int position);
    }

    public void setOnAgendaDaysClickListener(OnAgendaDaysClickListener onAgendaDaysClickListener) {
        this.onAgendaDaysClickListener = onAgendaDaysClickListener;
    }

}
