/*
 * Renders a post's reactions as emoji chips with counts, highlights the one the current user
 * chose, and lets a tap toggle that reaction. For a guest, a tap opens the login dialog and
 * records the pending action. Otherwise ReactOnPostService sends the reaction, and only on success
 * is the local list changed to mirror the toggle and the whole adapter redrawn. When
 * remainingCount is positive, the last position is drawn as a "+N" chip that ignores taps. When an
 * event id was given, a long press opens ShowReactionsActivity with the full reaction list.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ShowReactionsActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.retrofitservices.ReactOnPostService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactionsPagerAdapter extends RecyclerView.Adapter<ReactionsPagerAdapter.MyViewHolder> {

    private Context context;
    /**
     * Changed in place by the tap callback (counts altered, entries removed), so the caller's list
     * changes too.
     */
    private List<FeedReaction> feedReactions;
    private String postableId;
    private Typeface emojiFont;
    /**
     * Defaults to 0, so no overflow chip is drawn until setRemainingCount is called.
     */
    int remainingCount;
    private String eventId;
    /**
     * Set only by the five-argument constructor and handed whole to ShowReactionsActivity.
     */
    private ArrayList<FeedReaction> fullReactionsList;

    public ReactionsPagerAdapter(Context context, List<FeedReaction> feedReactions, String postableId, ArrayList<FeedReaction> reactionList, String eventId) {
        this.context = context;
        this.feedReactions = feedReactions;
        this.postableId = postableId;
        this.fullReactionsList = reactionList;
        this.eventId = eventId;
        try {
            emojiFont = Typeface.createFromAsset(context.getAssets(), "emojione-android.ttf");
        } catch (Exception e) {
            Log.e("EventFeedPreviewAdapter", "Could not get typeface because " + e.getMessage());
        }
    }

    /**
     * Leaves eventId and fullReactionsList null, so rows get no long-press listener.
     */
    public ReactionsPagerAdapter(Context context, List<FeedReaction> feedReactions, String postableId) {
        this.context = context;
        this.feedReactions = feedReactions;
        this.postableId = postableId;
        try {
            emojiFont = Typeface.createFromAsset(context.getAssets(), "emojione-android.ttf");
        } catch (Exception e) {
            Log.e("EventFeedPreviewAdapter", "Could not get typeface because " + e.getMessage());
        }
    }

    /**
     * Does not notify the adapter; the count shows on the next bind of the last row.
     */
    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    @NonNull
    @Override
    public ReactionsPagerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_reaction_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReactionsPagerAdapter.MyViewHolder holder, final int position) {

        // The last position is replaced, not appended. With 5 entries and remainingCount 3,
        // position 4 shows "+3" and its own reaction is not drawn.
        if (position == getItemCount() - 1 && remainingCount > 0) {
            holder.remCounter.setVisibility(View.VISIBLE);
            holder.reactionCounter.setVisibility(View.GONE);
            holder.reactionIcon.setVisibility(View.GONE);
            holder.remCounter.setText(String.valueOf("+" + remainingCount));
        } else {
            holder.remCounter.setVisibility(View.GONE);
            holder.reactionCounter.setVisibility(View.VISIBLE);
            holder.reactionIcon.setVisibility(View.VISIBLE);
            holder.reactionCounter.setText(String.valueOf(feedReactions.get(position).getReaction_count()));
            // Both branches set a background, so a recycled chip never keeps another chip's
            // selected look.
            if (feedReactions.get(position).is_chosen()) {
                holder.reactionContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emoji_container_selected_bk));
            } else {
                holder.reactionContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emoji_container_unselected_bk));
            }
            // The icon is set only when the code converts to a non-empty string, so an unparseable
            // code leaves whatever text the view held before.
            if (UtilFunctions.stringIsNotEmpty(convertEmoji(feedReactions.get(position).getReaction_unicode())))
                holder.reactionIcon.setText(convertEmoji(feedReactions.get(position).getReaction_unicode()));
        }

        holder.reactionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the overflow chip do nothing.
                if (position == getItemCount() - 1 && remainingCount > 0) {
                    return;
                }

                // isGuest both checks and, for guests, opens the login dialog, so the service is
                // created only for signed-in users.
                if (!isGuest(feedReactions.get(position).getReaction_unicode(), postableId, context.getString(R.string.add_reaction), GuestActionsType.REACT.getValue())) {

                    ReactOnPostService reactOnPostService = new ReactOnPostService(context, postableId, feedReactions.get(position).getReaction_unicode());
                    reactOnPostService.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean success) {
                            if (!success) {
                                return;
                            }

                            // Untoggling the user's own choice: a count of 2 drops to 1 and loses
                            // its highlight, while a count of 1 removes the chip.
                            if (feedReactions.get(position).is_chosen()) {
                                if (feedReactions.get(position).getReaction_count() > 1) {
                                    feedReactions.get(position).setReaction_count(feedReactions.get(position).getReaction_count() - 1);
                                    feedReactions.get(position).setIs_chosen(false);
                                } else {
                                    feedReactions.remove(position);
                                }
                            } else {
                                // removing the previous reaction may shift indices, so match the tapped one by unicode
                                String tappedUnicode = feedReactions.get(position).getReaction_unicode();
                                // Choosing a different reaction first withdraws the previous
                                // choice the same way. Example: with A(chosen, 2) and B(1),
                                // tapping B leaves A at 1 unchosen, then the loop below raises B
                                // to 2 and marks it chosen.
                                for (int i = 0; i < feedReactions.size(); i++) {
                                    if (feedReactions.get(i).is_chosen()) {
                                        if (feedReactions.get(i).getReaction_count() > 1) {
                                            feedReactions.get(i).setReaction_count(feedReactions.get(i).getReaction_count() - 1);
                                            feedReactions.get(i).setIs_chosen(false);
                                        } else {
                                            feedReactions.remove(i);
                                        }
                                    }
                                }
                                for (int f = 0; f < feedReactions.size(); f++) {
                                    if (feedReactions.get(f).getReaction_unicode().equalsIgnoreCase(tappedUnicode)) {
                                        feedReactions.get(f).setReaction_count(feedReactions.get(f).getReaction_count() + 1);
                                        feedReactions.get(f).setIs_chosen(true);
                                    }
                                }
                            }
                            // Counts, membership and indexes may all have changed, so the whole
                            // list is redrawn.
                            notifyDataSetChanged();
                        }
                    });
                    reactOnPostService.execute();
                }
            }
        });

        if (eventId != null) {
            holder.reactionContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openAllReactionsActivity(position);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    private void openAllReactionsActivity(int position) {
        Intent intent = new Intent(context, ShowReactionsActivity.class);
        intent.putExtra("postId", postableId);
        intent.putExtra("eventId", eventId);
        intent.putExtra("reactionsList", fullReactionsList);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return feedReactions.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout reactionContainer;
        TextView reactionCounter;
        TextView remCounter;
        TextView reactionIcon;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            reactionContainer = (RelativeLayout) itemView.findViewById(R.id.feed_reaction_item_container);
            reactionCounter = (TextView) itemView.findViewById(R.id.feed_reaction_item_counter);
            remCounter = (TextView) itemView.findViewById(R.id.feed_reaction_rem_counter);
            reactionIcon = (TextView) itemView.findViewById(R.id.feed_reaction_item_icon);
            reactionIcon.setTypeface(emojiFont);
        }
    }


    private String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // Skips two leading characters and parses the rest as hex; a NumberFormatException
            // yields the empty string that the non-empty check in onBindViewHolder skips.
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (NumberFormatException ignored) {
        }
        return returnedEmoji;
    }


    private String getEmojiByUnicode(int convertEmojiToInt) {
        // Code points above 0xFFFF become a two-char surrogate pair.
        char[] chars = Character.toChars(convertEmojiToInt);

        return new String(chars);
    }

    private void openGuestDialog(String data, String message, String action) {
        // Casts context to Activity, so the adapter must be built with an Activity context; the
        // pending action is stored after the dialog opens.
        GuestManager.getInstance().openGuestLoginDialog((Activity) context, message, true);
        Guest.setAction(action, data);
    }

    private boolean isGuest(String data, String id, String message, String action) {
        // For a guest, builds a JSON payload with the hosting activity's simple class name, the
        // reaction code and the post id, passes it to openGuestDialog and returns true. A
        // JSONException is only printed, and the partly filled object is still passed on.
        if (UserStatus.getInstance(context).isGuest()) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", (((Activity) context).getClass().getSimpleName()));
                object.put("value", data);
                object.put("objectId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(object.toString(), message, action);
            return true;
        }
        return false;
    }
}
