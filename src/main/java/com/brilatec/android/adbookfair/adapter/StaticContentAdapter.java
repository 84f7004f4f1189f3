/*
 * Shows a list of name/link string pairs as rows, displaying only the first value of each pair and
 * reporting both values to an optional listener when a row is tapped. The icon font is loaded once
 * in the constructor and applied to each row's arrow when its holder is created. Click handlers
 * are attached in the holder rather than in onBindViewHolder, and they read the pair at the
 * holder's current adapter position when the tap happens.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;

import java.util.ArrayList;

public class StaticContentAdapter extends RecyclerView.Adapter<StaticContentAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<Pair<String,String>> staticContentPairList ;
    private Typeface font;
    /**
     * Stays null until setOnStaticContentClickListener is called; taps before then are ignored.
     */
    private OnStaticContentClickListener onStaticContentClickListener;

    public StaticContentAdapter(Context context, ArrayList<Pair<String,String>> staticContentPairList){

        layoutInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later changes to it show up in getItemCount
        // and on bind once the adapter is notified.
        this.staticContentPairList = staticContentPairList;

        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

    }

    @Override
    public StaticContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.static_content_item_list, parent, false);
        return new StaticContentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StaticContentAdapter.ViewHolder holder, int position) {
        String name = staticContentPairList.get(position).first;
        holder.name.setText(name);
    }

    @Override
    public int getItemCount() {
        return staticContentPairList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name,arrow;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            arrow = view.findViewById(R.id.arrow);
            arrow.setTypeface(font);
            // getAdapterPosition is read at tap time rather than captured at creation, because one
            // holder is rebound to many positions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=onStaticContentClickListener)
                        onStaticContentClickListener.onStaticContentClickListener(
                                staticContentPairList.get(getAdapterPosition()).first,
                                staticContentPairList.get(getAdapterPosition()).second
                        );
                }
            });
        }

    }

    public void setOnStaticContentClickListener(OnStaticContentClickListener onStaticContentClickListener) {
        this.onStaticContentClickListener = onStaticContentClickListener;
    }

    public interface OnStaticContentClickListener {
        /**
         * Receives the pair's first value as name and its second as page_url.
         */
        void onStaticContentClickListener(String name,String page_url);
    }

}
