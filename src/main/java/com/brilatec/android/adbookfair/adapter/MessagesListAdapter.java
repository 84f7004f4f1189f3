/*
 * Binds MessageThread items to rows built entirely in code: a 48 dp picture, a column with name,
 * last message and relative time, and a red unread badge. A ViewHolder kept in the row's tag lets
 * recycled rows be reused. The other participant is found by comparing each participant's id with
 * the logged-in id restored once from UserSession. Pictures load through Universal Image Loader
 * using options made once in the constructor, and a tap starts MessagesActivity with the thread
 * and the event id.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.data.Message;
import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: one row per conversation with the other person's picture and name, the last
 * message, when it was sent and the unread count. A tap opens the conversation.
 */
public class MessagesListAdapter extends ArrayAdapter<MessageThread> {

    private final String eventId;
    private final String loggedInUserId;
    /**
     * Made once per adapter: a corner radius of 24 dp on a 48 dp image rounds it into a circle,
     * and images are cached both in memory and on disk.
     */
    private final DisplayImageOptions circleOptions;

    public MessagesListAdapter(Context context, int resource, ArrayList<MessageThread> threads, String eventId) {
        super(context, resource, threads);
        this.eventId = eventId;
        this.loggedInUserId = UserSession.restoreUserID(context);
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(dp(24)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView lastMessage;
        TextView time;
        TextView unread;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));

            holder.image = new ImageView(getContext());
            row.addView(holder.image, new LinearLayout.LayoutParams(dp(48), dp(48)));

            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(12), 0, dp(12), 0);
            holder.name = new TextView(getContext());
            holder.name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.name.setTextColor(Color.BLACK);
            holder.lastMessage = new TextView(getContext());
            holder.lastMessage.setSingleLine(true);
            holder.time = new TextView(getContext());
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            texts.addView(holder.name);
            texts.addView(holder.lastMessage);
            texts.addView(holder.time);
            // Width 0 with weight 1 lets the text column take all the space left between the
            // picture and the badge, so long names can't push the badge off the row.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            holder.unread = new TextView(getContext());
            holder.unread.setTextColor(Color.WHITE);
            holder.unread.setGravity(Gravity.CENTER);
            // A minimum width of 22 dp with an 11 dp corner radius makes a one-digit badge a
            // circle; longer counts stretch it into a pill.
            holder.unread.setMinWidth(dp(22));
            holder.unread.setPadding(dp(6), dp(2), dp(6), dp(2));
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(dp(11));
            badge.setColor(Color.RED);
            holder.unread.setBackground(badge);
            row.addView(holder.unread);

            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageThread thread = getItem(position);
        User other = otherParticipant(thread);
        holder.name.setText(other != null ? other.getDisplayName() : "");
        // Cleared first, so a recycled row shows no earlier person's picture while the new one
        // loads or when there is no URL.
        holder.image.setImageDrawable(null);
        if (other != null && other.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(other.getImageUrl(), holder.image, circleOptions);
        }
        List<Message> messages = thread.getMessages();
        // The last message is the list's final element; a null or empty list gives a blank line.
        holder.lastMessage.setText(messages != null && !messages.isEmpty()
                ? messages.get(messages.size() - 1).getText() : "");
        holder.time.setText(DateUtils.getRelativeTimeSpanString(thread.getLastMessageAt()));
        int unread = thread.getUnreadMessagesCount();
        // A count of zero hides the badge rather than showing "0".
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(unread));

        // Set on every bind, since a recycled row must open the thread now at its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessagesActivity.class);
                intent.putExtra("thread", thread);
                // Uses the same string-resource key that MeetingRequestDetailsActivity reads its
                // event id from, not a literal.
                intent.putExtra(getContext().getString(R.string.event_id), eventId);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Returns the first non-null participant whose id differs from the logged-in one. A null list,
     * or one holding only the user, gives null, which leaves the name blank and shows no picture.
     */
    private User otherParticipant(MessageThread thread) {
        if (thread.getParticipants() == null) {
            return null;
        }
        for (User user : thread.getParticipants()) {
            if (user != null && !user.getId().equals(loggedInUserId)) {
                return user;
            }
        }
        return null;
    }
}
