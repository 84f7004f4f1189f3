/*
 * Shows reaction codes as emoji rows, converting each code string to its character and drawing it
 * with the bundled emojione font when that asset loads. Row taps go, with the row's adapter
 * position, to an optional ItemClickListener given through setClickListener; with none set, taps
 * are ignored.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;

import java.util.ArrayList;

public class ReactOnPostDialogAdapter extends RecyclerView.Adapter<ReactOnPostDialogAdapter.ViewHolder> {

    private ArrayList<String> feedReactions;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;
    private Typeface emojiFont;

    // data is passed into the constructor
    public ReactOnPostDialogAdapter(Context context, ArrayList<String> feedReactions) {
        this.inflater = LayoutInflater.from(context);
        this.feedReactions = feedReactions;
        // A missing or unreadable font asset is only logged; emojiFont stays null and rows keep
        // the default typeface.
        try {
            emojiFont = Typeface.createFromAsset(context.getAssets(), "emojione-android.ttf");
        } catch (Exception e) {
            Log.e("ReactOnPostAdapter", "Could not get typeface because " + e.getMessage());
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.react_on_post_item_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String emoji = feedReactions.get(position);
        holder.myTextView.setText(convertEmoji(emoji));
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return feedReactions.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.react_on_post_item_list_icon);
            if (emojiFont != null)
                myTextView.setTypeface(emojiFont);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's current index, or RecyclerView.NO_POSITION
            // (-1) when it is no longer bound, so a listener should check it before indexing.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // listener notified when an item is clicked
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    private String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // Two leading characters are dropped and the rest is read as hexadecimal, e.g.
            // "U+263A" gives 0x263A = 9786; only NumberFormatException is caught, leaving an empty
            // string.
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (NumberFormatException ignored) {
        }
        return returnedEmoji;
    }


    private String getEmojiByUnicode(int convertEmojiToInt) {
        // Code points above 0xFFFF become a two-char surrogate pair, others a single char.
        char[] chars = Character.toChars(convertEmojiToInt);
        return new String(chars);
    }


}
