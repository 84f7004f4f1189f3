/*
 * Shows each string of the list as a large, centred TextView in a RecyclerView. A tap passes that
 * string to the listener set with setOnEmojiClickListener. Row views are built in code, not
 * inflated from a layout.
 */
package com.brilatec.android.adbookfair.photoedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of the photo editor's emoji; a tap hands the emoji to the listener.
 */
class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    /**
     * The listener receives the displayed string itself, exactly as it is stored in the list.
     */
    interface OnEmojiClickListener {
        void onEmojiClickListener(String emojiUrl);
    }

    private final Context context;
    private final List<String> emojis;
    private OnEmojiClickListener onEmojiClickListener;

    EmojiAdapter(Context context, List<String> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    /**
     * The listener is read at tap time, so it can be set after binding; while it is null, taps do
     * nothing.
     */
    void setOnEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
        this.onEmojiClickListener = onEmojiClickListener;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The text size is 36sp, and the 8dp padding is converted to pixels for the screen's
        // density, for example 16px at density 2.0.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new EmojiViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        final String emoji = emojis.get(position);
        holder.textView.setText(emoji);
        // The click listener is set again on every bind, so a recycled view sends the emoji of its
        // current position.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiClickListener != null) {
                    onEmojiClickListener.onEmojiClickListener(emoji);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return emojis == null ? 0 : emojis.size();
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        EmojiViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
