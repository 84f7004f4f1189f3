/*
 * Binds Message items to rows built in code rather than inflated. Each row is a vertical
 * LinearLayout holding a text bubble and a status line, and a ViewHolder kept in the row's tag
 * lets recycled rows skip rebuilding. A message counts as the user's own when its sender id
 * matches the id restored from UserSession once, in the constructor. The retry link clears the
 * message's retry flag, redraws the list and passes the message to the callback set through
 * setCallback.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.data.Message;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.UserSession;

import java.util.ArrayList;

/**
 * The messages of one conversation as chat bubbles: the user's own on the right, the other
 * person's on the left. Under an own message it shows "Sending...", "Delivered" on the last
 * delivered one, or, when no ack came in time, "Not sent. Tap to retry", which hands the message
 * back to the callback.
 */
public class MessagesAdapter extends ArrayAdapter<Message> {

    /**
     * The screen that can send a message again.
     */
    public interface messageAdapterCallback {
        void sendMessage(Message message);
    }

    private final String eventId;
    private final String eventName;
    private final String threadId;
    private final String loggedInUserId;
    private User recipient;
    private messageAdapterCallback callback;

    public MessagesAdapter(Context context, int resource, ArrayList<Message> messages, String eventId,
                           String eventName, User recipient, String threadId) {
        super(context, resource, messages);
        this.eventId = eventId;
        this.eventName = eventName;
        this.recipient = recipient;
        this.threadId = threadId;
        this.loggedInUserId = UserSession.restoreUserID(context);
    }

    public void setCallback(messageAdapterCallback callback) {
        this.callback = callback;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    /**
     * Converts dp to whole pixels for the current display; at density 2.0, dp(12) gives 24.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }

    private static class ViewHolder {
        LinearLayout row;
        TextView text;
        TextView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.row = new LinearLayout(getContext());
            holder.row.setOrientation(LinearLayout.VERTICAL);
            holder.row.setPadding(dp(12), dp(4), dp(12), dp(4));
            holder.text = new TextView(getContext());
            holder.text.setPadding(dp(12), dp(8), dp(12), dp(8));
            // Bubbles are capped at three quarters of the screen width. Multiplying before
            // dividing keeps the integer result: 1080 * 3 / 4 = 810 px, whereas 3 / 4 alone would
            // be 0.
            holder.text.setMaxWidth(getContext().getResources().getDisplayMetrics().widthPixels * 3 / 4);
            holder.status = new TextView(getContext());
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.status.setTextColor(Color.GRAY);
            holder.row.addView(holder.text);
            holder.row.addView(holder.status);
            holder.row.setTag(holder);
            convertView = holder.row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Message message = getItem(position);
        // A message with no sender id counts as the other person's and goes on the left.
        boolean mine = message.getSenderId() != null && message.getSenderId().equals(loggedInUserId);

        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.text.setText(message.getText());
        // A fresh drawable on every bind, so no two rows share one whose color was set for another
        // message.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(12));
        bubble.setColor(mine ? Color.parseColor("#DCF1FF") : Color.parseColor("#EEEEEE"));
        holder.text.setBackground(bubble);
        holder.text.setTextColor(Color.BLACK);

        // A recycled row may still carry the retry listener of an earlier message, so it is
        // cleared before any branch runs.
        holder.status.setOnClickListener(null);
        // Order matters: a message flagged for retry shows the retry link even when it is also
        // unsent. Only own messages can reach the first three branches; everyone else's fall
        // through to the timestamp.
        if (mine && message.isRetry()) {
            holder.status.setText("Not sent. Tap to retry");
            holder.status.setTextColor(Color.RED);
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before the redraw, so the row leaves the retry branch
                    // and shows, for example, "Sending..." while the message is still unsent.
                    message.setRetry(false);
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.sendMessage(message);
                    }
                }
            });
        } else if (mine && !message.isSent()) {
            holder.status.setText("Sending...");
            holder.status.setTextColor(Color.GRAY);
        } else if (mine && message.isDelivered()) {
            holder.status.setText("Delivered");
            holder.status.setTextColor(Color.GRAY);
        } else {
            holder.status.setText(DateUtils.getRelativeTimeSpanString(message.getTimestamp()));
            holder.status.setTextColor(Color.GRAY);
        }
        return convertView;
    }
}
